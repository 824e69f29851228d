/*
 * Runs a device firmware upgrade over a command channel and reports each stage in one replaceable
 * notification. A start intent supplies did, passport and step. Step "one" polls the download
 * status every 2 s; step "two" polls the upgrade result every 3 s after a 15 s delay. Queries go
 * out through DevicesManage.cmd902 and replies come back as GET_SET_CONFIG_BY_HTTP broadcasts,
 * which the receiver registered in onCreate routes by XML content. A download status of "2" stops
 * status polling and sends the start-upgrade PUT; a "0" reply to that PUT starts result polling,
 * and the first result reply stops it.
 */
package com.torbemex.ppcs_api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.model.xmlconfig.UPDATE_RESULT;
import com.velleno.rasa.model.xmlconfig.UPDATE_STATUS;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;

import java.util.Timer;
import java.util.TimerTask;

public class Update_Service extends Service {
    private static final String TAG = "Update_Service";

    /**
     * Set only from the start intent. The timer tasks use it as the command target, and the
     * receiver drops replies from any other device id.
     */
    private String did;
    private String passport;
    private String step;

    /**
     * Each request-line prefix also serves, with "Update_Service" appended, as the tag passed as
     * the third cmd902 argument.
     */
    private static final String GET_DOWNSTATE = "GET /System/CloudUpgradeDownloadStatus?Passport=";
    /**
     * This text also occurs inside "UpgradeStatus" and "ResponseStatus", which is why the receiver
     * tests for those two first and for this one last.
     */
    private static final String GET_DOWNSTATE_XML = "Status";
    private static final String PUT_UPGRADE = "PUT /System/CloudUpgradeStartUpgrade";
    private static final String PUT_UPGRADE_XML = "/System/CloudUpgradeStartUpgrade";
    private static final String GET_RESULT = "GET /System/CloudUpgradeResult?Passport=";
    private static final String GET_RESULT_XML = "UpgradeStatus";

    public void onCreate() {
        super.onCreate();
        regFilter();
    }

