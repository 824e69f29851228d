/*
 * NetworkVO is a serializable bean for the address settings of one interface. Each value is kept
 * as a string, exactly as set, through plain accessors with no checks or conversions.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/** One network interface of the device (type "wireless" or "wire"). */
public class NetworkVO implements Serializable {
	/**
	 * The fixed id keeps serialized instances readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String type;
	private String mac;
	private String ip;
	private String netmask;
	private String gw;
	private String dns1;
	private String dns2;
	private String mode;

	/**
	 * Every getter returns null until its setter has run, because no field has a default.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getNetmask() {
		return netmask;
	}

	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}

	public String getGw() {
		return gw;
	}

	public void setGw(String gw) {
		this.gw = gw;
	}

	public String getDns1() {
		return dns1;
	}

	public void setDns1(String dns1) {
		this.dns1 = dns1;
	}

	public String getDns2() {
		return dns2;
	}

	public void setDns2(String dns2) {
		this.dns2 = dns2;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

}
