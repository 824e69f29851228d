package com.velleno.rasa.model;

/**
 * One device's entry in the file tab's "by device" list: the device, its newest file and whether
 * the row is selected. Two models are equal when their dids are (ignoring case).
 */
public class VideoFileModel {
    private String did;
    private long lastModified;
    private String deviceName;
    private String fileName;
    private boolean selected;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VideoFileModel)) {
            return false;
        }
        String other = ((VideoFileModel) o).did;
        return did == null ? other == null : did.equalsIgnoreCase(other);
    }

    @Override
    public int hashCode() {
        return did == null ? 0 : did.toLowerCase().hashCode();
    }
}
