package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/** A device found on the LAN that can be added as a channel. */
public class ChannalInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String UID;
	private String IP;
	private String deviceName;

	public String getUID() {
		return UID;
	}

	public void setUID(String UID) {
		this.UID = UID;
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String IP) {
		this.IP = IP;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

}
