package com.torbemex.ppcs_api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Target of DPS_Service's wake-up alarm (first after 1 min, then every 5 min while DPS_RecvNotify
 * waits). It starts DPS_Service again, so a push service the system stopped is brought back; a
 * running one only gets another onStartCommand, which keeps its read thread.
 */
public class Alarm_Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent();
        service.setAction("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
        service.setPackage(context.getPackageName());
        service.putExtra("startId", "" + System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }
}