    /**
     * The base implementation calls onStart, where the extras are read and the timers are set up.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent keeps the did, passport and step from the previous start.
        if(intent!=null){
            did = intent.getStringExtra("did");
            passport = intent.getStringExtra("passport");
            step = intent.getStringExtra("step");
        }
        if("one".equals(step)) {
            // Cancelling any earlier poller first stops a repeated step "one" start from running
            // two status timers at once.
            if(statusTimer!=null){ statusTimer.cancel(); }
            statusTimer = new Timer();
            statusTimer.schedule(new StatusTimerTask(), 2000, 2000);
        }else if("two".equals(step)){
            resultTimer = new Timer();
            // The first result query goes out after 15 s, then one follows every 3 s.
            resultTimer.schedule(new ResultTask(), 15000, 3000);
            sendNotification(getString(R.string.dev_cloud_upgrade_set), "");
        }
    }

    private Timer statusTimer;
    class StatusTimerTask extends TimerTask {
        public void run() {
            // For example, passport "abc" sends "GET
            // /System/CloudUpgradeDownloadStatus?Passport=abc HTTP/1.1".
            String msg = GET_DOWNSTATE + passport;
            DevicesManage.getInstance().cmd902(did, msg + " HTTP/1.1", GET_DOWNSTATE + "Update_Service");
        }
    }

    private Timer resultTimer;
    class ResultTask extends TimerTask {
        public void run() {
            String msg = GET_RESULT + passport;
            DevicesManage.getInstance().cmd902(did, msg + " HTTP/1.1", GET_RESULT + "Update_Service");
        }
    }

    private void regFilter(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this app or by the system.
        // regFilter pairs with the unregisterReceiver call in onDestroy.
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":{
                    String httpXml = intent.getStringExtra("http");
                    String tag = intent.getStringExtra("tag");
                    String dstid = intent.getStringExtra("deviceId");
                    // Putting dstid first lets a missing deviceId extra drop the reply instead of
                    // calling equals on null.
                    if (dstid != null && dstid.equals(did)) {
                        if (!HttpUtils.checkInvalid(httpXml)) {
                            return;
                        }
                        String responseXML = HttpUtils.getResponseXML(httpXml);
                        String httpXmlInfo = HttpUtils.getHttpXmlInfo(responseXML);
                        if (httpXmlInfo == null) {
                            return;
                        }
                        if (httpXmlInfo.contains("ResponseStatus")) {
                            RESPONSESTATUS response = XmlUtils.parseResponse(responseXML);
                            // The echoed request URL tells the reply to the start-upgrade PUT
                            // apart from the replies to the status GET queries.
                            if(response.requestURL.contains(PUT_UPGRADE_XML)){
                                if("0".equals(response.statusCode)){
                                    ToastUtil.showToast(Update_Service.this, getString(R.string.dev_cloud_upgrade_set));
                                    resultTimer = new Timer();
                                    // This path waits 30 s before the first result query, then
                                    // queries every 3 s, the same period as step "two".
                                    resultTimer.schedule(new ResultTask(), 30000, 3000);
                                    sendNotification(getString(R.string.dev_cloud_upgrade_set), "");
                                }else {
                                    sendNotification(getString(R.string.modify_fail), "");
                                    // All notifications share id 1111, so for code 18034 the
                                    // version-error notice replaces the modify_fail one posted
                                    // just before it.
                                    if(response.statusCode.equals("18034")){
                                        ToastUtil.showToast(Update_Service.this, getString(R.string.dev_cloud_version_error));
                                        sendNotification(getString(R.string.dev_cloud_version_error), "");
                                    }
                                }
                            }else {
                                // For replies to the other requests, codes 18015 and 18013 and any
                                // other code starting with "180" each show a message and stop
                                // status polling. Codes outside these leave polling running.
                                if(response.statusCode.equals("18015")){
                                    ToastUtil.showToast(Update_Service.this, getString(R.string.dev_cloud_net_error));
                                    sendNotification(getString(R.string.dev_cloud_net_error), "");
                                    if(statusTimer!=null){ statusTimer.cancel(); }
                                }else if(response.statusCode.equals("18013")){
                                    ToastUtil.showToast(Update_Service.this, getString(R.string.dev_cloud_conflict));
                                    sendNotification(getString(R.string.dev_cloud_conflict), "");
                                    if(statusTimer!=null){ statusTimer.cancel(); }
                                }else if(response.statusCode.startsWith("180")){
                                    Toast.makeText(Update_Service.this, String.format(getString(R.string.dev_cloud_tip_exception), response.statusCode), Toast.LENGTH_LONG).show();
                                    sendNotification(String.format(getString(R.string.dev_cloud_tip_exception), response.statusCode), "");
                                    if(statusTimer!=null){ statusTimer.cancel(); }
                                }
                            }
                        } else if(httpXmlInfo.contains(GET_RESULT_XML)){
                            // The first result reply of any outcome stops result polling. Success
                            // is reported only for HTTP 200 with a parsed result whose Status is
                            // "0".
                            resultTimer.cancel();
                            UPDATE_RESULT result = XmlUtils.parseUpdateResult(responseXML);
                            int responseCode = HttpUtils.getResponseCode(httpXml);
                            if(200 == responseCode && result != null){
                                if("0".equals(result.Status)){
                                    ToastUtil.showToast(Update_Service.this, getString(R.string.dev_cloud_upgrad_suc));
                                    sendNotification(getString(R.string.dev_cloud_upgrad_suc), "  " + result.FirmwareName);
                                }
                            }
                        } else if (httpXmlInfo.contains(GET_DOWNSTATE_XML)) {
                            UPDATE_STATUS status = XmlUtils.parseUpdateStatus(responseXML);
                            // Status "1" reports progress and "0" does nothing. "2" moves on to
                            // the upgrade step, "3" reports a download failure, and any other
                            // value is ignored.
                            if(status.Status.equals("1")) {
                                String total = status.TotalSize;
                                String sent = status.SentSize;
                                // Gives a percentage rounded to one decimal. For example, sent 1
                                // and total 3 give 0.3333, then 33.333, then round(333.33) = 333,
                                // which becomes 33.3.
                                float t = (Integer.parseInt(sent) * 1.0f) / (Integer.parseInt(total));
                                t *= 100;
                                t = (Math.round(t * 10.0f) * 1.0f) / 10;
                                sendNotification(getString(R.string.dev_cloud_downing), "" + t);
                            }else if(!status.Status.equals("0")){
                                if(status.Status.equals("2")){
                                    sendNotification(getString(R.string.dev_cloud_download), "");
                                    statusTimer.cancel();
                                    String strXml = getUpdateStartXml(passport);
                                    // The PUT message is the request line, a blank line written as
                                    // two CRLFs, then the Action XML body carrying the passport.
                                    String msg = PUT_UPGRADE + "\r\n\r\n";
                                    msg += strXml;
                                    // dstid equals did here, as the check above already required.
                                    DevicesManage.getInstance().cmd902(dstid, msg, PUT_UPGRADE + "Update_Service");
                                }else if(status.Status.equals("3")){
                                    ToastUtil.showToast(Update_Service.this, getString(R.string.dev_cloud_download_fail));
                                    sendNotification(getString(R.string.dev_cloud_download_fail), getString(R.string.dev_cloud_tip_exception_2));
                                    statusTimer.cancel();
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    };

    public void onDestroy() {
        super.onDestroy();
        // Stopping both timers keeps cmd902 from being called once the service is gone.
        if(statusTimer!=null){ statusTimer.cancel(); }
        if(resultTimer!=null){ resultTimer.cancel(); }
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
    }

    private String getUpdateStartXml(String passport){
        String str = "<Action>\n"
                + "<Passport>%1$s</Passport>\n"
                + "</Action>\n";
        // %1$s is replaced by the passport. For example, "abc" yields
        // "<Action>\n<Passport>abc</Passport>\n</Action>\n".
        return String.format(str, passport);
    }

    /**
     * Each call posts under the same id, 1111, so every status update replaces the previous one.
     * Tapping it opens MainActivity with CLEAR_TOP and SINGLE_TOP, which reuses an existing
     * instance at the top of the task.
     */
    private void sendNotification(String name, String text) {
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The immutability flag must be given when targeting API 31 or later, and nothing here
        // needs to change the intent afterwards.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 on, a notification needs a channel. Creating channel "test" again on
            // each call leaves an existing channel in place.
            NotificationChannel channel = new NotificationChannel("test", "rasa", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(name)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setChannelId("test")
                    .setSound(null)
                    .setContentIntent(pendingIntent);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(name)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setSound(null)
                    .setContentIntent(pendingIntent);
        }

        Notification notification = notificationBuilder.build();
        notificationManager.notify(1111, notification);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
