/*
 * Holds an id, a uuid and a SubKey string, all starting empty.
 */
package com.velleno.rasa.model.xmlconfig;

public class P2PV2 {
	public String id = "";//id
	public String uuid = "";//uuid
	/**
	 * 登录秘钥
	 */
	public String SubKey = "";
}
