/*
 * APListVO is a serializable bean for one scanned access point, with plain getters and setters.
 * Nothing here checks the values.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/** A Wi-Fi access point the device sees; signal is a decimal string. */
public class APListVO implements Serializable {
	/**
	 * A fixed serialVersionUID keeps older serialized objects readable as long as the field
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String ssid;
	private String signal;
	private boolean savePassword;
	private boolean selected;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getSignal() {
		return signal;
	}

	public void setSignal(String signal) {
		this.signal = signal;
	}

	public boolean isSavePassword() {
		return savePassword;
	}

	public void setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
