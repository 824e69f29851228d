package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * One recording of a record search. Device searches give P6S time strings ("yyyyMMdd HHmmss"),
 * cloud searches milliseconds as decimal strings and the file's address.
 */
public class RecordListVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String start_time;
	private String end_time;
	private String type;
	public String fileUrl;

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
