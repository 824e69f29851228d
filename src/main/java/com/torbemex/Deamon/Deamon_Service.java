/*
 * Keeps the push service alive. Once this service is created or started, a Timer waits 1 s and
 * then, every 30 s, starts the push service if its class is not among the running services.
 * onStartCommand returns START_STICKY, and onDestroy cancels the timer and sends a start intent
 * for this same service, so a stop is followed by a new start request. The two static lookup
 * helpers scan ActivityManager lists and are also used by BootBroadcastReceiver.
 */
package com.torbemex.Deamon;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Deamon_Service extends Service {
    private Timer mTimer;

    /**
     * Compared for equality with the class name of each running service, so it must be the push
     * service's fully qualified class name.
     */
    public static final String pushServiceName = "com.torbemex.ppcs_api.DPS_Service";
    /**
     * Matched exactly against RunningAppProcessInfo.processName; the text after the colon is the
     * name of the separate process this service runs in.
     */
    public static final String deamonProcessName = "com.velleno.p6slite:Deamon_Service";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.e("DPS_Service" , "Deamon_Service is onCreate ");
        // onCreate and onStartCommand share this null check, so a second start of a live instance
        // does not schedule a second polling timer.
        if(mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new StartPushServiceTask(), 1000, 30000);
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("DPS_Service" , "Deamon_Service is onStartCommand    intent=" + intent );
        if(mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new StartPushServiceTask(), 1000, 30000);
        }
        // START_STICKY asks the system to recreate the service after the process is killed. The
        // timer is then rebuilt in onCreate.
        return START_STICKY;
    }

    /**
     * 服务停止后，重新启动
     */
    @Override
    public void onDestroy() {
        Log.e("DPS_Service" , "Deamon_Service is onDestroy " );
        super.onDestroy();
        if (mTimer != null) {
            // Cancelling stops all further checks from this instance. The restart sent below gets
            // its own timer in its own onCreate.
            mTimer.cancel();
            mTimer = null;
        }
        Intent localIntent = new Intent();
        localIntent.setAction("com.torbemex.Deamon.Deamon_Service.START_SERVICE");
        localIntent.setPackage(getPackageName());
        try {
            startService(localIntent);
        } catch (IllegalStateException e) {
            Log.e("DPS_Service" , "Deamon_Service restart not allowed in background: " + e);
        }
    }

    class StartPushServiceTask extends TimerTask {
        /**
         * Runs on the Timer's background thread, not on the main thread.
         */
        public void run() {
            startPushService();
        }
    }

    private void startPushService() {
        // Same check-and-start as BootBroadcastReceiver.startPushService, but it uses this
        // service's context. Every 30 s tick repeats it, so a push service that stops is started
        // again on the next tick.
        if(!isServiceRunning(getApplicationContext(),pushServiceName)) {
            Intent inPushIntent = new Intent();
            inPushIntent.setAction("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
            inPushIntent.setPackage(getPackageName());
            inPushIntent.putExtra("startId", "" + System.currentTimeMillis());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(inPushIntent);
            } else {
                startService(inPushIntent);
            }
        }
    }

    public static boolean isServiceRunning(Context mContext,String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : serviceList) {
            if (info.service.getClassName().equals(className)) {
                isRunning = true;
                // Returns at the first match. An empty list gives false.
                return isRunning;
            }
        }
        return isRunning;
    }

    public static boolean isProessRunning(Context mContext,String processName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> serviceList
                = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : serviceList) {
            if (info.processName.equals(processName)) {
                isRunning = true;
                return isRunning;
            }
        }
        return isRunning;
    }
}
