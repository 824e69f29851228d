/*
 * Holds the mutable account settings that HttpOperate reads for authentication, a per-process
 * device id, and the ERP endpoint URLs. Each endpoint constant is ERP_ROOT with a fixed API path
 * appended. All concatenation happens once when the class initializes, so every URL shares the
 * same root and port.
 */
package com.welteren.erp.constants;

public class ErpConstants {

	/**
	 * When this is non-null, HttpOperate's requestGet and requestPost attach it with
	 * WELTEREN_PASSWORD as credentials; setting it to null turns that off.
	 */
	public static String WELTEREN_USERNAME="YOUR_USERNAME";
	/**
	 * Used only together with WELTEREN_USERNAME, and read at the moment each request is built, so
	 * a changed value applies to the next request.
	 */
	public static String WELTEREN_PASSWORD = "YOUR_PASSWORD";
	/**
	 * Never assigned here, so it stays null until other code sets it.
	 */
	public static String WELTEREN_APPKEY;
	/**
	 * Evaluated once per process at class initialization: Math.random() is in [0, 1), so the
	 * suffix is 0 to 9999, e.g. 0.42317 * 10000 = 4231.7, cast to 4231, giving "android4231". The
	 * value changes on each new process.
	 */
	public static String WELTEREN_MID = "android"	+ (int) (Math.random() * 10000);
	
	/**
	 * Every endpoint URL is derived from this root when the class loads, so changing it moves all
	 * of them.
	 */
	public static final String ERP_ROOT =  "http://erp.cloud-service.example:8080/p6s";
	//取APP_KEY
	public static final String ENTERPRISE_INFO = ERP_ROOT + "/api/mgr/enterprise/info";
	//取消息中心信息
	public static final String FIND_DEMO_CENTER = ERP_ROOT + "/api/mgr/demo/findDemo";
	
	//消息中心反馈填写
	public static final String MODIFY_DEMO_CENTER = ERP_ROOT + "/api/mgr/demo/modifyDemo";
	//添加网络设备
	public static final String ADD_NEW_DEVICE = ERP_ROOT + "/api/mgr/userDevice/addNewDevice";
	//添加本地设备
	public static final String ADD_LOCAL_DEVICE = ERP_ROOT + "/api/mgr/localDevice/addDevice";
	//验证码确认
	public static final String ENTERPRISE_VERIFYKEY = ERP_ROOT + "/api/mgr/enterprise/verifyKey";
	//统计状态
	public static final String STATISTICS_STATUS_NET = ERP_ROOT + "/api/mgr/userDevice/modifyStatus";
	//统计状态
	public static final String STATISTICS_STATUS_LOCAL = ERP_ROOT + "/api/mgr/localDevice/modifyStatus";
	//闪客码
	public static final String QUERY_CODE_KS = ERP_ROOT + "/api/mgr/terminal/kscode";
	//VPNID
	public static final String QUERY_CODE = ERP_ROOT + "/api/mgr/terminal/code";
	//终端登录
	public static final String TERMINAL_LOGIN = ERP_ROOT + "/api/mgr/terminal/loginVerify";
	//终端注册
	public static final String TERMINAL_REGISTER = ERP_ROOT + "/api/mgr/terminal/register";
	//终端邮箱验证
	public static final String EMAIL_GET_PWD = ERP_ROOT + "/api/mgr/terminal/sendmsg";
	//忘记密码
	public static final String FORGET_PWD_CODE = ERP_ROOT +"/api/mgr/terminal/fcode";
	//验证码查询
	public static final String CHECK_CODE = ERP_ROOT +"/api/mgr/terminal/vcode";
	//获取验证码
	public static final String MODIFY_PWD_CODE = ERP_ROOT +"/api/mgr/terminal/rcode";
	//修改密码
	public static final String MODIFY_PASSWORD = ERP_ROOT +"/api/mgr/terminal/modifyPwd";
	//添加设备
	public static final String ADD_DEVICE = ERP_ROOT +"/api/mgr/userDevice/addDevice";
	//修改设备
	public static final String MODIFY_DEVICE = ERP_ROOT +"/api/mgr/userDevice/modify";
	//删除设备
	public static final String REMOVE_DEVICE = ERP_ROOT +"/api/mgr/userDevice/remove";
	//查询设备
	public static final String FIND_DEVICE_BY_ACCOUNT = ERP_ROOT +"/api/mgr/userDevice/findByAccount";
	//终端查询设备分组
	public static final String FIND_GROUP = ERP_ROOT + "/api/mgr/group/findGroup";
	//终端添加设备分组
	public static final String ADD_GROUP = ERP_ROOT + "/api/mgr/group/addGroup";
	//终端修改设备分组
	public static final String MODIFY_GROUP = ERP_ROOT + "/api/mgr/group/modifyGroup";
	//终端删除设备分组
	public static final String REMOVE_GROUP = ERP_ROOT + "/api/mgr/group/removeGroup";
	//des加密解密key
	public static final String DES_ENCRYPT_DECRYPT_KEY = "YOUR_DES_KEY";
	
}
