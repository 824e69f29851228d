/*
 * Carries one channel's settings and status as plain strings, with a getter and setter for each,
 * and lets Android pass it between components as a Parcelable. writeToParcel writes all nineteen
 * fields in a fixed order, and the Parcel constructor reads them back in that same order, so the
 * two lists must stay aligned. CREATOR is the entry point Android uses to rebuild instances from a
 * Parcel.
 */
package com.velleno.rasa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannalInfo implements Parcelable {

  /**
   * Every field, including ports, counts and versions, is a String that may be null, so callers
   * must parse any numbers themselves.
   */
  private String TutkEnable;
  private String IP;
  private String DevType;
  private String ChannelID;
  private String MAC;
  private String DevPort;
  private String SoftwareVersion;
  private String Version;
  private String Username;
  private String ProtocolType;
  private String DevChannelCount;
  private String ActionState;
  private String DID;
  private String SubnetMask;
  private String DeviceName;
  private String Password;
  private String TutkStatus;
  private String Gateway;
  private String status;

    public String getStatus() {
        return status;
    }

    public String getGateway() {
        return Gateway;
    }

    public void setGateway(String gateway) {
        Gateway = gateway;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Leaves all fields null, so every getter returns null until its setter is called.
     */
    public ChannalInfo() {

  }

  /**
   * Sets only ChannelID; all other fields stay null.
   */
  public ChannalInfo(String channelID) {
    this.ChannelID = channelID;
  }

  public String getTutkEnable() {
    return TutkEnable;
  }

  public void setTutkEnable(String TutkEnable) {
    this.TutkEnable = TutkEnable;
  }

  public String getIP() {
    return IP;
  }

  public void setIP(String IP) {
    this.IP = IP;
  }

  public String getDevType() {
    return DevType;
  }

  public void setDevType(String DevType) {
    this.DevType = DevType;
  }

  public String getChannelID() {
    return ChannelID;
  }

  public void setChannelID(String ChannelID) {
    this.ChannelID = ChannelID;
  }

  public String getMAC() {
    return MAC;
  }

  public void setMAC(String MAC) {
    this.MAC = MAC;
  }

  public String getDevPort() {
    return DevPort;
  }

  public void setDevPort(String DevPort) {
    this.DevPort = DevPort;
  }

  public String getSoftwareVersion() {
    return SoftwareVersion;
  }

  public void setSoftwareVersion(String SoftwareVersion) {
    this.SoftwareVersion = SoftwareVersion;
  }

  public String getVersion() {
    return Version;
  }

  public void setVersion(String Version) {
    this.Version = Version;
  }

  public String getUsername() {
    return Username;
  }

  public void setUsername(String Username) {
    this.Username = Username;
  }

  public String getProtocolType() {
    return ProtocolType;
  }

  public void setProtocolType(String ProtocolType) {
    this.ProtocolType = ProtocolType;
  }

  public String getDevChannelCount() {
    return DevChannelCount;
  }

  public void setDevChannelCount(String DevChannelCount) {
    this.DevChannelCount = DevChannelCount;
  }

  public String getActionState() {
    return ActionState;
  }

  public void setActionState(String ActionState) {
    this.ActionState = ActionState;
  }

  public String getDID() {
    return DID;
  }

  public void setDID(String DID) {
    this.DID = DID;
  }

  public String getSubnetMask() {
    return SubnetMask;
  }

  public void setSubnetMask(String SubnetMask) {
    this.SubnetMask = SubnetMask;
  }

  public String getDeviceName() {
    return DeviceName;
  }

  public void setDeviceName(String DeviceName) {
    this.DeviceName = DeviceName;
  }

  public String getPassword() {
    return Password;
  }

  public void setPassword(String Password) {
    this.Password = Password;
  }

  public String getTutkStatus() {
    return TutkStatus;
  }

  public void setTutkStatus(String TutkStatus) {
    this.TutkStatus = TutkStatus;
  }


  /**
   * Returns 0 because no file descriptors are written into the Parcel.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.TutkEnable);
    dest.writeString(this.IP);
    dest.writeString(this.DevType);
    dest.writeString(this.ChannelID);
    dest.writeString(this.MAC);
    dest.writeString(this.DevPort);
    dest.writeString(this.SoftwareVersion);
    dest.writeString(this.Version);
    dest.writeString(this.Username);
    dest.writeString(this.ProtocolType);
    dest.writeString(this.DevChannelCount);
    dest.writeString(this.ActionState);
    dest.writeString(this.DID);
    dest.writeString(this.SubnetMask);
    dest.writeString(this.DeviceName);
    dest.writeString(this.Password);
    dest.writeString(this.TutkStatus);
    dest.writeString(this.Gateway);
    dest.writeString(this.status);
  }

  /**
   * Reads in exactly the order writeToParcel writes; for example, the fourth string read is
   * ChannelID because it is the fourth one written.
   */
  protected ChannalInfo(Parcel in) {
    this.TutkEnable = in.readString();
    this.IP = in.readString();
    this.DevType = in.readString();
    this.ChannelID = in.readString();
    this.MAC = in.readString();
    this.DevPort = in.readString();
    this.SoftwareVersion = in.readString();
    this.Version = in.readString();
    this.Username = in.readString();
    this.ProtocolType = in.readString();
    this.DevChannelCount = in.readString();
    this.ActionState = in.readString();
    this.DID = in.readString();
    this.SubnetMask = in.readString();
    this.DeviceName = in.readString();
    this.Password = in.readString();
    this.TutkStatus = in.readString();
    this.Gateway = in.readString();
    this.status = in.readString();
  }

  /**
   * Android finds this static field by name to unparcel the type. createFromParcel delegates to
   * the protected constructor, and newArray returns an array of nulls of the requested size.
   */
  public static final Parcelable.Creator<ChannalInfo> CREATOR = new Parcelable.Creator<ChannalInfo>() {
    @Override
    public ChannalInfo createFromParcel(Parcel source) {
      return new ChannalInfo(source);
    }

    @Override
    public ChannalInfo[] newArray(int size) {
      return new ChannalInfo[size];
    }
  };
}
