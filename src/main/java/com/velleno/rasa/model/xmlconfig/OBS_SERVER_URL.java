/*
 * Holds address strings in IP and domain forms: a plain pair plus the labelled sale and store
 * pairs. All start empty.
 */
package com.velleno.rasa.model.xmlconfig;

public class OBS_SERVER_URL {
	public String ipUrl = "";
	/**
	 * 域名字段
	 */
	public String domainUrl = "";
	/**
	 * 销售
	 */
	public String saleIpUrl = "";
	/**
	 * 存储
	 */
	public String storeIpUrl = "";
	/**
	 * 销售
	 */
	public String saleDomainUrl = "";
	/**
	 * 存储
	 */
	public String storeDomainUrl = "";
}
