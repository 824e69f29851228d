/*
 * Stores one detection setup: an enable flag, a Senstive string, action flags, seven schedule
 * time-block strings and a list of rectangular regions.
 */
package com.velleno.rasa.model.xmlconfig;

import java.util.ArrayList;
import java.util.List;

public class PEOPLE {
	public boolean Enable = false;
	public String Senstive = "";
	/**
	 * Track and Schedule_AllDay hold the text "false" rather than a boolean, so callers compare
	 * strings.
	 */
	public String Track = "false";
	/**
	 * These booleans have no initializer, so Java starts them at false.
	 */
	public boolean Mail;
	public boolean BeepAlert;

	public boolean Ftp;
	public boolean Snapshot;

	public boolean Record;
	public boolean Push;
	public boolean AlarmOut;
	public String AlarmOutMask = "";

	public String Schedule_AllDay = "false";
	public String Schedule_TimeBlock_0 = "";
	public String Schedule_TimeBlock_1 = "";
	public String Schedule_TimeBlock_2 = "";
	public String Schedule_TimeBlock_3 = "";
	public String Schedule_TimeBlock_4 = "";
	public String Schedule_TimeBlock_5 = "";
	public String Schedule_TimeBlock_6 = "";

	/**
	 * Starts as an empty list, unlike the null lists in MOVE, so regions can be added without a
	 * null check.
	 */
	public List<Region> regionList = new ArrayList<Region>();

	public static class Region {
		public String ID;
		public String TopLeftX;
		public String TopLeftY;
		public String BottomRightX;
		public String BottomRightY;
	}
}
