/*
 * Lets the user pick a device's audio alarm type or its alarm delay, and record and upload a
 * custom alarm sound. On start it reads the mode, current value, device id, ALARM_AUDIO object and
 * audio format from the launching intent, then sends a capability request through
 * DevicesManage.cmd902. Replies arrive as broadcasts on receiver, which fills the type spinner or
 * reports the result of a save. Press-and-hold on the record image records through MediaRecorder
 * for "amr" or AudioRecorderManager otherwise, while a Timer feeds one-second ticks to mHandler. A
 * waiting dialog covers each request and is cleared either by a reply or by a 10-second timeout
 * runnable. Leaving returns the chosen value through setResult.
 */
package com.velleno.rasa.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.rasa.R;
import com.velleno.rasa.model.xmlconfig.ALARM_AUDIO;
import com.velleno.rasa.model.xmlconfig.DEV_CAP;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.AudioPlayUtil;
import com.velleno.rasa.utils.AudioPlayer;
import com.velleno.rasa.utils.AudioRecorderManager;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.MediaManager;
import com.velleno.rasa.utils.PermissionUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;
import com.velleno.rasa.view.widget.RecordAudioView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for one setting of one device, chosen by the "type" extra: alarm sound type with optional
 * custom recording, or alarm delay in seconds.
 */
