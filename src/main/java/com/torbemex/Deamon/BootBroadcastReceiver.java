/*
 * Starts the push service, and the separate deamon process if it is not running, when any
 * broadcast arrives; the intent's action is never checked. Nothing starts unless a non-empty
 * DPS_TOKEN is stored in the default shared preferences and the language check returns
 * SIMPLIFIED_CHINESE. Both services are started by action, with the intent limited to this app's
 * own package.
 */
package com.torbemex.Deamon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velleno.rasa.utils.LanguageTypeUtils;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        String DPS_TOKEN = share.getString("DPS_TOKEN", "");
        // The empty-string default also stands for a missing key, so in both cases the receiver
        // returns before any service is touched.
        if(DPS_TOKEN.length() ==0)
            return;

        if(LanguageTypeUtils.initLanguageActivity(context) != LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE ) return;
        startPushService(context);

        // The process name is matched exactly against the running process list, so the start
        // intent is sent only when no such process exists.
        if(!Deamon_Service.isProessRunning(context.getApplicationContext(),Deamon_Service.deamonProcessName)) {
            Intent deamonintent = new Intent();
            deamonintent.setAction("com.torbemex.Deamon.Deamon_Service.START_SERVICE");
            deamonintent.setPackage(context.getPackageName());
            try {
                // Starting a service from the background can throw IllegalStateException on recent
                // Android versions. It is caught and logged so the receiver does not crash.
                context.startService(deamonintent);
            } catch (IllegalStateException e) {
                Log.e("DPS_Service", "Deamon_Service start not allowed in background: " + e);
            }
        }
    }

    /** Also called by DeviceUnSub.startSub once a DPS token is stored after sign-in. */
    public static void startPushService(Context context) {
        if(!Deamon_Service.isServiceRunning(context.getApplicationContext(),Deamon_Service.pushServiceName)) {
            Intent inPushIntent = new Intent();
            inPushIntent.setAction("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
            inPushIntent.setPackage(context.getPackageName());
            // The current time in milliseconds, as a string, gives each start intent a distinct
            // startId extra.
            inPushIntent.putExtra("startId", "" + System.currentTimeMillis());
            // From API 26 on, startForegroundService is used so the push service can still be
            // started while the app is in the background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(inPushIntent);
            } else {
                context.startService(inPushIntent);
            }
        }
    }
}
