/*
 * Holds twelve region strings, RegionX_0 through RegionX_11. Each starts empty, so none is null
 * before it is assigned.
 */
package com.velleno.rasa.model.xmlconfig;

public class MOVE_REGIONSV2 {
	/**
	 * 移动侦测区域
	 */
	public String RegionX_0 = "";
	public String RegionX_1 = "";
	public String RegionX_2 = "";
	public String RegionX_3 = "";
	public String RegionX_4 = "";
	public String RegionX_5 = "";
	public String RegionX_6 = "";
	public String RegionX_7 = "";
	public String RegionX_8 = "";
	public String RegionX_9 = "";
	public String RegionX_10 = "";
	public String RegionX_11 = "";
}
