/*
 * Describes one file entry: timing, size and position numbers start at zero, and the text fields
 * start empty.
 */
package com.velleno.rasa.model.xmlconfig;

public class OBS_FILE {
	public int duration=0;
	public long size=0;
	public String indexes = "";
	public long endtime = 0;
	public String fileUrl="";
	public long beginTime = 0;
	public String dueTime = "";
	public String type = "";
	public long pos = 0;
	public long i = 0;
	public long time = 0;
}
