/*
 * Carries one share record across Android components as a Parcel: writeToParcel writes the nine
 * strings and then checked as one byte, and CREATOR rebuilds the object through the Parcel
 * constructor, which reads them back in that order. Only checked has a setter; the other fields
 * are set once by either constructor.
 */
package com.velleno.rasa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pending share or transfer offered to this account. The server's "type" ("1" share, "2"
 * transfer) is kept as dtype. checked is the list's selection and travels in the Parcel too.
 */
public class ShareInfo implements Parcelable {

    private String id;
    private String sn;
    private String host;
    private String did;
    private String visitor;
    private String alias;
    private String dtype;
    private String createTime;
    private String expireTime;
    private boolean checked = false;

    /**
     * New entries start with checked false; the parameter named type ends up in dtype.
     */
    public ShareInfo(String id, String sn, String host, String did, String visitor, String alias,
                     String type, String create_time, String expire_time) {
        this.id = id;
        this.sn = sn;
        this.host = host;
        this.did = did;
        this.visitor = visitor;
        this.alias = alias;
        this.dtype = type;
        this.createTime = create_time;
        this.expireTime = expire_time;
    }

    /**
     * Reads must follow the exact order of writeToParcel; moving one read without the matching
     * write shifts every later value into the wrong field.
     */
    protected ShareInfo(Parcel in) {
        id = in.readString();
        sn = in.readString();
        host = in.readString();
        did = in.readString();
        visitor = in.readString();
        alias = in.readString();
        dtype = in.readString();
        createTime = in.readString();
        expireTime = in.readString();
        // Any nonzero byte restores true; writeToParcel only writes 1 or 0.
        checked = in.readByte() != 0;
    }

    /**
     * Android calls this to rebuild instances and arrays; newArray returns an array of the given
     * size with every slot null.
     */
    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero says the Parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(sn);
        dest.writeString(host);
        dest.writeString(did);
        dest.writeString(visitor);
        dest.writeString(alias);
        dest.writeString(dtype);
        dest.writeString(createTime);
        dest.writeString(expireTime);
        // checked is sent as a byte, true as 1 and false as 0, matching the read in the Parcel
        // constructor.
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    public String getId() {
        return id;
    }

    public String getSn() {
        return sn;
    }

    public String getHost() {
        return host;
    }

    public String getDid() {
        return did;
    }

    public String getVisitor() {
        return visitor;
    }

    public String getAlias() {
        return alias;
    }

    public String getDtype() {
        return dtype;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
