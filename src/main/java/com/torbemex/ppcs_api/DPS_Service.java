/*
 * Runs a long-lived Android service that keeps a background thread blocked in
 * DPS_API.DPS_RecvNotify with the DPS_TOKEN from shared preferences. Each message it receives is
 * parsed into a title, text, device id and channel, stored through DatabaseManager and shown as a
 * system notification, with an image when one can be downloaded. A watchdog thread polls
 * DPS_API.DPS_GetLastAliveTime and re-initializes the library when the value grows too large. Both
 * threads share the token, their run flags and the library state, and re-initialization goes
 * through one synchronized method. onStartCommand makes the service foreground, and onDestroy
 * stops both loops, releases the wake lock and asks for a restart.
 */
package com.torbemex.ppcs_api;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.velleno.rasa.MainActivity;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.LiveOrBackActivity;
import com.velleno.rasa.activity.SplashActivity;
import com.velleno.rasa.database.DatabaseManager;
import com.velleno.rasa.utils.Base64Util;
import com.velleno.rasa.utils.FileOperation;
import com.velleno.rasa.utils.IOUtils;
import com.velleno.rasa.utils.LocalManageUtil;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.MediaManager;
import com.velleno.rasa.utils.NetworkUtils;
import com.velleno.rasa.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class DPS_Service extends Service {
    /**
     * Thread running DPS_RecvNotify. A new one is created only while RUN_THREAD is false, and
     * onDestroy interrupts it and clears this field.
     */
    Thread readthread;
    /**
     * Token read from the DPS_TOKEN preference. An empty string means none is stored yet, and both
     * background loops then poll the preferences until one appears.
     */
    String DPS_token;
    /**
     * Loop condition of the receive thread. It is set to true before a thread starts, so a
     * repeated onStartCommand does not start a second one. It is cleared by onDestroy, by a -12
     * receive result, and when the loop ends.
     */
    Boolean RUN_THREAD = false;
    /**
     * Loop condition of the watchdog. It is set once in onCreate and cleared in onDestroy.
     */
    Boolean RUN_DOG = false;

    /**
     * Builds the same intent (same receiver class, request code 0) as SetAlarmTimer, so
     * getBroadcast returns a matching PendingIntent and cancel removes the repeating alarm. The
     * missing "msg" extra does not matter, because extras take no part in PendingIntent matching.
     */
    private void CancelAlarmTimer(){
        Intent intent = new Intent(this, Alarm_Receiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
    /**
     * 设置alarm
     */
    public void SetAlarmTimer() {
        // Called just before each blocking receive, so the device keeps being woken while the
        // thread waits.
        Intent intent = new Intent(this, Alarm_Receiver.class);
        intent.putExtra("msg", "timer");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Any alarm left from the previous receive is cancelled before a new one is scheduled, so
        // only one repeating alarm exists at a time.
        alarmManager.cancel(pendingIntent);
        long futureInMillis = SystemClock.elapsedRealtime();
        // First fire is 60 s after now, then every 300 s. For example, a call at elapsed time
        // 1,000,000 ms fires at 1,060,000, 1,360,000 and so on, until CancelAlarmTimer runs.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                futureInMillis + 60 * 1000, 5 * 60 * 1000, pendingIntent);
    }

    /**
     * Default shared preferences, assigned in onCreate. The watchdog reads the token through this
     * field, so it must be set before that thread starts.
     */
    private SharedPreferences session;
    @Override
    public void onCreate() {
        // The partial wake lock is taken before any thread starts and is held until onDestroy.
        acquireWakeLock();
        this.session = PreferenceManager.getDefaultSharedPreferences(this);
        DPS_token = session.getString("DPS_TOKEN", "");
        // The receive thread starts here only when a token is already stored. Otherwise
        // onStartCommand starts it, and the thread itself waits for the token.
        if (DPS_token.length() > 0) {
            RUN_THREAD = true;
            readthread = new Thread(DPS_RecvNotify);
            LogUtils.v("DPS_Service", "onCreate - readthread.start");
            readthread.start();
        }
        // Keeps this instance to one watchdog thread while RUN_DOG stays true.
        if(!RUN_DOG) {
            RUN_DOG=true;
            MyWatchDogThread md=new MyWatchDogThread();
            md.start();
        }
        super.onCreate();
    }

    /**
     * Channel for alarm notifications, created with high importance in sendNotifi.
     */
    private static final String CHANNEL_ID_NORMAL = "com.velleno.rasa.noti";
    /**
     * Channel for the ongoing foreground notification, created with low importance in
     * onStartCommand.
     */
    private static final String CHANNEL_ID_FORGROUND="com.velleno.rasa.noti.forground";
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.e("DPS_Service", " is onStartCommand   intent = "+intent+"   RUN_THREAD="+RUN_THREAD);
        // The token is read again on every start, so a token saved after onCreate is picked up
        // here.
        SharedPreferences set=PreferenceManager.getDefaultSharedPreferences(this);
        DPS_token=set.getString("DPS_TOKEN","");
        if(DPS_token.length()<0){
            return START_STICKY;
        }
        // Starts the receive thread only if the flag says none is running. With an empty token,
        // the thread polls the preferences every 30 s until one is stored.
        if (!RUN_THREAD) {
            RUN_THREAD = true;
            readthread = new Thread(DPS_RecvNotify);
            LogUtils.e("DPS_Service", "readthread  is start ");
            readthread.start();
        }

        // The application's icon and label fill the foreground notification's small icon and
        // title.
        PackageManager pm=this.getApplication().getPackageManager();//get package from this application
        ApplicationInfo appinfo=this.getApplication().getApplicationInfo();//get packageInfo from this application
        getApplication().getApplicationInfo().loadIcon(getPackageManager());//get package Icon from this application

        // The current time cast to int gives a group key for this notification.
        int DownloadNotificationID = (int) System.currentTimeMillis();
        Notification.Builder loNotification = new Notification.Builder(this);
        // START_STICKY lets the system recreate the service with a null intent. The intent is only
        // logged, so that case still goes on to the foreground setup.
        if(intent==null){
            LogUtils.e("DPS_Service", "onStartCommand with null intent");
        }
        /** 点击后跳转的页面，可以重新开启一个Task，也可以在原有Task中开启 */
        PendingIntent loPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class),PendingIntent.FLAG_IMMUTABLE);
        // From API 26 a notification needs a channel. Creating a channel again with the same id is
        // allowed, so this runs on every start.
        if(Build.VERSION.SDK_INT>=26){
            loNotification.setChannelId(CHANNEL_ID_FORGROUND);
            loNotification.setGroup(DownloadNotificationID+"");
            NotificationManager notiManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_FORGROUND, getString(R.string.push_sample), NotificationManager.IMPORTANCE_LOW);
            notiManager.createNotificationChannel(channel);
        }
        loNotification.setContentIntent(loPendingIntent);
        loNotification.setSmallIcon(appinfo.icon);
        loNotification.setContentTitle(appinfo.loadLabel(pm).toString());//get package name from this application
        loNotification.setContentText(getString(R.string.push_sample));
        // The launcher icon's resource id serves as the foreground notification id. Because the id
        // is the same on every call, repeated starts update one notification instead of adding
        // more.
        startForeground(R.mipmap.ic_launcher, loNotification.build());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clearing both flags ends each loop at its next check. The interrupt wakes the receive
        // thread from Thread.sleep, and its outer catch then leads to DPS_DeInitialize.
        RUN_THREAD = false;
        RUN_DOG = false;
        if(readthread!=null) {
            readthread.interrupt();
            readthread = null;
        }
        releaseWakeLock();
        isInit = false;
        // Restart request sent by action, limited to this package. From API 26 a background start
        // must go through startForegroundService. An IllegalStateException from a disallowed
        // background start is caught and only logged.
        Intent restartIntent = new Intent();
        restartIntent.setAction("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
        restartIntent.setPackage(this.getPackageName());
        try {
            if(Build.VERSION.SDK_INT>=26){
                startForegroundService(restartIntent);
            }else{
                startService(restartIntent);
            }
        } catch (IllegalStateException e) {
            LogUtils.e("DPS_Service", "DPS_Service restart not allowed in background: " + e);
        }
        super.onDestroy();
    }

    /**
     * Address, port and license passed unchanged to DPS_API.DPS_Initialize by DPS_Init.
     */
    String DEFAULT_ADDRESS = "203.0.113.10";
    int DEFAULT_PORT = 32750;
    String DEFAULT_APILECENSE = "YOUR_DPS_API_LICENSE";


    /**
     * Message codes for msgHandler. Only PARSE_ERROR produces visible output.
     */
    private static final int OTHER_ERROR = 104;
    private static final int RECV_ERROR = 102;
    private static final int PARSE_ERROR = 101;
    /**
     * Partial wake lock owned by this service. It is created and acquired in acquireWakeLock and
     * set back to null after release.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Counts messages handled by the second parsing branch, the one without a string-valued
     * custom_content.
     */
    int maxAlarmCount = 0;

    /**
     * Blocks and checks every 15 s while NetworkUtils reports no connection or isAPWifiName
     * reports true. Then it calls DPS_Initialize and returns that result. An interrupt also ends
     * the wait, and initialization is still attempted.
     */
    public int DPS_Init(){
        // Wait until a usable network is available, then initialize DPS
        while(true){
            if(!NetworkUtils.isNetConn(this) || NetworkUtils.isAPWifiName(this)){
                LogUtils.e("dev_", "dps "+"net_error");
                try {
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Catching InterruptedException clears the interrupt flag, so it is set again
                    // here. The caller's next Thread.sleep then throws at once instead of waiting.
                    Thread.currentThread().interrupt();
                    break;
                }
            }else{
                break;
            }
        }
        return DPS_API.DPS_Initialize(DEFAULT_ADDRESS, DEFAULT_PORT, DEFAULT_APILECENSE,0);
    }

    boolean isInit=false;

    /**
     * Synchronized on the service, so the receive thread and the watchdog cannot interleave their
     * deinit/init pairs. The lock stays held while DPS_Init waits for the network.
     */
    private synchronized int syncDeinitAndInitDPS() {
        DPS_API.DPS_DeInitialize();
        return DPS_Init();
    }

    /**
     * Receive loop. It initializes once per thread start, then repeatedly: ensures a token, clears
     * the buffer, arms the alarm, blocks in DPS_RecvNotify, cancels the alarm, and either handles
     * a negative result or parses the message. DPS_DeInitialize runs when the loop ends or an
     * exception escapes it.
     */
    private Runnable DPS_RecvNotify = new Runnable() {

        @Override
        public void run() {
            LogUtils.e("recv", "thread.start");
            try {
                /**
                 * DPS Initialize
                 */
                byte[] RecvBuff = new byte[1408];
                int[] RecvSize = new int[1];

                int ret = 0;

                // isInit is only reset in onDestroy, so initialization runs unless it has been set
                // to true.
                if (!isInit) {
                    ret = DPS_Init();
                }
                LogUtils.e("recv", "Thread - Init: " + ret);

                while (RUN_THREAD) {
                    // The token is loaded lazily. While it is still empty the thread sleeps 30 s
                    // and checks again, without calling the library.
                    if (DPS_token.length() == 0) {
                        DPS_token = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("DPS_TOKEN", "");
                        if(DPS_token.length()==0){
                            Thread.sleep(30000);
                            continue;
                        }
                    }
                    LogUtils.e("recv", "Thread is in a while ");

                    // The previous receive shrank RecvSize[0] to the message length, so both the
                    // buffer contents and the capacity are reset before each call.
                    java.util.Arrays.fill(RecvBuff, (byte) 0);
                    RecvSize[0] = RecvBuff.length;
                    SetAlarmTimer();
                    // The timeout is 86400 * 1000 = 86,400,000 ms, which is 24 hours and still
                    // fits in an int.
                    ret = DPS_API.DPS_RecvNotify(DPS_token, RecvBuff, RecvSize, 86400 * 1000);
                    CancelAlarmTimer();
                    LogUtils.e("dev_", "DPS_RecvNotify ret:" + ret);
                    // Negative results. -12 stops the loop. -1, -8 and -7 trigger a
                    // re-initialization, which also wakes the screen when it returns -1. Every
                    // negative result then waits 10 s before the loop checks its flag again.
                    if (ret < 0) {
                        if (ret == -12) {
                            RUN_THREAD = false;
                        } else if (ret == -1 ||
                                ret == -8 ||
                                ret == -7) {
                            int r=syncDeinitAndInitDPS();
                            if(r==-1){
                                wakeUpAndUnlock();
                            }
                            msgHandler.sendEmptyMessage(RECV_ERROR);
                        } else {
                            msgHandler.sendEmptyMessage(RECV_ERROR);
                        }
                        Thread.sleep(10000);
                        continue;
                    }
                    // 动态获取str的url
                    String recvStr = new String(Arrays.copyOf(RecvBuff, RecvSize[0]));
                    LogUtils.e("dev_", "recvStr:" + recvStr);
                    String url = "";
                    String time = "";
                    String did = "";
                    String channel = "";
                    String[] infos = null;
                    String fileName = "";
                    String pushType = "";
                    String pushtitle = "";
                    String pushContent = "";
                    String param = "";
                    try {
                        // Messages whose custom_content is a JSON string value take this branch.
                        // All others go to the else branch, which expects custom_content to hold
                        // object text.
                        if(recvStr.contains("\"custom_content\":\"")){
                            org.json.JSONObject jsonObject = new org.json.JSONObject(recvStr);
                            String str = jsonObject.optString("content");
                            pushtitle = jsonObject.optString("title");
                            String custom = "";
                            org.json.JSONObject cusObj = null;
                            // Records where SPS is to be found. If custom_content parses as an
                            // object, the payload and SPS are read from it. If getJSONObject
                            // throws because custom_content is a string, the catch uses the string
                            // itself and SPS is read from the top level.
                            int spsAtTopLevel = 1;
                            try {
                                cusObj = jsonObject.getJSONObject("custom_content");
                                if(cusObj != null){
                                    custom = cusObj.optString("payload");
                                    spsAtTopLevel = 0;
                                }else{
                                    custom = jsonObject.optString("custom_content");
                                }
                            }catch (Exception e){
                                custom = jsonObject.optString("custom_content");
                            }
                            // The Base64-decoded text is the '#'-separated key list (ET=, CH=,
                            // TM=, DID=) that getInfo and getEventString read.
                            byte[] customnew = Base64Util.decode(custom.getBytes());
                            String customStr = new String(customnew);
                            org.json.JSONObject sps = null;
                            // A missing or non-object SPS leaves sps null. The event is then
                            // stored without an image.
                            try {
                                if(spsAtTopLevel == 1) {
                                    sps = jsonObject.getJSONObject("SPS");
                                }else{
                                    sps = cusObj.getJSONObject("SPS");
                                }
                            }catch (Exception e) {

                            }

                            // Layout of titles: [0] notificationTitle, [1] title, [2] titleName,
                            // [3] "notification&date&did&channel[&params]". For example,
                            // "N&T&D7&3&P" gives time T, did D7, channel 3 and eventContent P. An
                            // '&' inside the notification text would shift these indices.
                            String[] titles = getInfo(str, customStr);
                            String notification = titles[3];
                            time = notification.split("&")[1];
                            did = notification.split("&")[2];
                            channel = notification.split("&")[3];

                            String eventContent="";
                            String[] strings = notification.split("&");
                            // A fifth field exists only for events 205 and 206, which getInfo
                            // gives params.
                            if (strings.length >= 5) {
                                eventContent = strings[4];
                            }

                            String eventString = getEventString(customStr);
                            pushType = eventString;
                            String notifyTitle = "[" + notification.split("&")[2] + "]" + titles[0];
                            String notifyContent = titles[1] + notification.split("&")[1] + titles[2];

                            // For a temperature event, eventContent is "person;temperature". For
                            // example, "Unknown;37.5" makes the text end with " Unknown" + event
                            // name + "(37.5)".
                            if(getString(R.string.Abnormal_temperature).equals(eventString)){
                                notifyContent = titles[1] + notification.split("&")[1] + " " + eventContent.split(";")[0]+eventString + "("+eventContent.split(";")[1]+")";
                            }else if(getString(R.string.black_list).equals(eventString)) {
                                notifyContent = titles[1] + notification.split("&")[1] + "[" + eventContent + "]" + "[" + eventString + "]";
                            }

                            if(null != sps) {
                                String dlInfo;
                                dlInfo = sps.optString("DLInfo");
                                fileName = sps.optString("FileName");
                                int fileSize = sps.optInt("FileSize");
                                String[] dlInfoGroup = dlInfo.split("P");
                                // Without a file name, or without a 'P' in DLInfo, pushContent
                                // stays empty. The event is then stored here with an empty file
                                // name, and the notification is text only.
                                if (fileName != null && fileName.length() > 0 && dlInfoGroup != null && dlInfoGroup.length > 1) {
                                    pushContent = "http://" + dlInfoGroup[1] + "/" + fileName;
                                } else {
                                    DatabaseManager manager = new DatabaseManager(DPS_Service.this);
                                    manager.addPushData(did, channel, time, "1", eventString, "", titles[0] + "&" + titles[1] + "&" + eventContent);
                                }
                            }else{
                                DatabaseManager manager = new DatabaseManager(DPS_Service.this);
                                manager.addPushData(did, channel, time, "1", eventString, "", titles[0] + "&" + titles[1] + "&" + eventContent);
                            }
                            sendNotifi(pushContent, notifyTitle, notifyContent, titles, pushType,fileName);
                        }else{
                            // getString throws when content or custom_content is missing.
                            // custom_content must be text of a JSON object that holds a Base64
                            // "payload", or the outer catch reports PARSE_ERROR.
                            org.json.JSONObject jsonObject = new org.json.JSONObject(recvStr);
                            String content = jsonObject.getString("content");
                            String custom = jsonObject.getString("custom_content");
                            org.json.JSONObject customObj = new org.json.JSONObject(custom);
                            byte[] payload = Base64Util.decode(customObj.getString("payload").getBytes());
                            String customStr = new String(payload);
                            String[] titles = getInfo(content, customStr);
                            String notification = titles[3];
                            String notificationContent = titles[1] + notification.split("&")[1] + titles[2];
                            did = notification.split("&")[2];
                            String eventString = getEventString(customStr);
                            channel = notification.split("&")[3];
                            String notifyTitle = "[" + notification.split("&")[2] + "]" + titles[0];
                            pushType = eventString;
                            maxAlarmCount++;
                            // imgIndex cycles 1 to 5. From 5 it goes to 6 and is reset to 1.
                            imgIndex++;
                            if (imgIndex == 6) {
                                imgIndex = 1;
                            }
                            DatabaseManager manager = new DatabaseManager(DPS_Service.this);
                            // The date field from getInfo is stored as the event time.
                            manager.addPushData(did, channel, notification.split("&")[1], "1", pushType, "", titles[0] + "&" + titles[1]);
                            sendNotifi("", notifyTitle, notificationContent, titles, pushType,"");
                        }
                        // Runs after either branch. The screen is lit, and a non-empty did is
                        // broadcast with UPDATE_ALARM_MSG so receivers in the app can refresh.
                        wakeUpAndUnlock();
                        if(did.length() > 0) {
                            Intent intent = new Intent();
                            intent.setAction("UPDATE_ALARM_MSG");
                            intent.putExtra("alarm_did", did);
                            MyApplication.app.sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msgHandler.sendEmptyMessage(PARSE_ERROR);
                    }
                }
                // Clearing the flag lets onStartCommand start a fresh thread later. The deinit
                // below also runs when an InterruptedException from a sleep escapes the loop.
                RUN_THREAD = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            DPS_API.DPS_DeInitialize();
        }
    };

    /**
     * Created while the service is built, so it is bound to the main looper. The receive thread
     * posts here so the toast is shown on the main thread. RECV_ERROR and OTHER_ERROR currently
     * produce no output.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OTHER_ERROR:
                case RECV_ERROR:
                    if (DPS_token.length() == 0) {

                    }
                    break;
                case PARSE_ERROR:
                    ToastUtil.showToast(DPS_Service.this,getString(R.string.push_msg_parse_error));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Binding is not supported. The service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /*
        获取电源锁，保持该服务在屏幕熄灭时仍然获取CPU时，保持运行
    */
    private void acquireWakeLock()
    {
        // Acquired once per service instance and without a timeout, so the CPU stays awake until
        // releaseWakeLock runs.
        if (null == wakeLock)
        {
            PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, this.getClass().getCanonicalName());
            if (null != wakeLock)
            {
                LogUtils.i("PM","call acquireWakeLock");
                wakeLock.acquire();
            }
        }
    }

    // 释放设备电源锁
    private void releaseWakeLock()
    {
        // Releases only a lock that is actually held. Setting the field to null lets a later
        // acquireWakeLock create a new lock.
        if (null != wakeLock && wakeLock.isHeld())
        {
            LogUtils.i("PM","call releaseWakeLock");
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Hands the text to FileOperation.writeToFile under the name Alarm.txt. sendNotifi uses it to
     * log each alarm.
     */
    private void writeToFile(String info){
        FileOperation.writeToFile(this, "Alarm.txt", info);
    }

    /**
     * Builds the four display strings from the notification content (str) and the decoded custom
     * text. For example, str "[A][B]C]" gives notificationTitle "B" (the second bracket, first
     * character dropped), title "C]" (third ']'-piece plus ']'), and notification "[B] C]".
     * Without any ']', indexOf returns -1, so tmp is the whole string.
     */
    private String[] getInfo(String str, String custom) {
        String title = "";
        String notification = "";
        String notificationTitle = "";
        if (str != null && str.length() > 0) {
            String tmp = str.substring(str.indexOf("]") + 1, str.length());
            String no = tmp.split("]")[0];
            if (no != null) {
                // The segment is assumed to start with one leading character, normally '['. If the
                // segment is empty, substring(1) throws and the caller reports a parse error.
                notificationTitle = no.substring(1, no.length());
                notification = notification + "[" + notificationTitle + "] ";
            }
            String[] split = str.split("]");
            if (split.length >= 3) {
                title = split[2] + "]";
                notification = notification + title;
            }

        }
        /**
         * custom
         */
        String titleName = "";
        String date = "";
        String events = "";
        String channel = "";
        String did = "";

        if (custom != null && custom.length() > 0) {
            notification = notification + " " +getString(R.string.push_have_a)+" ";
            titleName = titleName + getString(R.string.push_have_a);

            // The channel runs from after "CH=" to the next '#'. For example, "ET=100#CH=2#TM=..."
            // gives "2". A '#' must follow, or substring throws.
            if (custom.contains("CH=")) {
                int i = custom.indexOf("CH=") + 3;
                String str1 = custom.substring(i);
                int index = str1.indexOf('#');
                channel = custom.substring(i, i + index);
            }
            // The event code is the text between "ET=" and "#CH=", so "#CH=" must come after ET=
            // in the custom text.
            if (custom.contains("ET=")) {
                int i = custom.indexOf("ET=") + 3;
                int end = custom.indexOf("#CH=");
                events = custom.substring(i, end);
                notification = notification + getEventName(events) + " " + getString(R.string.txtSearchEventType);
                titleName = titleName + "[" + getEventName(events) + "]" + getString(R.string.txtSearchEventType);
            }

            // More than 18 characters must follow the TM= position. The 15 characters after "TM="
            // are read as yyyyMMdd?HHmmss, where the ninth character is skipped, and output as
            // "yyyy-MM-dd HH:mm:ss".
            if (custom.contains("TM=")) {
                int i = custom.indexOf("TM=");
                if (custom.length() > i + 3 + 15) {
                    String str1 = custom.substring(i + 3, i + 18);
                    String year = str1.substring(0, 4);
                    String month = str1.substring(4, 6);
                    String day = str1.substring(6, 8);
                    String h = str1.substring(9, 11);
                    String min = str1.substring(11, 13);
                    String second = str1.substring(13, 15);
                    date = year + "-" + month + "-" + day + " " + h + ":" + min + ":" + second;
                }
            }

            // The device id runs to the next '#' or, when there is none, to the end of the text.
            if (custom.contains("DID=")) {
                int i = custom.indexOf("DID=") + 4;
                int end = custom.indexOf('#', i);
                did = custom.substring(i, end < 0 ? custom.length() : end);
            }
        }

        /**
         * param
         */
        String params = "";
        String pushPerson = "";
        if(str!=null && str.length() > 0) {
            // Event 205 takes the person between the first '[' and ']' after "param=", and the
            // temperature between '(' and ')' after "TemperatureAbnormal". For example,
            // "param=[]...TemperatureAbnormal(37.5)" gives params "<unknown person>;37.5". Event
            // 206 takes only the person.
            if ("205".equals(events)) {
                int i = str.indexOf("param=");
                int l0 = str.indexOf("[", i);
                int l1 = str.indexOf("]", i);

                int i1 = str.indexOf("TemperatureAbnormal");
                int l2 = str.indexOf("(", i1);
                int l3 = str.indexOf(")", i1);

                pushPerson = str.substring(l0+1,l1);
                String temper = str.substring(l2+1, l3);
                if(pushPerson.length() == 0){
                    pushPerson = getString(R.string.Unknown_person);
                }
                params = pushPerson + ";"+temper;
            }else if ("206".equals(events)) {
                int i = str.indexOf("param=");
                int l0 = str.indexOf("[", i);
                int l1 = str.indexOf("]", i);
                pushPerson = str.substring(l0+1,l1);

                if(pushPerson.length() == 0){
                    pushPerson = getString(R.string.no_register);
                }
                params = pushPerson;
            }
        }

        // The fifth field appears only when params is non-empty. Callers check the split length
        // before reading it.
        if (params!=null && params.length() > 0) {
            return new String[]{notificationTitle, title, titleName, notification + "&" + date + "&" + did + "&" + channel+"&"+params};
        }else{
            return new String[]{notificationTitle, title, titleName, notification + "&" + date + "&" + did + "&" + channel};
        }
    }

    /**
     * Uses the same ET= extraction as getInfo, mapped through getEventName. It returns "" when
     * there is no ET= or the code is unknown.
     */
    private String getEventString(String custom) {
        String titleName = "";
        if (custom != null && custom.length() > 0) {
            if (custom.contains("ET=")) {
                int i = custom.indexOf("ET=") + 3;
                int end = custom.indexOf("#CH=");
                String events = custom.substring(i, end);
                titleName = getEventName(events);
            }
        }
        return titleName;
    }

    /**
     * Maps event codes to display strings by exact text match, so "0100" does not match "100".
     * Unknown codes give "", and no event-specific text is then chosen.
     */
    private String getEventName(String events) {
        if("0".equals(events)){
            return getString(R.string.device_offline);
        }else if("1".equals(events)){
            return getString(R.string.connstus_connected);
        }else if("2".equals(events)){
            return getString(R.string.push_Device_Disk_Error);
        }else if("3".equals(events)){
            return getString(R.string.push_Device_Disk_Full);
        }else if("4".equals(events)){
            return getString(R.string.push_Device_Illeagal_Access);
        }else if("5".equals(events)){
            return getString(R.string.push_Device_Restore_to_default);
        }else if("6".equals(events)){
            return getString(R.string.push_Encode_Error);
        }else if("7".equals(events)){
            return getString(R.string.push_IP_Conflict);
        }else if("100".equals(events)){
            return getString(R.string.dev_alarm_move);
        }else if("101".equals(events)){
            return getString(R.string.push_Video_Lost);
        }else if("102".equals(events)){
            return getString(R.string.push_Line_cross);
        }else if("103".equals(events)){
            return getString(R.string.push_Video_Exception);
        }else if("104".equals(events)){
            return getString(R.string.push_Alarm_In);
        }else if("204".equals(events)){
            return getString(R.string.dev_motion_people);
        }else if("500".equals(events)){
            return getString(R.string.push_System_message);
        }else if("200".equals(events)){
            return getString(R.string.push_face);
        }else if("205".equals(events)){
            return getString(R.string.Abnormal_temperature);
        }else if("206".equals(events)){
            return getString(R.string.black_list);
        }
        return "";
    }

    /**
     * Watchdog loop. While no token is stored it waits 20 s. Otherwise it reads
     * DPS_GetLastAliveTime every 30 s and re-initializes when the value exceeds 40. An interrupted
     * sleep is only logged, and the loop checks RUN_DOG again.
     */
    private class MyWatchDogThread extends Thread {

        @Override
        public void run() {
            while (RUN_DOG){
                if(DPS_token.length()==0){
                    DPS_token=session.getString("DPS_TOKEN","");
                    if(DPS_token.length()==0){
                        try {
                            Thread.sleep(20000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                }
                int[] s = new int[1];
                DPS_API.DPS_GetLastAliveTime(s);
                LogUtils.e("dev_","dog:"+s[0]);
                if (s[0]>40){
                    // Uses the same synchronized method as the receive thread, so their
                    // re-initializations run one after the other.
                    syncDeinitAndInitDPS();
                }
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private int imgIndex = 0;
    /**
     * Shows one alarm. str is the array from getInfo, and title and content come from the caller.
     * A non-empty fileUri selects the picture style, with a download or a placeholder image.
     */
    public void sendNotifi(String fileUri, String title, String content, String[] str, String typeTitle, String fileName) {
        /**唯一的通知标识*/
        int notificationID = (int) System.currentTimeMillis();
        // Every alarm passes here once; the device's alarm log takes it as "ID&show&time&did&channel".
        String[] alarm = str[3].split("&");
        writeToFile(notificationID + "&" + alarm[0] + "&" + alarm[1] + "&" + alarm[2] + "&" + alarm[3]);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification;
        // getbitmap returns null only when nothing was downloaded and no row was stored. Then the
        // placeholder image is used, the row is stored here, and the placeholder is saved as the
        // event's JPEG, so each event is stored once.
        if(fileUri.length() > 0) {
            Bitmap bitmap = getbitmap(fileUri, str, typeTitle,fileName);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pictures_no);
                DatabaseManager manager1 = new DatabaseManager(this);
                String[] strings = str[3].split("&");
                String eventContent="";
                long dbId = 0;
                if (strings.length >= 5) {
                    eventContent = strings[4];
                    dbId = manager1.addPushData(strings[2], strings[3], strings[1], "1", typeTitle, fileName, str[0] + "&" + str[1]+"&"+eventContent);
                }else{
                    dbId = manager1.addPushData(strings[2], strings[3], strings[1], "1", typeTitle,fileName, str[0] + "&" + str[1]);
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] photos = baos.toByteArray();
                String rootPath = MediaManager.getRootPath(this);
                // did and fileName come from the message, so the file is written only if its
                // canonical path stays inside rootPath/rasa/alarm/. The name is fileName + dbId +
                // ".jpg", for example "F.jpg" and row 12 give "F.jpg12.jpg".
                if (isInAlarmDir(rootPath, strings[2], fileName+dbId+".jpg")) {
                    IOUtils.byte2File(FileOperation.createFileByDir(rootPath + "/rasa/alarm/" + strings[2], fileName+dbId+".jpg"), photos);
                }
            }
            // From API O the builder needs the channel id. Before that, the constructor without a
            // channel is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID_NORMAL, "rasa", NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
                notification = new NotificationCompat.Builder(
                        getApplicationContext(),
                        CHANNEL_ID_NORMAL)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setLargeIcon(bitmap)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap))
                        .build();
            } else {
                notification = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setLargeIcon(bitmap)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap))
                        .build();
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID_NORMAL, "rasa", NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
                notification = new NotificationCompat.Builder(
                        getApplicationContext(),
                        CHANNEL_ID_NORMAL)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(content)
                        .build();
            }else{
                notification = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(content)
                        .build();
            }
        }
        // Tapping opens LiveOrBackActivity when MainActivity is the base of a running task, and
        // SplashActivity otherwise. Both receive the did and channel fields from str[3].
        Intent aIntent = new Intent();
        if (isExsitMianActivity(MainActivity.class))
            aIntent.setClass(this, LiveOrBackActivity.class);
        else
            aIntent.setClass(this, SplashActivity.class);
        aIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        aIntent.putExtra("noti_did", str[3].split("&")[2]);
        aIntent.putExtra("noti_channel", str[3].split("&")[3]);
        aIntent.putExtra("isNotify", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationID, aIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // These direct field assignments replace the builder's content intent and flags.
        // FLAG_AUTO_CANCEL becomes the only flag.
        notification.contentIntent = pendingIntent;
        notification.flags = Notification.FLAG_AUTO_CANCEL; //0x10
        manager.notify(notificationID, notification);
    }

    /**
     * Downloads imageUri with an HTTP GET and reads the whole body. A non-empty body stores the
     * database row, saves the JPEG under the alarm directory and is decoded. It returns null when
     * the download failed or was empty. It returns the placeholder when a row was stored but
     * decoding failed.
     */
    public Bitmap getbitmap(String imageUri, String[] str, String typeTitle, String fileName) {
        // 显示网络上的图片
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        boolean stored = false;
        try {
            URL myFileUrl = new URL(imageUri);
            conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            byte[] photo = IOUtils.is2byte(is);
            if (photo != null && photo.length > 0) {
                DatabaseManager manager = new DatabaseManager(this);
                String[] strings = str[3].split("&");
                String eventContent="";
                long dbId = 0;
                if (strings.length >= 5) {
                    eventContent = strings[4];
                    dbId = manager.addPushData(strings[2], strings[3], strings[1], "1", typeTitle, fileName, str[0] + "&" + str[1]+"&"+eventContent);
                }else{
                    dbId = manager.addPushData(strings[2], strings[3], strings[1], "1", typeTitle,fileName, str[0] + "&" + str[1]);
                }
                stored = true;
                String rootPath = MediaManager.getRootPath(this);
                if (isInAlarmDir(rootPath, strings[2], fileName+dbId + ".jpg")) {
                    IOUtils.byte2File(FileOperation.createFileByDir(rootPath + "/rasa/alarm/" + strings[2], fileName+dbId + ".jpg"), photo);
                }

                bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
            }
            is.close();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Because a row was already stored, a non-null placeholder is returned. This keeps
        // sendNotifi from storing the same event a second time.
        if (bitmap == null && stored) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pictures_no);
        }
        return bitmap;
    }

    /**
     * Downloads uri into rootPath/rasa/alarm/<dbid>.jpg on its own thread. Errors are only logged.
     */
    private class GetPushImgThread extends Thread {
        private long dbid;
        private String uri;


        public GetPushImgThread(long dbid, String uri) {
            this.dbid = dbid;
            this.uri = uri;
        }

        @Override
        public void run() {
            try {
                URL url = new URL(uri);
                InputStream is = url.openStream();
                byte[] photo = IOUtils.is2byte(is);
                String rootPath = MediaManager.getRootPath(DPS_Service.this);
                IOUtils.byte2File(FileOperation.createFileByDir(rootPath + "/rasa/alarm/", dbid + ".jpg"), photo);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both paths are made canonical, which resolves "..". The target must lie strictly inside the
     * base, and the trailing separator keeps a sibling such as "alarmX" from matching. For
     * example, dir "../x" resolves outside and returns false, and an IOException also returns
     * false.
     */
    private static boolean isInAlarmDir(String rootPath, String dir, String name) {
        try {
            File base = new File(rootPath + "/rasa/alarm/").getCanonicalFile();
            File target = new File(rootPath + "/rasa/alarm/" + dir, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Checks whether the activity resolves in this package, then looks for it as the base of one
     * of up to 10 running tasks. getRunningTasks only reports the caller's own tasks on newer
     * platforms. Any exception gives false.
     */
    private boolean isExsitMianActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        boolean isActivityExist = false;
        try {
            ComponentName cmpName = intent.resolveActivity(getPackageManager());
            if (cmpName != null) { // 说明系统中存在这个activity
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
                for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                    if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                        isActivityExist = true;
                        break;  //跳出循环，优化效率
                    }
                }
            }
        } catch (Exception e) {
        }
        return isActivityExist;
    }

    /**
     * Only acts when the screen is off. ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and
     * the lock is released right after.
     */
    public void wakeUpAndUnlock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn()) {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            wl.acquire(10000); // 点亮屏幕
            wl.release(); // 任务结束后释放
        }
    }

    /**
     * The base context is replaced by the one LocalManageUtil.setLocal returns, so the getString
     * calls in this service, such as event names and notification texts, resolve through it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
