/*
 * Describes one recorded file on a remote device, with every value held as a string.
 */
package com.velleno.rasa.model;

import java.io.Serializable;

public class RemoteRecordBean implements Serializable {

    public String recordTime ;
    public String pathName;
    public String fileName;
    public String startTime;
    public String stopTime;
    public String fileSize;
    public String totalTime;
    public String showfileSize;

    /**
     * Only pathName, fileName, startTime and stopTime count. The same file reported with a
     * different recordTime, fileSize, totalTime or showfileSize is one element in a Set.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RemoteRecordBean)) return false;
        final RemoteRecordBean bean = (RemoteRecordBean) obj;
        if (!this.pathName.equals(bean.pathName)) return false;
        if (!this.fileName.equals(bean.fileName)) return false;
        if (!this.startTime.equals(bean.startTime)) return false;
        if (!this.stopTime.equals(bean.stopTime)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the four equals fields in the same order with multiplier 31; a null field
        // counts as 0.
        int result = pathName == null ? 0 : pathName.hashCode();
        result = 31 * result + (fileName == null ? 0 : fileName.hashCode());
        result = 31 * result + (startTime == null ? 0 : startTime.hashCode());
        result = 31 * result + (stopTime == null ? 0 : stopTime.hashCode());
        return result;
    }
}
