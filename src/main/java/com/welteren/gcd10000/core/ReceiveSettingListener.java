/*
 * Holds the one SettingListener instance, built on the first getInstance call from that call's
 * context; later calls return it and ignore their context.
 */
package com.welteren.gcd10000.core;

import android.content.Context;

/**
 * The application's reply listener: one instance, registered with DevicesManage.setCallBack.
 */
public class ReceiveSettingListener extends SettingListener {
	private static ReceiveSettingListener instance;

	private ReceiveSettingListener(Context context) {
		super(context);
	}

	public static synchronized ReceiveSettingListener getInstance(Context context) {
		if (instance == null) {
			instance = new ReceiveSettingListener(context);
		}
		return instance;
	}
}
