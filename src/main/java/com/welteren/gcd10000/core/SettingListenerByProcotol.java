/*
 * Turns device status callbacks into Android broadcasts through one shared instance made on the
 * first getInstance call. The Context given then is the one every later broadcast is sent with,
 * and Context arguments of later calls are ignored.
 */
package com.welteren.gcd10000.core;

import android.content.Context;
import android.content.Intent;

import com.welteren.gcd10000.core.P2PInterface.ISettingListenerByProtocol;
import com.welteren.gcd10000.global.Constants;

/**
 * Status of p6s-protocol devices as GET_DEVICES_STATE broadcasts ("DID", int "status" as in SettingListener, int "code").
 */
public class SettingListenerByProcotol implements ISettingListenerByProtocol {
	private static SettingListenerByProcotol instance;
	private final Context context;

	private SettingListenerByProcotol(Context context) {
		this.context = context;
	}

	public static synchronized SettingListenerByProcotol getInstance(Context context) {
		if (instance == null) {
			instance = new SettingListenerByProcotol(context);
		}
		return instance;
	}

	@Override
	public void vRetGetDeviceStatus(String did, int status) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(Constants.Action.GET_DEVICES_STATE);
		intent.putExtra("DID", did);
		// The same id goes out under two keys, DID and deviceId, so receivers can read either one.
		intent.putExtra("deviceId", did);
		// status carries the converted state and code the raw value received, so both forms reach
		// the receiver.
		intent.putExtra("status", SettingListener.toDeviceState(status));
		intent.putExtra("code", status);
		context.sendBroadcast(intent);
	}
}
