/*
 * Holds one detection configuration as public fields: enable and action flags, a senstive string,
 * seven time-block strings, optional Region and PTZAction lists, and two mask strings. toString
 * joins only a subset of these.
 */
package com.velleno.rasa.model.xmlconfig;

import java.util.List;

public class MOVE {
	public boolean enable = false;
	public String senstive = "";
	public boolean mail = false;
	public boolean ftp = false;
	public boolean snapshot = false;
	public boolean record = false;
	public boolean allday = false;
	public boolean isRegion = false;
	public String push = "";
	public boolean AlarmOut = false;
	public boolean alarm = false;
	public String timeBlock_0 = "";
	public String timeBlock_1 = "";
	public String timeBlock_2 = "";
	public String timeBlock_3 = "";
	public String timeBlock_4 = "";
	public String timeBlock_5 = "";
	public String timeBlock_6 = "";
	/**
	 * Both lists start null, so code reading them must check for null or assign a list first.
	 */
	public List<Region> regionList = null;
	public List<PTZAction> ptzList = null;
	public boolean fullScreen = false;
	/**
	 * Both masks start as "1" rather than empty.
	 */
	public String snapshotMask = "1";
	public String recordMask = "1";
	public boolean ptz = false;

	public static class Region {
		public String ID;
		public String TopLeftX;
		public String TopLeftY;
		public String BottomRightX;
		public String BottomRightY;
	}

	public static class PTZAction {
		public String ActionNum;
		public String ActionName;
		public String ChannelID;
	}

	public String toString() {
		// The values are joined with no separator, and push, the lists, the masks and the later
		// flags are left out. For example, enable true with senstive "3" and the other flags false
		// gives "true3falsefalsefalsefalsefalse".
		return enable + senstive + mail + ftp + snapshot + record + allday
				+ timeBlock_0 + timeBlock_1 + timeBlock_2 + timeBlock_3
				+ timeBlock_4 + timeBlock_5 + timeBlock_6;
	}
}
