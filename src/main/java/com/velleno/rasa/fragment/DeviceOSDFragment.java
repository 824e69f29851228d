/*
 * Lets the user edit the on-screen display of a device's video: a name label and a time label,
 * shown as movable red text over a live stream, plus switches that enable each one. On start it
 * requests the current OSD settings through cmd902, shows a blocking dialog with a 10-second
 * timeout, and opens the video stream for the current channel. Replies arrive as broadcasts. The
 * receiver fills in the text and switches, and scales device coordinates to pixel bounds inside
 * the content layout; the handler then applies those bounds. Apply scales the positions back and
 * sends a PUT with an XML body, a channel change from the activity reloads OSD and restarts the
 * stream, and onDestroy stops the timer, stream and receiver.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.OSD;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;
import com.velleno.rasa.view.MoveTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceOSDFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DeviceConfigActivity.OnSaveIVClickListener2 {

    public static boolean onFocus = false;

    private Activity mActivity;
    private EditText etName;
    private Button btnApply;

    private Switch sbTime, sbName;
    private OSD mOsd;
    private DeviceInfo dev;
    private Dialog exitDialog;

    private SharedPreferences session;

    /**
     * Device OSD coordinates run 0..703 on X and 0..575 on Y.
     */
    private static final int X_MAX = 703;
    private static final int Y_MAX = 575;

    private MoveTextView osdName;
    private MoveTextView osdTime;

    private Timer freshTimer; //时间和标题刷新
    private long startMills = 0;


    private Monitor mMonitor;
    private int position;
    /**
     * One-based channel number as a string, used in request paths such as /Pictures/2/OSD;
     * startPlay subtracts one to get the zero-based stream channel.
     */
    private String curChannel = "1";

    /**
     * Fixed channel-1 request sent at start; it is also passed as the tag argument of cmd902, both
     * here and when a channel change reloads OSD.
     */
    private static final String GET_OSD = "GET /Pictures/1/OSD";
    /**
     * Substring looked for in the reply's XML info to recognise an OSD settings reply.
     */
    private static final String GET_OSD_XML = "OSD";
    private static final String PUT_OSD = "PUT /Pictures/1/OSD";
    /**
     * Path suffix used both to build per-channel requests and to match ResponseStatus replies
     * whose requestURL names an OSD path.
     */
    private static final String PUT_OSD_XML = "/OSD";
    /**
     * Message codes for the handler: TIME_OUT comes from exitRuna, and UPDATE_OSD comes from the
     * timer, the text watcher and the OSD reply.
     */
    private static final int TIME_OUT = 0;
    private static final int SET_INFO_PREPARE = 1;
    private static final int UPDATE_OSD = 2;
    private RelativeLayout layoutContent;

    /**
     * Created at field initialisation, so it is bound to the looper of the thread that constructs
     * the fragment; the timer thread routes its layout updates through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:

                    ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    // Apart from the toast the request is simply dropped; nothing is retried.
                    exitDialog.dismiss();
                    break;
                case UPDATE_OSD:
                    // Pushes the left, right, top and bottom values stored on each label into its
                    // layout.
                    osdName.updateLayout(osdName.l, osdName.r, osdName.t, osdName.b);
                    osdTime.updateLayout(osdTime.l, osdTime.r, osdTime.t, osdTime.b);
                    break;
            }
        }
    };
    /**
     * Handles device replies; it is registered in regFilter for exactly the four actions mapped
     * below and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            String action = intent.getAction();
            int actionid;
            // Action strings are first mapped to small ids so that one switch can handle each
            // kind; any other action gets -1 and is ignored.
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    actionid = 0;
                    break;
                case "com.welteren.gcd10000.RET_OPENSTREAM":
                    actionid = 1;
                    break;
                case "com.welteren.gcd10000.RET_CLOSESTREAM":
                    actionid = 2;
                    break;
                case "com.welteren.gcd10000.RET_GET_DEVICETIME":
                    actionid = 3;
                    break;
                default:
                    actionid = -1;
            }
            switch (actionid) {
                case 0:
                    String http = intent.getStringExtra("http");
                    String tag = intent.getStringExtra("tag");
                    String did = intent.getStringExtra("deviceId");
                    // Replies that carry another device id, or none, are ignored.
                    if (did != null && did.equals(dev.getDid())) {
                        // When checkInvalid rejects the HTTP reply, the feature is treated as
                        // unsupported and the whole activity is closed.
                        if (!HttpUtils.checkInvalid(http)) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                            return;
                        }
                        String xml = HttpUtils.getResponseXML(http);
                        String httpXmlInfo = HttpUtils.getHttpXmlInfo(xml);

                        // Null info returns without dismissing, so the dialog stays up until
                        // exitRuna times it out.
                        if (httpXmlInfo == null) {
                            return;
                        } else if (httpXmlInfo.contains(GET_OSD_XML)) {
                            //获取设备的最新时间
                            DevicesManage.getInstance().getDeviceSysTime(dev.getDid());
                            // The device time request sent just before parsing matters because its
                            // reply (case 3) is what dismisses the dialog and sets the time label.
                            // After a successful OSD read, the dialog therefore stays up until
                            // that reply arrives or the timeout fires.
                            mOsd = XmlUtils.parseOSD(xml);
                            if (mOsd != null) {
                                etName.setText(mOsd.displayName.name + "");
                                osdName.setText(mOsd.displayName.name + "");

                                // Only the exact string "true" turns a switch on; anything else,
                                // including null, leaves it off.
                                if ("true".equals(mOsd.displayName.enable)) {
                                    sbName.setChecked(true);
                                } else {
                                    sbName.setChecked(false);
                                }


                                if ("true".equals(mOsd.displayTime.enable)) {
                                    sbTime.setChecked(true);
                                } else {
                                    sbTime.setChecked(false);
                                }

                                int namePosX = mOsd.displayName.posX;
                                int namePosY = mOsd.displayName.posY;
                                int timePosX = mOsd.displayTime.posX;
                                int timePosY = mOsd.displayTime.posY;
                                // Device coordinates are scaled into the label's free travel,
                                // which is the layout width or height minus the label's own size,
                                // so the label stays inside the layout. Example: posX 352 with
                                // rightLimit 1080 and width 200 gives 352/703 × 880 ≈ 440.6,
                                // truncated to l = 440, so r = 640. The limits come from the
                                // global layout listener in initData.
                                osdName.l = (int) (namePosX / (X_MAX * 1.0f)
                                        * (osdName.rightLimit - osdName.getMeasuredWidth()));
                                osdName.r = osdName.l + osdName.getMeasuredWidth();
                                osdName.t = (int) (namePosY / (Y_MAX * 1.0f)
                                        * (osdName.buttomLimit - osdName.getMeasuredHeight()));
                                osdName.b = osdName.t + osdName.getMeasuredHeight();

                                // Same scaling for the time label, using its own measured size.
                                osdTime.l = (int) (timePosX / (X_MAX * 1.0f)
                                        * (osdTime.rightLimit - osdTime.getMeasuredWidth()));
                                osdTime.r = osdTime.l + osdTime.getMeasuredWidth();
                                osdTime.t = (int) (timePosY / (Y_MAX * 1.0f)
                                        * (osdTime.buttomLimit - osdTime.getMeasuredHeight()));
                                osdTime.b = osdTime.t + osdTime.getMeasuredHeight();

                                // The computed bounds only take effect when the handler calls
                                // updateLayout.
                                handler.sendEmptyMessage(UPDATE_OSD);

                            }
                        } else if (httpXmlInfo.contains("ResponseStatus")) {
                            // Only status replies for an OSD path dismiss the dialog here; other
                            // status replies are ignored.
                            RESPONSESTATUS response = XmlUtils.parseResponse(xml);
                            String strResult = response.statusCode;
                            if (response.requestURL.contains(PUT_OSD_XML)) {
                                exitDialog.dismiss();
                                // Status code "0" means success; any other code, including null,
                                // is reported as a failure.
                                if ("0".equals(strResult)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                }
                            }
                        }
                    }
                    break;
                case 1:
                    LogUtils.e("OSD", "open stream");
                    break;
                case 2:
                    LogUtils.e("OSD", "close stream");
                    break;
                case 3:
                    exitDialog.dismiss();
                    // The dialog is dismissed whatever the result, but the time is only shown when
                    // result is "ok".
                    GregorianCalendar time1 = (GregorianCalendar) intent.getSerializableExtra("time");
                    String res = intent.getStringExtra("result");
                    if ("ok".equals(res)) {
                        int year = time1.get(Calendar.YEAR);
                        // Calendar months are zero-based, hence the plus one.
                        int month = time1.get(Calendar.MONTH) + 1;
                        int day = time1.get(Calendar.DAY_OF_MONTH);
                        int hour = time1.get(Calendar.HOUR_OF_DAY);
                        int minute = time1.get(Calendar.MINUTE);
                        int second = time1.get(Calendar.SECOND);

                        // Only the seconds get a leading zero: second 7 is shown as ":07", while
                        // month, day, hour and minute are printed unpadded.
                        if (String.valueOf(second).length() == 1) {
                            osdTime.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + 0 + second);
                        } else {
                            osdTime.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Timeout check posted 10 seconds after each request; it acts only if the dialog is still
     * showing, meaning no reply has closed it.
     */
    private Runnable exitRuna = new Runnable() {
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dev_osd, container, false);

        etName = (EditText) root.findViewById(R.id.frag_dev_osd_name);
        btnApply = (Button) root.findViewById(R.id.frag_dev_osd_apply);
        sbName = (Switch) root.findViewById(R.id.frag_dev_osd_name_enable);
        sbTime = (Switch) root.findViewById(R.id.frag_dev_osd_time_enable);
        osdName = (MoveTextView) root.findViewById(R.id.osd_move_tv);
        osdTime = (MoveTextView) root.findViewById(R.id.osd_move_tv2);
        osdName.setTextColor(Color.RED);

        osdTime.setTextColor(Color.RED);
        // The phone's current time is shown until the device time reply replaces it.
        osdTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        layoutContent = (RelativeLayout) root.findViewById(R.id.osd_content);
        mMonitor = (Monitor) root.findViewById(R.id.osd_monitor);

        return root;
    }

    @Override
    protected void initData() {
        // mActivity must be set first, because regFilter, the preferences and the dialog all use
        // it.
        mActivity = getActivity();
        btnApply.setOnClickListener(this);
        sbName.setOnCheckedChangeListener(this);
        sbTime.setOnCheckedChangeListener(this);
        session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // commit writes the flag synchronously before the code continues.
        session.edit().putBoolean("set_reconn", true).commit();
        regFilter();

        // dev is chosen by position, so setPosition must be called before this runs; the default
        // is 0.
        dev = FList.getInstance().get(position);
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_OSD, GET_OSD);
        // The dialog is built once and reused for every later request. The user cannot cancel it,
        // so only a reply or exitRuna closes it.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        handler.postDelayed(exitRuna, 10000);
        // Layout size is only known after the first layout pass, so the drag limits are read then,
        // and the listener removes itself so it runs once. The OSD reply scales positions using
        // these limits.
        layoutContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // remove call back
                layoutContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                osdName.buttomLimit = layoutContent.getMeasuredHeight();
                osdName.rightLimit = layoutContent.getMeasuredWidth();
                osdTime.buttomLimit = layoutContent.getMeasuredHeight();
                osdTime.rightLimit = layoutContent.getMeasuredWidth();
            }
        });

        // The monitor needs the device id before startPlay, which returns early when the id is
        // empty.
        mMonitor.setDID(dev.getDid());
        startPlay(mMonitor);
        // Typing updates the name label live, and after each edit an UPDATE_OSD reapplies its
        // bounds.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                osdName.setText(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                handler.sendEmptyMessage(UPDATE_OSD);

            }
        });

        // After 5 seconds, MoveTextTask runs every 300 ms on the timer's own thread.
        freshTimer = new Timer();
        freshTimer.schedule(new MoveTextTask(), 5000, 300);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_dev_osd_apply:
                // Checks run in order: empty name, then a length over 20 units, then checkValue
                // sends the request.
                String name = etName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(mActivity, getString(R.string.osd_name_is_empty));
                    break;
                }
                if (isOSDLengthMax(name, 20)) {
                    ToastUtil.showToast(mActivity, getString(R.string.osd_name_too_long));
                    break;
                }
                checkValue();
                break;
            default:
                break;
        }
    }

    /**
     * Counts characters below 128 as one unit and all others as two, stopping as soon as the total
     * passes max. Example with max 20: ten non-ASCII characters give 20 and return false, while
     * eleven give 22 and return true. An empty or null name also returns true.
     */
    public static boolean isOSDLengthMax(String name, int max) {
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        // non-ASCII characters count as two
        int length = 0;
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) < 128) {
                length += 1;
            } else {
                length += 2;
            }

            if (length > max) {
                return true;
            }
        }
        return false;
    }

    /**
     * channelIndex is zero-based, while curChannel is one-based. Index 1 selects "2".
     * Reselecting the current channel does nothing.
     */
    @Override
    public void callback(int channelIndex) {
        // Stops the current stream before switching. It then reloads that channel's OSD, for
        // example with "GET /Pictures/2/OSD", shows the dialog with a fresh timeout, and starts
        // the new stream.
        if (!curChannel.equals((channelIndex + 1) + "")) {
            closeSingleVideo(mMonitor, dev.getChannelSize(), dev.isOpenMask());
            curChannel = (channelIndex + 1) + "";
            String xml = "GET /Pictures/" + curChannel + PUT_OSD_XML;
            DevicesManage.getInstance().cmd902(dev.getDid(), xml, GET_OSD);
            exitDialog.show();
            // Removing the callback first keeps a single pending timeout, so an earlier request's
            // 10 seconds cannot close this dialog early.
            handler.removeCallbacks(exitRuna);
            handler.postDelayed(exitRuna, 10000);
            startPlay(mMonitor);
        }
    }

    private void regFilter() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mFilter.addAction("com.welteren.gcd10000.RET_OPENSTREAM");
        mFilter.addAction("com.welteren.gcd10000.RET_CLOSESTREAM");
        mFilter.addAction("com.welteren.gcd10000.RET_GET_DEVICETIME");
        mActivity.registerReceiver(receiver, mFilter);
    }

    public void setPosition(int pos) {
        position = pos;
    }

    /**
     * Fills a fixed OSD XML template using positional format specifiers. %1$s to %4$s are the
     * name's enable flag, X, Y and text, and %5$s to %7$s are the time's flag, X and Y. Each value
     * passes through HttpUtils.defaultValue first, and the text is inserted as given, so callers
     * escape it.
     */
    private String requestXmlString(String switchOSDName, int osdNameX, int osdNameY,
                                     String osdNameText, String switchTime, int osdTimeX, int osdTimeY) {
        String strFormat = "<OSD Version=\"1.0\">\n" +
                "<DisplayName Version=\"1.0\">\n" +
                "   <Enable>" + "%1$s" + "</Enable>\n" +
                "   <PosX>" + "%2$d" + "</PosX>\n" +
                "   <PosY>" + "%3$d" + "</PosY>\n" +
                "   <Name>" + "%4$s" + "</Name>\n" +
                "</DisplayName>\n" +
                "<DisplayTime Version=\"1.0\">\n" +
                "   <Enable>" + "%5$s" + "</Enable>\n" +
                "   <PosX>" + "%6$d" + "</PosX>\n" +
                "   <PosY>" + "%7$d" + "</PosY>\n" +
                "   </DisplayTime>\n" +
                "   </OSD>\n";
        String result = String.format(strFormat,
                HttpUtils.defaultValue(switchOSDName), HttpUtils.defaultValue(osdNameX), HttpUtils.defaultValue(osdNameY), HttpUtils.defaultValue(osdNameText),
                HttpUtils.defaultValue(switchTime), HttpUtils.defaultValue(osdTimeX), HttpUtils.defaultValue(osdTimeY)
        );
        return result;
    }

    private void checkValue() {
        // Nothing is sent until an OSD reply has been parsed.
        if (mOsd == null) {
            return;
        }
        String switchOSDName = sbName.isChecked() ? "true" : "false";
        String switchTime = sbTime.isChecked() ? "true" : "false";
        // Reverses the receiver's scaling: the pixel offset divided by the free travel, times the
        // device maximum, then truncated. Example: l 440 over a travel of 880, times 703, gives
        // 351.5, which is sent as 351.
        int osdNameX = (int) (osdName.l * 1.0f / (osdName.rightLimit - osdName.getMeasuredWidth()) * X_MAX);
        int osdNameY = (int) (osdName.t * 1.0f / (osdName.buttomLimit - osdName.getMeasuredHeight()) * Y_MAX);
        int osdTimeX = (int) (osdTime.l * 1.0f / (osdTime.rightLimit - osdTime.getMeasuredWidth()) * X_MAX);
        int osdTimeY = (int) (osdTime.t * 1.0f / (osdTime.buttomLimit - osdTime.getMeasuredHeight()) * Y_MAX);
        // The request line is followed by a blank CRLF line and then the body. htmlEncode escapes
        // characters such as < and & in the name, so they do not break the XML markup.
        String xml = "PUT /Pictures/" + curChannel + "/OSD\r\n\r\n" + requestXmlString(switchOSDName, osdNameX, osdNameY, TextUtils.htmlEncode(etName.getText().toString()), switchTime, osdTimeX, osdTimeY);
        DevicesManage.getInstance().cmd902(dev.getDid(), xml, PUT_OSD);
        exitDialog.show();
        handler.removeCallbacks(exitRuna);
        handler.postDelayed(exitRuna, 10000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending timeout work is removed first so that no toast or dismiss runs after teardown.
        handler.removeCallbacks(exitRuna);
        handler.removeMessages(TIME_OUT);
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (freshTimer != null) {
            freshTimer.cancel();
        }
        // The stream is stopped using dev, which initData set.
        closeSingleVideo(mMonitor, dev.getChannelSize(), dev.isOpenMask());
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }

    }

    /**
     * Converts curChannel to the zero-based channel, registers the monitor as the AV listener for
     * it, then opens the stream at quality 5 off the main thread. Example: curChannel "2" opens
     * channel 1.
     */
    private void startPlay(Monitor monitor) {
        if (TextUtils.isEmpty(monitor.getDID())) {
            return;
        }
        String videoDid = monitor.getDID();
        int channels = Integer.parseInt(curChannel);
        channels -= 1;
        if (monitor != null) {
            monitor.setDID(videoDid);
            monitor.setMchannel(channels);
            DevicesManage.getInstance().regAVListener(videoDid, channels, monitor);
            openVideoStream(videoDid, String.valueOf(channels), 5);
        }

    }

    private void openVideoStream(String did, String channels, int quality) {
        // Each call starts a new thread that only issues the open request.
        new Thread(new StartVideo(did, channels, String.valueOf(quality))).start();
    }

    public final class StartVideo implements Runnable {
        private String did;
        private String channel;
        private String quality;

        public StartVideo(String did, String channel, String quality) {
            this.did = did;
            this.channel = channel;
            this.quality = quality;
        }

        @Override
        public void run() {
            DevicesManage.getInstance().openVideoStream(did, channel, quality, null);
        }
    }

    /**
     * Unregisters the monitor, then closes its channel. With more than one channel and isOpenMask
     * true, the channel is sent as a mask string instead of a number. Afterwards the monitor's
     * frame size and frame data are reset.
     */
    private void closeSingleVideo(Monitor monitor, int channelCount, boolean isOpenMask) {
        if (monitor == null || TextUtils.isEmpty(monitor.getDID())) {
            return;
        }
        String did = monitor.getDID();
        int channel = monitor.getMchannel();
        String strChannel = channel + "";
        DevicesManage.getInstance().unregAVListener(did, channel, monitor);
        if (channelCount > 1 && isOpenMask) {
            List<Integer> channelList = new ArrayList<Integer>();
            channelList.add(channel);
            strChannel = getChannel(channelList, channelCount);
        }
        DevicesManage.getInstance().closeVideoStream(did, strChannel);
        monitor.m_height = 0;
        monitor.m_width = 0;
        monitor.m_yuvDatas = null;
    }

    /**
     * Builds "mask" followed by one digit per channel, with 1 for channels in the list. Example:
     * channel 2 of 4 gives "mask0010".
     */
    private String getChannel(List<Integer> channelList, int channelCount) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("mask");
        for (int i = 0; i < channelCount; i++) {
            if (channelList.contains(i)) {
                buffer.append("1");
            } else {
                buffer.append("0");
            }
        }
        return buffer.toString();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Runs on the Timer thread, so it only posts UPDATE_OSD to the handler. An update is posted
     * when at least 300 ms have passed since the previous run; because startMills starts at 0, the
     * first run always posts.
     */
    class MoveTextTask extends TimerTask {

        @Override
        public void run() {

            if (System.currentTimeMillis() - startMills >= 300) {
                handler.sendEmptyMessage(UPDATE_OSD);
            }
            startMills = System.currentTimeMillis();
        }
    }

}
