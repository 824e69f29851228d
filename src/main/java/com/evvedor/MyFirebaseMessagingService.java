/*
 * Receives Firebase push messages, turns their data payload into alarm records and posts system
 * notifications that open the app on the alarm's device and channel. onMessageReceived flattens
 * the data map to text, and parseFcmPayloadContentAndSps cuts out the base64 payload, the body
 * text and an optional SPS JSON. getInfo then builds an array whose fourth entry joins header,
 * time, device id, channel and optional extra info with '&'. When the SPS JSON names a file,
 * sendNotifi calls getbitmap to download the picture, which also inserts the alarm row and saves
 * the image under the folder checked by isInAlarmDir; otherwise the row is inserted before a
 * text-only notification. onNewToken keeps the messaging token in default shared preferences.
 */
package com.evvedor;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.LiveOrBackActivity;
import com.velleno.rasa.activity.SplashActivity;
import com.velleno.rasa.database.DatabaseManager;
import com.velleno.rasa.utils.Base64Util;
import com.velleno.rasa.utils.FileOperation;
import com.velleno.rasa.utils.IOUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.MediaManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Default shared preferences; assigned only in onNewToken, yet read by sendNotification, so
     * that method needs onNewToken to have run first in this service instance.
     */
    private SharedPreferences session;
    private int maxAlarmCount = 0;


    /**
     * Channel for every notification built by sendNotifi; on API 26+ it is created again before
     * each post, which Android accepts for an existing id.
     */
    private static final String CHANNEL_ID_NORMAL = "com.velleno.rasa.noti";
    /**
     * Channel used only by sendNotification.
     */
    private static final String CHANNEL_ID_FCM_NORMAL = "com.velleno.rasa.noti.fcm";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        if (session == null) {
            session = PreferenceManager.getDefaultSharedPreferences(this);
        }
        // commit writes synchronously, so the token is on disk before the callback returns.
        session.edit().putString("FCM_TOKEN", token).commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        String noti_title = "";
        String noti_content = "";
        String noti_dev_id = "";
        // The map is parsed through its toString text, so everything below depends on the
        // "payload=", "body=" and "SPS=" markers appearing in that text.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());
            try {
                String[] string = parseFcmPayloadContentAndSps(remoteMessage.getData().toString());
                String payloadBase64 = "";
                String content = "";
                String spsJson = "";
                // An empty array from the parser leaves all three strings empty, which routes the
                // message to the plain branch.
                if (string.length > 0) {
                    payloadBase64 = string[0];
                    content = string[1];
                    spsJson = string[2];
                }
                // DeviceMsg
                byte[] jssstrByte = Base64Util.decode(payloadBase64.getBytes());
                String customStr = new String(jssstrByte);
                // A non-empty SPS part means the alarm may come with a picture.
                if (spsJson != null && spsJson.length() > 0) {
                    // DeviceImgMsg
                    String[] str = getInfo(content, customStr);
                    // strEvent fields are header, time, device id, channel and optional extra
                    // info; String.split drops trailing empty fields, so an empty channel makes
                    // index 3 throw, and the catch below drops the message.
                    String strEvent = str[3];
                    String time = strEvent.split("&")[1];
                    noti_dev_id = strEvent.split("&")[2];
                    String ext_info = "";
                    if (strEvent.split("&").length >= 5) {
                        ext_info = strEvent.split("&")[4];
                    }
                    String evenType = getEventString(customStr);
                    String channel = strEvent.split("&")[3];
                    noti_title = "[DID:"+noti_dev_id+"]"+evenType;
                    noti_content = str[1]+strEvent.split("&")[1]+str[2];
                    // For abnormal temperature ext_info is "name;temperature", so name "Ann" and
                    // "36.9" give channel + time + " Ann" + event name + "(36.9)"; a missing ";"
                    // part throws.
                    if (getString(R.string.Abnormal_temperature).equals(evenType)) {
                        noti_content = str[1]+strEvent.split("&")[1] + " " +  ext_info.split(";")[0] + evenType + "(" + ext_info.split(";")[1] + ")";
                    } else if (getString(R.string.black_list).equals(evenType)) {
                        // For a blacklist hit the extra info is the person's name, shown in
                        // brackets before the event name.
                        noti_content = str[1]+strEvent.split("&")[1] + "[" + ext_info + "][" + evenType + "]";
                    }

                    // A malformed SPS string leaves jsonObject null and falls back to the
                    // text-only path below.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(spsJson);
                    } catch (Exception e) {
                    }
                    if (jsonObject != null) {
                        String URL = jsonObject.optString("DLInfo");
                        String fileName = jsonObject.optString("FileName");
                        int fileSize = jsonObject.optInt("FileSize");
                        String[] split_url = URL.split("P");
                        // On the download path no row is inserted here, because getbitmap or the
                        // fallback in sendNotifi inserts it; inserting here as well would store
                        // the alarm twice.
                        if (fileName != null && fileName.length() > 0 && split_url != null && split_url.length > 1) {
                            sendNotifi("http://" + split_url[1] + "/" + fileName, noti_title, noti_content, str, evenType, fileName);
                        } else {
                            new DatabaseManager(this).addPushData(noti_dev_id, channel, time, "1", evenType, "", str[0] + "&" + str[1] + "&" + ext_info);
                            sendNotifi("", noti_title, noti_content, str, evenType, fileName);
                        }
                    } else {
                        new DatabaseManager(this).addPushData(noti_dev_id, channel, time, "1", evenType, "", str[0] + "&" + str[1] + "&" + ext_info);
                        sendNotifi("", noti_title, noti_content, str, evenType, "");
                    }
                } else {
                    // DeviceMsg
                    String[] str = getInfo(content, customStr);
                    String strEvent = str[3];
                    noti_dev_id = strEvent.split("&")[2];
                    String evenType = getEventString(customStr);
                    String channel = strEvent.split("&")[3];
                    noti_title = "[" + strEvent.split("&")[2] + "]" + str[0];
                    noti_content = str[1]+strEvent.split("&")[1]+str[2];
                    new DatabaseManager(this).addPushData(noti_dev_id, channel, strEvent.split("&")[1], "1", evenType, "", str[0] + "&" + str[1]);
                    sendNotifi("", noti_title, noti_content, str, evenType, "");
                }
                // Screens listening for UPDATE_ALARM_MSG are told which device has a new alarm;
                // skipped when no device id was parsed.
                if(noti_dev_id.length()>0){
                    Intent broadCastIntent = new Intent();
                    broadCastIntent.setAction("UPDATE_ALARM_MSG");
                    broadCastIntent.putExtra("alarm_did", noti_dev_id);
                    MyApplication.app.sendBroadcast(broadCastIntent);
                }
            } catch (Exception exception) {
                Log.e(TAG, "Error json parser:" + exception.toString());
            }
        }

        // A notification payload is only logged; the system shows it itself while the app is in
        // the background.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    /**
     * Posts a text-only notification and broadcasts UPDATE_ALARM_MSG for dev_id; the tap target
     * depends on whether MainActivity is already the base of a running task.
     */
    private void sendNotification(String mTitle,String mText,String dev_id,String channel_id) {
        Intent intent = new Intent();
        if(isExsitMianActivity(MainActivity.class)){
            intent.setClass(this, LiveOrBackActivity.class);
        }else {
            intent.setClass(this, SplashActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("noti_did", dev_id);
        intent.putExtra("noti_channel", channel_id);

        // Count of unread alarms kept in preferences under "noti_unread"; the counter is read here
        // but not changed.
        int unread = session.getInt("noti_unread", 0);

        // Millisecond time truncated to int serves as both notification id and request code, so
        // each alarm gets its own notification and PendingIntent unless two arrive in the same
        // millisecond.
        int id = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // With pending unread alarms the text is replaced by a count that includes this one, e.g.
        // unread 2 shows "3 " plus the unread label, with an empty body.
        if (unread > 0) {
            mTitle = (unread + 1) + " " + this.getString(R.string.alarm_unread);
            mText = "";
        }

        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        // Notification channels exist only from API 26; older releases post without a channel id.
        if (Build.VERSION.SDK_INT >=  26) {// 26 --> Build.VERSION_CODES.O
            String CHANNEL_ID = CHANNEL_ID_FCM_NORMAL;
            String CHANNEL_NAME = "rasa";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);

            notification = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(mTitle)
                    .setContentText(mText)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setChannelId(CHANNEL_ID)
                    .build();
        } else {
            notification = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(mTitle)
                    .setContentText(mText)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build();
        }

        notificationManager.notify(id, notification);

        Intent broadCastIntent = new Intent();
        broadCastIntent.setAction("UPDATE_ALARM_MSG");
        broadCastIntent.putExtra("alarm_did", dev_id);
        MyApplication.app.sendBroadcast(broadCastIntent);
    }

    /**
     * Builds {deviceName, channel, tip, event} from the body text and decoded payload; event is
     * header&time&deviceId&channel, plus &extraInfo for codes 205 and 206.
     */
    private String[] getInfo(String content, String customStr) {
        String deviceName = "";
        String channel = "";
        String header = "";
        String tip = "";
        String eventTypeCode = "";
        String devId = "";
        String utcTime = "";
        String ch = "";
        String ext_info = "";
        final String contentSpt = "&";

        String strJ = content;
        if (strJ != null && strJ.length() > 0) {
            // For a body "[A][Front Door][CH1]" the text after the first ']' is "[Front
            // Door][CH1]", its first ']'-piece is "[Front Door", and dropping the first character
            // gives "Front Door".
            String strTmp = strJ.substring(strJ.indexOf("]") + 1, strJ.length());
            strTmp = strTmp.split("]")[0];
            if (strTmp != null) {
                deviceName = strTmp.substring(1, strTmp.length());
                header = header + "[";
                header = header + deviceName;
                header = header + "] ";
            }

            // The third ']'-piece, "[CH1" in the example, gets its bracket back and becomes the
            // channel label appended to the header.
            String[] parts = strJ.split("]");
            if (parts.length >= 3) {
                channel = parts[2] + "]";
                header = header + channel;
            }
        }

        String jCache = customStr;
        if (jCache != null && jCache.length() > 0) {
            header = header + " " + this.getString(R.string.push_have_a) + " ";
            tip = tip + this.getString(R.string.push_have_a);
            if (jCache.contains("ET=")) {
                // The event code runs from "ET=" to "#CH=", so a payload with ET but no "#CH="
                // throws here.
                eventTypeCode = jCache.substring(jCache.indexOf("ET=") + 3, jCache.indexOf("#CH="));
                header = header + this.getEventName(eventTypeCode) + " " + this.getString(R.string.txtSearchEventType);
                tip = tip + "[" + this.getEventName(eventTypeCode) + "]" + this.getString(R.string.txtSearchEventType);
            }

            // Same for CH: without a following '#' the end index comes before the start and
            // substring throws.
            if (jCache.contains("CH=")) {
                int nCh = jCache.indexOf("CH=");
                // channel value runs up to the next '#'
                ch = jCache.substring(nCh + 3, jCache.substring(nCh + 3).indexOf(35) + (nCh + 3));
            }

            if (jCache.contains("TM=")) {
                int nTm = jCache.indexOf("TM=");
                // Needs the 15-character time value plus at least one more character; it is
                // reshaped as xxxx-xx-xx xx:xx:xx, skipping the ninth character.
                if (jCache.length() > nTm + 18) {
                    String str = jCache.substring(nTm + 3, nTm + 18);
                    utcTime = str.substring(0, 4) + "-" + str.substring(4, 6) + "-" + str.substring(6, 8) + " " + str.substring(9, 11) + ":" + str.substring(11, 13) + ":" + str.substring(13, 15);
                }
            }

            // DID is the only field allowed to end the payload: it runs to the next '#' or to the
            // end of the text.
            if (jCache.contains("DID=")) {
                int nTid = jCache.indexOf("DID=") + 4;
                int nEnd = jCache.indexOf('#', nTid);
                devId = jCache.substring(nTid, nEnd < 0 ? jCache.length() : nEnd);
            }
        }

        if (strJ != null && strJ.length() > 0) {
            // Code 205 reads the name between the first '[' and ']' after "param=" and the
            // temperature between '(' and ')' after "TemperatureAbnormal"; an empty name becomes
            // the unknown-person string.
            if ("205".equals(eventTypeCode)) {
                int nStart = strJ.indexOf("param=");

                String name = strJ.substring(strJ.indexOf("[", nStart) + 1, strJ.indexOf("]", nStart));
                int nT = strJ.indexOf("TemperatureAbnormal");

                String temperature = strJ.substring(strJ.indexOf("(", nT) + 1, strJ.indexOf(")", nT));

                if (name.length() == 0) name = getString(R.string.Unknown_person);
                ext_info = name + ";" + temperature;
            }else if ("206".equals(eventTypeCode)) {
                int nStart = strJ.indexOf("param=");

                String name = strJ.substring(strJ.indexOf("[", nStart) + 1, strJ.indexOf("]", nStart));

                if (name.length() == 0) name = getString(R.string.no_register);
                ext_info = name;
            }
        }
        // Extra info is appended as a fifth '&' field only when present, which is why callers
        // check for at least five fields before reading index 4.
        if(ext_info!=null&&ext_info.length()>0){
            return new String[]{deviceName, channel, tip, header + contentSpt + utcTime + contentSpt + devId + contentSpt + ch +contentSpt+ext_info};
        }else{
            return new String[]{deviceName, channel, tip, header + contentSpt + utcTime + contentSpt + devId + contentSpt + ch};
        }

    }

    /**
     * Resolves the localized event name from the ET code; an absent ET gives an empty string,
     * which matches none of the special cases in onMessageReceived.
     */
    private String getEventString(String customStr) {
        if (customStr != null && customStr.length() > 0 && customStr.contains("ET=")) {
            return this.getEventName(customStr.substring(customStr.indexOf("ET=") + 3, customStr.indexOf("#CH=")));
        }
        return "";
    }

    /**
     * Maps each known numeric event code to a string resource; any other code, including null,
     * gives an empty string.
     */
    private String getEventName(String eventCode) {
        if ("0".equals(eventCode))
            return this.getString(R.string.connstus_disconnect);
        if ("1".equals(eventCode))
            return this.getString(R.string.connstus_connected);
        if ("2".equals(eventCode))
            return this.getString(R.string.push_Device_Disk_Error);
        if ("3".equals(eventCode))
            return this.getString(R.string.push_Device_Disk_Full);
        if ("4".equals(eventCode))
            return this.getString(R.string.push_Device_Illeagal_Access);
        if ("5".equals(eventCode))
            return this.getString(R.string.push_Device_Restore_to_default);
        if ("6".equals(eventCode))
            return this.getString(R.string.push_Encode_Error);
        if ("7".equals(eventCode))
            return this.getString(R.string.push_IP_Conflict);
        if ("100".equals(eventCode))
            return this.getString(R.string.dev_alarm_move);
        if ("101".equals(eventCode))
            return this.getString(R.string.push_Video_Lost);
        if ("102".equals(eventCode))
            return this.getString(R.string.push_Line_cross);
        if ("103".equals(eventCode))
            return this.getString(R.string.push_Video_Exception);
        if ("104".equals(eventCode))
            return this.getString(R.string.push_Alarm_In);
        if ("204".equals(eventCode))
            return this.getString(R.string.dev_motion_people);
        if ("500".equals(eventCode))
            return this.getString(R.string.push_System_message);
        if ("205".equals(eventCode))
            return this.getString(R.string.Abnormal_temperature);
        if ("206".equals(eventCode))
            return this.getString(R.string.black_list);
        return "";
    }

    /**
     * 判断是否存在主 Activity
     */
    private boolean isExsitMianActivity(Class<?> cls){
        // True only when MainActivity resolves in the package and is the base activity of one of
        // the ten most recent tasks; this decides whether a tap goes to LiveOrBackActivity or
        // through SplashActivity.
        Intent intent = new Intent(this, cls);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        boolean flag = false;
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am
                    .getRunningTasks(10); // 获取最近开启的10个activity的信息
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                    flag = true;
                    break; // 跳出循环，优化效率
                }
            }
        }
        return flag;
    }

    /**
     * Posts an alarm notification; a non-empty str is the picture URL, str_split is the array from
     * getInfo, and send_pic_data is the file name used for both the row and the saved picture.
     */
    public void sendNotifi(String str, String title, String text, String[] str_split, String type, String send_pic_data) {
        int id = (int) System.currentTimeMillis();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        // Picture path: the notification uses the downloaded image, or a default image when the
        // download fails.
        if (str.length() > 0) {
            Bitmap bitmap = getbitmap(str, str_split, type, send_pic_data);
            // A null bitmap means the download failed before getbitmap inserted the row, so the
            // row is inserted here with the default picture; getbitmap returns the default image
            // itself when it already stored the row.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.pictures_no);// 得到缺省图

                DatabaseManager dbm = new DatabaseManager(this);
                long noti_id = 0;
                if (str_split[3].split("&").length >= 5) {
                    String ext_info = str_split[3].split("&")[4];
                    noti_id = dbm.addPushData(str_split[3].split("&")[2], str_split[3].split("&")[3], str_split[3].split("&")[1], "1", type, send_pic_data, str_split[0] + "&" + str_split[1] + "&" + ext_info);
                } else {
                    noti_id = dbm.addPushData(str_split[3].split("&")[2], str_split[3].split("&")[3], str_split[3].split("&")[1], "1", type, send_pic_data, str_split[0] + "&" + str_split[1]);
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The default image is re-encoded as JPEG at full quality so a picture file exists
                // for this alarm, named file name plus row id, e.g. "snap" and row 12 give
                // "snap12.jpg".
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] photo = baos.toByteArray();

                // The file is written only when the device-id folder and name resolve inside the
                // alarm folder.
                if (isInAlarmDir(str_split[3].split("&")[2], send_pic_data +"" + noti_id + ".jpg")) {
                    IOUtils.byte2File(FileOperation.createFileByDir(MediaManager.getRootPath(this) + "/rasa/alarm/" + str_split[3].split("&")[2], send_pic_data +"" + noti_id + ".jpg"), photo);
                }

                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    String CHANNEL_ID = CHANNEL_ID_NORMAL;
                    String CHANNEL_NAME = "rasa";
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);

                    notification = new NotificationCompat.Builder(getApplicationContext())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setChannelId(CHANNEL_ID)
                            .setContentTitle(title)
                            .setContentText(text)
                            .setAutoCancel(true)
                            .setLargeIcon(bitmap)
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                            .build();
                } else {
                    notification = new NotificationCompat
                            .Builder(this)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(title)
                            .setContentText(text)
                            .setAutoCancel(true)
                            .setLargeIcon(bitmap)
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                            .build();
                }
            } else {
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    String CHANNEL_ID = CHANNEL_ID_NORMAL;
                    String CHANNEL_NAME = "rasa";
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);

                    notification = new NotificationCompat.Builder(getApplicationContext())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setChannelId(CHANNEL_ID)
                            .setContentTitle(title)
                            .setContentText(text)
                            .setAutoCancel(true)
                            .setLargeIcon(bitmap)
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                            .build();
                } else {
                    notification = new NotificationCompat
                            .Builder(this)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(title)
                            .setContentText(text)
                            .setAutoCancel(true)
                            .setLargeIcon(bitmap)
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                            .build();
                }
            }
        } else {
            // No picture URL: a plain text notification; its auto-cancel flag is set after the
            // branches.
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                String CHANNEL_ID = CHANNEL_ID_NORMAL;
                String CHANNEL_NAME = "rasa";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);

                notification = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setChannelId(CHANNEL_ID)
                        .setContentTitle(title)
                        .setContentText(text)
                        .build();
            } else {
                notification = new NotificationCompat
                        .Builder(getApplicationContext())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(text)
                        .build();
            }
        }

        // Tap target is chosen the same way as in sendNotification; device id and channel come
        // from fields 2 and 3 of the event string.
        Intent intent = new Intent();
        if(isExsitMianActivity(MainActivity.class)){
            intent.setClass(this, LiveOrBackActivity.class);
        }else {
            intent.setClass(this, SplashActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("noti_did", str_split[3].split("&")[2]);
        intent.putExtra("noti_channel", str_split[3].split("&")[3]);
        intent.putExtra("isNotify", true);
        // id doubles as the request code, so FLAG_UPDATE_CURRENT only updates an intent with the
        // same id instead of replacing earlier alarms' extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = pendingIntent;
        // Assigning flags overwrites whatever the builders set, leaving auto-cancel as the only
        // flag in every branch.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(id, notification);
    }

    /**
     * Downloads the picture, inserts the alarm row, saves the raw bytes under the alarm folder and
     * decodes them; returns null only when the download fails before the row is stored.
     */
    public Bitmap getbitmap(String imageUri, String[] str_split, String type, String send_pic_data) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        boolean stored = false;
        try {
            URL url = new URL(imageUri);
            connection = (HttpURLConnection) url
                    .openConnection();// 利用HttpURLConnection对象,我们可以从网络中获取网页数据.
            connection.setDoInput(true);
            connection.connect();
            inputStream = connection.getInputStream();// 得到网络返回的输入流
            // The whole response body is read into memory before anything is stored.
            byte[] temp = IOUtils.is2byte(inputStream);

            // The row is inserted only after a successful download, and its id becomes part of the
            // saved file name.
            DatabaseManager dbm = new DatabaseManager(this);
            long noti_id = 0;
            if (str_split[3].split("&").length >= 5) {
                String ext_info = str_split[3].split("&")[4];
                noti_id = dbm.addPushData(str_split[3].split("&")[2], str_split[3].split("&")[3], str_split[3].split("&")[1], "1", type, send_pic_data, str_split[0] + "&" + str_split[1] + "&" + ext_info);
            } else {
                noti_id = dbm.addPushData(str_split[3].split("&")[2], str_split[3].split("&")[3], str_split[3].split("&")[1], "1", type, send_pic_data, str_split[0] + "&" + str_split[1]);
            }
            // Marks that the row exists, so a later decode failure returns the default image and
            // sendNotifi does not insert a second row.
            stored = true;
            // The downloaded bytes are written unchanged, without decoding or re-encoding.
            if (isInAlarmDir(str_split[3].split("&")[2], send_pic_data +"" + noti_id + ".jpg")) {
                IOUtils.byte2File(FileOperation.createFileByDir(MediaManager.getRootPath(this) + "/rasa/alarm/" + str_split[3].split("&")[2], send_pic_data +"" + noti_id + ".jpg"), temp);
            }

            // decodeByteArray returns null for bytes that are not an image, which leads to the
            // default image below.
            Bitmap bitmap2 = BitmapFactory.decodeByteArray(temp, 0, temp.length);

            bitmap = bitmap2;
            inputStream.close();
        } catch (OutOfMemoryError e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Row stored but no usable image: the default image lets sendNotifi skip its own insert.
        if (bitmap == null && stored) {
            bitmap = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.pictures_no);// 得到缺省图
        }
        return bitmap;
    }

    /**
     * Resolves the alarm base folder, the device folder and the file to canonical paths so that
     * "..", "." and links are taken into account before comparing.
     */
    private boolean isInAlarmDir(String dirName, String fileName) {
        try {
            String basePath = new File(MediaManager.getRootPath(this) + "/rasa/alarm").getCanonicalPath();
            String dirPath = new File(MediaManager.getRootPath(this) + "/rasa/alarm/" + dirName).getCanonicalPath();
            String filePath = new File(MediaManager.getRootPath(this) + "/rasa/alarm/" + dirName, fileName).getCanonicalPath();
            // Example: dirName "../x" resolves beside the alarm folder, fails the prefix test and
            // returns false; any IOException also gives false.
            return (dirPath.equals(basePath) || dirPath.startsWith(basePath + File.separator))
                    && filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Cuts three parts out of the map's toString text: the payload up to the next comma, the body
     * up to the next comma or '}', and the SPS text up to its first '}'.
     */
    private String [] parseFcmPayloadContentAndSps(String jsonStr) {
        try {
            String jStrSps = "";
            // A missing "payload=" or a payload with no comma after it makes substring throw,
            // which returns the empty array.
            int keyWordStartIndex = jsonStr.indexOf("payload=");
            int keyWordStopIndex = jsonStr.indexOf(",", keyWordStartIndex);
            String payloadBase64 = jsonStr.substring(keyWordStartIndex+8, keyWordStopIndex);

            // The body must contain no comma, since the first comma after "body=" ends it.
            keyWordStartIndex = jsonStr.indexOf("body=");
            keyWordStopIndex = jsonStr.indexOf(",", keyWordStartIndex);
            if (keyWordStopIndex == -1){
                keyWordStopIndex = jsonStr.indexOf("}", keyWordStartIndex);
            }
            String jsonstring = jsonStr.substring(keyWordStartIndex+5, keyWordStopIndex);
            int i = jsonStr.indexOf("SPS=");
            if (i == -1){
                LogUtils.i(TAG, "no pic");
            }
            else{
                // The SPS value is cut at its first '}', which is then appended again so the JSON
                // object closes; a nested object would be cut at its inner brace.
                int Index = jsonStr.indexOf("}", i);
                jStrSps = jsonStr.substring(i+4, Index);
                jStrSps  += "}";
            }
            return new String[]{payloadBase64,jsonstring,jStrSps};
        } catch (Exception e) {
            // An empty array tells onMessageReceived that nothing could be parsed.
            return new String[]{};
        }
    }
}
