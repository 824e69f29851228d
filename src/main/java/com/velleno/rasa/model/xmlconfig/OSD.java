/*
 * Pairs a name overlay and a time overlay, each with an enable string and an integer x/y position.
 */
package com.velleno.rasa.model.xmlconfig;

public class OSD {
	public DisplayName displayName;
	public DisplayTime displayTime;

	public static class DisplayName {
		public String enable;
		public String name;
		public int posX;
		public int posY;
	}

	public static class DisplayTime {
		public String enable;
		public int posX;
		public int posY;
	}

	public String toString() {
		// Both nested objects start null and must be assigned first. For example, name "Cam" with
		// enable "1" at 10,20, and time enable "0" at 0,0, gives "1:Cam:10:20:0:0:0".
		return displayName.enable + ":" + displayName.name + ":"
				+ displayName.posX + ":" + displayName.posY + ":"
				+ displayTime.enable + ":" + displayTime.posX + ":"
				+ displayTime.posY;
	}

}
