/*
 * Describes one snapshot image on a remote device; its identity is pathName, fileName and
 * snapshotTime together.
 */
package com.velleno.rasa.model;

import java.io.Serializable;

 public class RemoteImageBean implements Serializable {
    public String pathName;
    public String fileName;
    public String snapshotTime;

    /**
     * Not part of equals or hashCode, so two beans that differ only here compare as equal.
     */
    public long mSnapshotTime;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RemoteImageBean)) return false;
        final RemoteImageBean bean = (RemoteImageBean) obj;
        if (!this.pathName.equals(bean.pathName)) return false;
        if (!this.fileName.equals(bean.fileName))  return false;
        if (!this.snapshotTime.equals(bean.snapshotTime)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the three equals fields with multiplier 31; a null field adds 0.
        int result = pathName != null ? pathName.hashCode() : 0;
        result = 31 * result + (fileName != null ? fileName.hashCode() : 0);
        result = 31 * result + (snapshotTime != null ? snapshotTime.hashCode() : 0);
        return result;
    }
}