public class AlarmAudioSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These strings are the keys stored in audioArray and returned as "type_value";
     * initAudioSpList adds one per capability flag the device reports as "true".
     */
    public final static String AUDIO_CUSTOM = "custom";
    public final static String AUDIO_ALARM = "alarm";
    public final static String AUDIO_DOG = "dog";
    public final static String AUDIO_WARN = "warning area";
    public final static String AUDIO_MONITOR = "monitoring area";
    public final static String AUDIO_DEEPWater = "Deep Water Warning";
    public final static String AUDIO_PRIVATE = "Private territory";
    public final static String AUDIO_DANGER = "danger zone";
    public final static String AUDIO_WELCOME = "welcome";
    public final static String AUDIO_VALUABLE = "Valuable objects";
    public final static String AUDIO_HIGH = "High Warning";
    public final static String AUDIO_PARKING = "Private Parking";

    private Spinner spAudioType;
    private LinearLayout layoutType, layoutDelay;
    private LinearLayout layoutDelay5, layoutDelay10, layoutDelay20, layoutDelay30;
    private LinearLayout layoutCustomAudio;
    private Button btnUpload,btnPlay;
    private ImageView ivLeft,ivRecord;
    private TextView tvTitle;
    private ImageView iv5, iv10, iv20, iv30;
    /**
     * Replaced by the intent extra in setContentView; only the exact value "type" selects the
     * sound-type mode, and every other value falls to the delay branch.
     */
    private String type = "type"; //type :audio alarm type , delay : audio delaytime
    /**
     * Holds the current choice: an AUDIO_* key in type mode, or one of "5", "10", "20", "30" in
     * delay mode.
     */
    private String type_value = "";
    private String did;
    /**
     * Picks the recording path: "amr" (any case) uses MediaRecorder and a temp file, any other
     * non-null value uses AudioRecorderManager, and null turns start and stop recording into
     * no-ops.
     */
    private String audio_format = "";
    private ALARM_AUDIO mAudio;
    /**
     * Handler message code for the request timeout; recording ticks use code 1.
     */
    private static final int TIME_OUT = 0;
    private RecordAudioView view;
    /**
     * Request lines passed to cmd902; PUT_CUSTOM_AUDIO also heads the text built by
     * getAudioHeader.
     */
    private static final String GET_DEVCAP = "GET /System/DeviceCap";
    private static final String PUT_AUDIO = "PUT /System/AudioAlarmConfig";
    private static final String PUT_CUSTOM_AUDIO = "PUT /System/DeviceCustomFunction";
    private static final String AUIDO_CUSTOM = "";

    /**
     * Non-cancelable waiting dialog shown while a request is pending; replies in receiver or the
     * TIME_OUT message dismiss it.
     */
    private Dialog defaultDialog;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_alarm_audio_set);
        type = getIntent().getStringExtra("type");
        type_value = getIntent().getStringExtra("type_value");
        did = getIntent().getStringExtra("did");
        mAudio = (ALARM_AUDIO) getIntent().getSerializableExtra("obj");
        audio_format = getIntent().getStringExtra("audio_format");
        // The answer comes back as a broadcast whose first XML tag contains "Device"; receiver
        // then calls initAudioSpList.
        DevicesManage.getInstance().cmd902(did, GET_DEVCAP, "");
        regFilter();
    }

    @Override
    public void setUpView() {
        spAudioType = findViewById(R.id.alarm_audio_type_sp);
        layoutType = findViewById(R.id.alarm_audio_set_type);
        layoutDelay = findViewById(R.id.alarm_audio_set_delay);

        layoutDelay5 = findViewById(R.id.alarm_delay_5);
        layoutDelay10 = findViewById(R.id.alarm_delay_10);
        layoutDelay20 = findViewById(R.id.alarm_delay_20);
        layoutDelay30 = findViewById(R.id.alarm_delay_30);

        layoutCustomAudio = findViewById(R.id.alarm_custom_control);
        btnUpload = findViewById(R.id.alarm_custom_send);

        ivLeft = findViewById(R.id.iv_left_back);
        ivLeft.setBackgroundResource(R.drawable.top_back_left_selector);
        tvTitle = findViewById(R.id.tv_top_title);

        btnPlay = findViewById(R.id.alarm_custom_listen);

        ivRecord = findViewById(R.id.alarm_audio_iv);

        view = (RecordAudioView) findViewById(R.id.alarm_audio_record_view);
        ivRecord.setOnTouchListener(new MyTouchListener());

        iv5 = findViewById(R.id.alarm_delay_5_iv);
        iv10 = findViewById(R.id.alarm_delay_10_iv);
        iv20 = findViewById(R.id.alarm_delay_20_iv);
        iv30 = findViewById(R.id.alarm_delay_30_iv);
        // Only one of the two layouts is made visible, so the delay rows and the type spinner
        // never show together.
        if ("type".equals(type)) {
            tvTitle.setText(getString(R.string.audio_type));
            layoutType.setVisibility(View.VISIBLE);
            // In type mode type_value is an AUDIO_* key, which matches none of the delay values,
            // so resetIvs leaves the check marks as they are.
            resetIvs(type_value);
            // The recording controls start visible when the current sound is already custom.
            if (AUDIO_CUSTOM.equals(type_value)) {
                layoutCustomAudio.setVisibility(View.VISIBLE);
            }
        } else {
            tvTitle.setText(getString(R.string.audio_time));
            layoutDelay.setVisibility(View.VISIBLE);
            resetIvs(type_value);
        }

        // The dialog is built once and reused for the capability request and for each upload.
        if (defaultDialog == null) {
            defaultDialog = new Dialog(AlarmAudioSetActivity.this, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }
        defaultDialog.show();
        // After 10000 ms the runnable sends TIME_OUT only if the dialog is still showing, so a
        // reply that arrived in time produces no timeout toast.
        mHandler.postDelayed(runnable,10000);

        spAudioType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Custom is always the first key added when present, so it can only occupy
                // position 0; any other selection hides the recording controls.
                if (position == 0 && AUDIO_CUSTOM.equalsIgnoreCase(audioArray.get(0))) {
                    layoutCustomAudio.setVisibility(View.VISIBLE);
                } else {
                    layoutCustomAudio.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void setUpListeners() {
        layoutDelay5.setOnClickListener(this);
        layoutDelay10.setOnClickListener(this);
        layoutDelay20.setOnClickListener(this);
        layoutDelay30.setOnClickListener(this);
        btnUpload.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
    }

    /**
     * Recording state: mRecorder and audioFile serve the "amr" path, audioManager the other path.
     */
    private MediaRecorder mRecorder;
    private File audioFile;
    private File fpath;
    private AudioRecorderManager audioManager;

    /**
     * Called on ACTION_DOWN; the matching stopRecordByMedia must use the same audio_format branch
     * to stop what was started here.
     */
    private void startRecordByMedia() {
        if (audio_format == null) {
            return;
        }
        // Each "amr" recording goes to a new temp file from getFilePath, so an earlier recording
        // is not overwritten.
        if (audio_format.equalsIgnoreCase("amr")) {
            getFilePath();
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioEncodingBitRate(8);
            mRecorder.setOutputFile(audioFile.getAbsolutePath());
            try {
                mRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecorder.start();
        } else {
            //录制audio
            final AudioRecorderManager manager = new AudioRecorderManager();
            audioManager = manager;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    manager.startCapture(AlarmAudioSetActivity.this);
                }
            }).start();
        }

    }

    /**
     * Uses "<root>/rasa/audio/" when external storage is mounted, otherwise the app cache
     * directory; createTempFile gives a unique name starting with "recording" and ending in
     * ".amr".
     */
    private void getFilePath() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            fpath = new File(
                    MediaManager.getRootPath(this) + "/rasa/audio/");
            fpath.mkdirs();// 创建文件夹
        } else {
            fpath = this.getCacheDir();
        }
        // If creating the file throws, audioFile keeps whatever value it had before.
        try {
            audioFile = File.createTempFile("recording", ".amr", fpath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * For "amr" the recorder is stopped only when its output file exists; release and null make
     * the next press build a fresh MediaRecorder.
     */
    private void stopRecordByMedia() {
        if (audio_format == null) {
            return;
        }
        if (audio_format.equalsIgnoreCase("amr")) {
            if (audioFile != null && audioFile.exists()) {
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            }
        } else {
            audioManager.stopCapture();
        }
    }

    /**
     * Builds the text part of the upload: request line, blank line, Main-Command and
     * Assist-Command of "1", Payload-Length as the byte count, then "Content:" and a blank line;
     * the raw bytes go separately in cmd902. A 12000-byte recording gives Payload-Length:"12000".
     */
    private String getAudioHeader(byte[] data) {
        StringBuilder builder = new StringBuilder(128);
        builder.append(PUT_CUSTOM_AUDIO).append("\r\n");
        builder.append("\r\n").append("Main-Command:\"1\"").append("\r\n");
        builder.append("Assist-Command:\"1\"").append("\r\n");
        builder.append("Payload-Length:\"" + data.length + "\"").append("\r\n");
        builder.append("Content:").append("\r\n\r\n");
        return builder.toString();
    }

    /**
     * Reads the whole file into memory in 1000-byte chunks; returns null when the file cannot be
     * opened or read.
     */
    private byte[] getBytesByFile(File file) {
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            byte[] returnData = bos.toByteArray();
            return returnData;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private byte[] g711Bytes = new byte[]{};
    private short[] pcmBytes = new short[]{};

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow reports the selection to the caller. In type mode a spinner position
            // of 2 with keys [custom, alarm, dog] returns "dog"; position -1 or a list not yet
            // filled falls back to the original type_value.
            case R.id.iv_left_back:
                Intent intent = new Intent();
                intent.putExtra("type", type);
                if ("type".equals(type)) {
                    int position = spAudioType.getSelectedItemPosition();
                    intent.putExtra("type_value", position >= 0 && position < audioArray.size() ? audioArray.get(position) : type_value);
                } else {
                    intent.putExtra("type_value", type_value);
                }
                setResult(RESULT_OK, intent);
                this.finish();
                break;
            // Delay rows only change local state: type_value and the check mark for the result,
            // and mAudio.Delay so the next upload's XML carries it.
            case R.id.alarm_delay_5:
                type_value = "5";
                resetIvs(type_value);
                mAudio.Delay = "5";
                break;
            case R.id.alarm_delay_10:
                type_value = "10";
                resetIvs(type_value);
                mAudio.Delay = "10";
                break;
            case R.id.alarm_delay_20:
                type_value = "20";
                resetIvs(type_value);
                mAudio.Delay = "20";
                break;
            case R.id.alarm_delay_30:
                type_value = "30";
                resetIvs(type_value);
                mAudio.Delay = "30";
                break;
            // "amr" playback ignores taps when nothing is recorded or sound is already playing,
            // and resets the player on completion so the next tap can play again.
            case R.id.alarm_custom_listen://播放收音
                if (audio_format.equalsIgnoreCase("amr")) {
                    if (audioFile == null) {
                        return;
                    }
                    if (AudioPlayUtil.isPlaying()) {
                        return;
                    }
                    AudioPlayUtil.playSound(AlarmAudioSetActivity.this, audioFile.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            AudioPlayUtil.reset();
                        }
                    });
                } else {
                    AudioPlayer audioPlayer = new AudioPlayer();
                    audioPlayer.PlayRecord(AlarmAudioSetActivity.this);
                }
                break;
            // Both branches send the alarm config XML first, then the header and bytes of the
            // recording; only the reply for "/System/AudioAlarmConfig" closes the dialog.
            case R.id.alarm_custom_send://上传自定义语音
                if (audio_format.equalsIgnoreCase("amr")) {
                    if (audioFile == null) {
                        return;
                    }
                    byte[] data = getBytesByFile(audioFile);
                    // 15 * 1024 = 15360 bytes is the upload limit; a larger recording only shows a
                    // toast and sends nothing.
                    if (data.length > 15 * 1024) {
                        ToastUtil.showToast(AlarmAudioSetActivity.this, getString(R.string.alarm_audio_too_large));
                    } else {
                        // Removing the pending timeout before posting again keeps a single
                        // 10-second timer running per request.
                        mHandler.removeCallbacks(runnable);
                        defaultDialog.show();
                        mHandler.postDelayed(runnable,10000);
                        DevicesManage.getInstance().cmd902(did,PUT_AUDIO+"\r\n\r\n"+PutXMLString.getAudioXML(mAudio),"");
                        DevicesManage.getInstance().cmd902(did, getAudioHeader(data), data);
                    }
                } else {
                    // The non-"amr" path uploads a fixed file under the storage root; when it is
                    // missing or empty nothing is sent and no message is shown.
                    File file = new File(MediaManager.getRootPath(AlarmAudioSetActivity.this) +"/rasa/reverseme.g711u");
                    byte[] data = getBytesByFile(file);
                    if (data == null || data.length == 0) {
                        return;
                    }
                    mHandler.removeCallbacks(runnable);
                    defaultDialog.show();
                    mHandler.postDelayed(runnable,10000);
                    DevicesManage.getInstance().cmd902(did,PUT_AUDIO+"\r\n\r\n"+PutXMLString.getAudioXML(mAudio),"");
                    DevicesManage.getInstance().cmd902(did, getAudioHeader(data), data);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("type", type);
            if ("type".equals(type)) {
                int position = spAudioType.getSelectedItemPosition();
                intent.putExtra("type_value", position >= 0 && position < audioArray.size() ? audioArray.get(position) : type_value);
            } else {
                intent.putExtra("type_value", type_value);
            }
            setResult(RESULT_OK, intent);
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows only the check mark matching value; any value other than "5", "10", "20" or "30"
     * leaves all four unchanged.
     */
    private void resetIvs(String value) {
        if ("5".equals(value)) {
            iv5.setVisibility(View.VISIBLE);
            iv10.setVisibility(View.GONE);
            iv20.setVisibility(View.GONE);
            iv30.setVisibility(View.GONE);
        } else if ("10".equals(value)) {
            iv5.setVisibility(View.GONE);
            iv10.setVisibility(View.VISIBLE);
            iv20.setVisibility(View.GONE);
            iv30.setVisibility(View.GONE);
        } else if ("20".equals(value)) {
            iv5.setVisibility(View.GONE);
            iv10.setVisibility(View.GONE);
            iv20.setVisibility(View.VISIBLE);
            iv30.setVisibility(View.GONE);
        } else if ("30".equals(value)) {
            iv5.setVisibility(View.GONE);
            iv10.setVisibility(View.GONE);
            iv20.setVisibility(View.GONE);
            iv30.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created with the activity on the main thread, so the timer thread's tick messages are
     * handled there and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(AlarmAudioSetActivity.this,getString(R.string.request_timeout));
                    if(defaultDialog != null){
                        defaultDialog.dismiss();
                    }
                    break;
                // A tick comes once per second from progressTimer; on the 16th tick the same stop
                // steps as a release run, and clearing isRecording makes the later ACTION_UP do
                // nothing.
                case 1://录音计时，满16秒自动停止
                    recordTime++;
                    if (recordTime >=  16 && isRecording) {
                        stopRecordByMedia();
                        view.stop();
                        progressTimer.cancel();
                        recordTime = 0;
                        isRecording = false;
                    }
                    break;
            }
        }
    };

    /**
     * Listens for configuration replies for every device; receiver filters them by did and
     * onDestroy unregisters it.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        registerReceiver(receiver, filter);
    }

    /**
     * Handles only replies whose deviceId equals did. An invalid HTTP reply closes the dialog with
     * an unsupported toast; a "Device" first tag builds the spinner; a "ResponseStatus" reply for
     * the alarm config shows success when statusCode is "0", else an error. Other replies are
     * ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    if (deviceId != null && deviceId.equals(did)) {
                        if (!HttpUtils.checkInvalid(http)) {
                            defaultDialog.dismiss();
                            ToastUtil.showToast(AlarmAudioSetActivity.this, getString(R.string.mirror_toast_unsupport));
                            return;
                        }
                        String xml = HttpUtils.getResponseXML(http);
                        String firstTag = HttpUtils.getHttpXmlInfo(xml);
                        if (firstTag == null)
                            return;
                        LogUtils.e("audio_",http);
                        if (firstTag.contains("Device")) {
                            defaultDialog.dismiss();
                            DEV_CAP dev_cap = XmlUtils.parseCAP(xml);
                            initAudioSpList(dev_cap);
                        } else if (firstTag.contains("ResponseStatus")) {
                            RESPONSESTATUS responsestatus = XmlUtils.parseResponse(xml);
                            String url = responsestatus.requestURL;
                            if (url.contains("/System/AudioAlarmConfig")) {
                                defaultDialog.dismiss();
                                if ("0".equals(responsestatus.statusCode)) {
                                    ToastUtil.showToast(AlarmAudioSetActivity.this,getString(R.string.modify_success));
                                }else
                                    ToastUtil.showToast(AlarmAudioSetActivity.this,getString(R.string.modify_error));
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    private List<String> audioArray = new ArrayList<>();

    /**
     * Builds two parallel lists in a fixed order: list holds display labels, audioArray the
     * matching keys at the same index. With only Custom and Dog reported "true", keys are [custom,
     * dog] and a type_value of "dog" selects position 1.
     */
    private void initAudioSpList(DEV_CAP dev_cap) {
        List<String> list = new ArrayList<>();
        if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_Custom)) {
            list.add(getString(R.string.dev_audio_custom));
            audioArray.add(AUDIO_CUSTOM);
        }
        if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_Alarm)) {
            list.add(getString(R.string.audio_alarm));
            audioArray.add(AUDIO_ALARM);
        }
        if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_dog)) {
            list.add(getString(R.string.dev_audio_dog));
            audioArray.add(AUDIO_DOG);
        }
        if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_warning)) {
            list.add(getString(R.string.dev_audio_warning));
            audioArray.add(AUDIO_WARN);
        }
        if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_monitoring)) {
            list.add(getString(R.string.dev_audio_monitoring));
            audioArray.add(AUDIO_MONITOR);
        }
        if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_welcome)) {
            list.add(getString(R.string.dev_audio_welcome));
            audioArray.add(AUDIO_WELCOME);
        }
        if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_DeepWater)) {
            list.add(getString(R.string.dev_audio_DeepWater));
            audioArray.add(AUDIO_DEEPWater);
        }
        if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_PrivateTerritory)) {
            list.add(getString(R.string.dev_audio_PrivateTerritory));
            audioArray.add(AUDIO_PRIVATE);
        }
        if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_DangerZone)) {
            list.add(getString(R.string.dev_audio_DangerZone));
            audioArray.add(AUDIO_DANGER);
        }
        if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_ValuableObjects)) {
            list.add(getString(R.string.dev_audio_ValuableObjects));
            audioArray.add(AUDIO_VALUABLE);
        }
        if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_HighWarning)) {
            list.add(getString(R.string.dev_audio_HighWarning));
            audioArray.add(AUDIO_HIGH);
        }
        if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_PrivateParking)) {
            list.add(getString(R.string.dev_audio_PrivateParking));
            audioArray.add(AUDIO_PARKING);
        }
        // When the device reports no type, custom, alarm and dog are offered so the spinner is
        // never empty.
        if (list.size() == 0) {
            list.add(getString(R.string.dev_audio_custom));
            audioArray.add(AUDIO_CUSTOM);
            list.add(getString(R.string.audio_alarm));
            audioArray.add(AUDIO_ALARM);
            list.add(getString(R.string.dev_audio_dog));
            audioArray.add(AUDIO_DOG);
        }
        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);
        spAudioType.setAdapter(adapter);
        // Preselects the current value only when the device supports it; otherwise the spinner
        // keeps its default first item.
        if (audioArray.contains(type_value)){
            int position = audioArray.indexOf(type_value);
            spAudioType.setSelection(position);
        }
    }

    /**
     * Shared by the touch listener and mHandler: isRecording marks an active recording,
     * progressTimer sends the ticks, recordTime counts elapsed seconds.
     */
    private boolean isRecording = false;
    private Timer progressTimer;
    private int recordTime = 0;

    /**
     * Recording lasts while the finger is down: ACTION_DOWN starts it, ACTION_UP or the 16-second
     * tick stops it.
     */
    private class MyTouchListener implements View.OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A fast second tap is swallowed so two recordings cannot start back to back.
                    if (DoubleClickAble.isFastDoubleClick()) {
                        return true;
                    }
                    // From Android M the permission is requested but the callback is empty; a
                    // press without permission does nothing, so the user must press again after
                    // granting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionUtils.checkAudioPermission(AlarmAudioSetActivity.this, new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onResult(boolean granted) {

                            }
                        });
                        if (!PermissionUtils.hasAudioPermission(AlarmAudioSetActivity.this)) {
                            return true;
                        }
                    }
                    isRecording = true;
                    startRecordByMedia();
                    view.start();
                    // First tick after 1000 ms, then every 1000 ms; the timer thread only posts
                    // message 1 and leaves the counting to mHandler.
                    progressTimer = new Timer();
                    progressTimer.schedule( new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            mHandler.sendMessage(message);
                        }
                    }, 1000, 1000 );
                    break;
                case MotionEvent.ACTION_UP:
                    if (isRecording) {
                        stopRecordByMedia();
                        view.stop();
                        progressTimer.cancel();
                        // A release within about three ticks counts as too short: the progress
                        // resets, a tip is shown and audioFile is nulled so "amr" play and upload
                        // return early.
                        if(recordTime <= 3){
                            view.resetProgress();
                            ToastUtil.showToast(AlarmAudioSetActivity.this,getString(R.string.alarm_audio_tips2));
                            audioFile = null;
                        }
                        recordTime = 0;
                        isRecording = false;
                    }
                    break;
            }
            // Every event is consumed so the press and release always reach this listener.
            return true;
        }
    }

    /**
     * Posted 10 seconds after each request; a still-showing dialog means no reply came, so
     * TIME_OUT triggers the timeout toast.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(defaultDialog.isShowing()){
                mHandler.sendEmptyMessage(TIME_OUT);
            }
        }
    };
}
