package com.velleno.rasa.model.obsreturn;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cloud-storage state of one device as the OBS server lists it: its did, its cloud id and
 * status ("OPEN" when storage is bought and running). Parcelable, so a list travels in a Bundle.
 */
public class EntriesBean implements Parcelable {
    private String did = "";
    private String deviceId = "";
    private String status = "";

    public EntriesBean() {
    }

    public EntriesBean(String did, String deviceId, String status) {
        this.did = did;
        this.deviceId = deviceId;
        this.status = status;
    }

    protected EntriesBean(Parcel in) {
        did = in.readString();
        deviceId = in.readString();
        status = in.readString();
    }

    public static final Creator<EntriesBean> CREATOR = new Creator<EntriesBean>() {
        @Override
        public EntriesBean createFromParcel(Parcel in) {
            return new EntriesBean(in);
        }

        @Override
        public EntriesBean[] newArray(int size) {
            return new EntriesBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(did);
        dest.writeString(deviceId);
        dest.writeString(status);
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
