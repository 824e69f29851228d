/*
 * Carries a stream mode, a record mode and seven time-block strings numbered 0 to 6, all starting
 * empty.
 */
package com.velleno.rasa.model.xmlconfig;

public class OBS_RECORD {
	public String StreamMode = "";
	public String RecordMode = "";
	public String TimeBlock_0 ="";
	public String TimeBlock_1 ="";
	public String TimeBlock_2 ="";
	public String TimeBlock_3 ="";
	public String TimeBlock_4 ="";
	public String TimeBlock_5 ="";
	public String TimeBlock_6 ="";
}
