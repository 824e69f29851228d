/*
 * Shows and edits one device's alarm-sound settings (on/off, volume, sound type, delay) and sends
 * them back to the device. The host needs to call setPosition and setShakingHead before this
 * fragment's setup runs. initData finds the device in FList, registers a broadcast receiver and
 * only then sends a GET, showing a non-cancelable dialog guarded by a 10-second timeout. Replies
 * arrive as broadcasts: an AudioAlarm reply replaces mAudio and fills the views, and a
 * ResponseStatus reply reports the result of a save. The controls and the picker activity's
 * results edit mAudio in place, and Save sends it as a PUT with an XML body; the fragment also
 * holds a raw PCM recording thread and a playback task that share audioFile.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.AlarmAudioSetActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.ALARM_AUDIO;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;
import com.velleno.rasa.view.widget.RecordAudioView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Timer;

/**
 * 报警声音设置
 */
public class DeviceAlarmAudioFragment extends BaseFragment implements View.OnClickListener {
    private SeekBar sbVolume;
    private LinearLayout layoutAudioSetLayou;
    private LinearLayout layoutAudioType;
    private LinearLayout layoutAudioDelay;
    private TextView tvType;
    private TextView tvDelay;
    private Switch switchEnable;
    private Button btnSave;
    private DeviceInfo dev;
    private Activity mAcitivity;
    /**
     * Request lines handed to cmd902; a PUT is followed by a blank line ("\r\n\r\n") and then the
     * XML body, as in the save branch of onClick.
     */
    private static final String GET_AUDIO = "GET /System/AudioAlarmConfig";
    private static final String PUT_AUDIO = "PUT /System/AudioAlarmConfig";
    private static final String PUT_CUSTOM_AUDIO = "PUT /System/DeviceCustomFunction";

    /**
     * Assigned only by the receiver when an AudioAlarm reply is parsed; after that the switch,
     * seek bar and picker results write its string fields directly, and Save serialises the whole
     * object.
     */
    private ALARM_AUDIO mAudio;
    /**
     * Index into FList that initData uses to fetch the device, so it has to be set before initData
     * runs; left unset it stays 0 and selects the first entry.
     */
    private int position;//在设备列表集合中的位置


    /**
     * Read only in initView, so calling this after the views are built does not change which rows
     * are shown.
     */
    public void setShakingHead(String isShakingHead) {
        this.isShakingHead = isShakingHead;
    }

    /**
     * Any casing of "true" hides the type and volume rows; the empty default and every other value
     * shows them.
     */
    private String isShakingHead = "";
    private LinearLayout ll_alarm_audio_type, ll_alarm_audio_volume;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_set_alarm_audio, container, false);
        ll_alarm_audio_volume = root.findViewById(R.id.ll_alarm_audio_volume);
        ll_alarm_audio_type = root.findViewById(R.id.ll_alarm_audio_type);
        layoutAudioSetLayou = root.findViewById(R.id.alarm_audio_content);
        layoutAudioType = root.findViewById(R.id.alarm_audio_type);
        layoutAudioDelay = root.findViewById(R.id.alarm_audio_delay);
        switchEnable = root.findViewById(R.id.alarm_enable);
        tvType = root.findViewById(R.id.alarm_audio_type_tv);
        tvDelay = root.findViewById(R.id.alarm_audio_delay_tv);
        sbVolume = root.findViewById(R.id.dev_alarm_audio_sb);
        btnSave = root.findViewById(R.id.alarm_audio_save);

        // Also fires when setViewByData calls setChecked(true), so an enabled config loaded from
        // the device reveals the settings block. Enable is kept as the strings "true" and "false".
        switchEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    layoutAudioSetLayou.setVisibility(View.VISIBLE);
                    mAudio.Enable = "true";
                } else {
                    layoutAudioSetLayou.setVisibility(View.GONE);
                    mAudio.Enable = "false";
                }

            }
        });


        // Progress is clamped to 1..100 before it is stored as a string, so dragging the bar to 0
        // saves Volume "1". setProgress in setViewByData also triggers this listener and writes
        // back the loaded value.
        sbVolume.setMax(100);
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress < 1) progress = 1;
                if (progress > 100) progress = 100;
                mAudio.Volume = String.valueOf(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        /**
         * 录制声音相关控件
         */
        ivRecord = (ImageView) root.findViewById(R.id.alarm_audio_iv);
        view = (RecordAudioView) root.findViewById(R.id.alarm_audio_record_view);


        // Selects which rows this screen shows for the current device.
        if("true".equalsIgnoreCase(isShakingHead)){
            //只报摇头、点头情况的报警
            ll_alarm_audio_type.setVisibility(View.GONE);
            ll_alarm_audio_volume.setVisibility(View.GONE);
        }else{
            ll_alarm_audio_type.setVisibility(View.VISIBLE);
            ll_alarm_audio_volume.setVisibility(View.VISIBLE);
        }





        return root;
    }

    @Override
    protected void initData() {
        mAcitivity = getActivity();
        layoutAudioType.setOnClickListener(this);
        layoutAudioDelay.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // The receiver is registered before the GET is sent so that the reply broadcast can be
        // caught.
        dev = FList.getInstance().get(position);
        regFilter();
        DevicesManage.getInstance().cmd902(dev.getDid(), "GET /System/AudioAlarmConfig", "");


        //进入之前显示加载框
        if (defaultDialog == null) {
            defaultDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }
        defaultDialog.show();
        // After 10 s the runnable posts TIME_OUT only if the dialog is still showing, that is,
        // only if no reply has dismissed it yet.
        handler.postDelayed(runnable, 10000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_audio_type:
                // Both picker branches open the same activity and tell it what to edit through the
                // "type" extra ("type" or "Delay"). They pass the current value, the device id,
                // the whole mAudio object and the device's audio_format, and the result comes back
                // to onActivityResult under REQUEST_TYPE or REQUEST_DELAY.
                Intent intent = new Intent(mAcitivity, AlarmAudioSetActivity.class);
                intent.putExtra("type", "type");
                intent.putExtra("type_value", mAudio.Type);
                intent.putExtra("did", dev.getDid());
                intent.putExtra("obj", mAudio);
                intent.putExtra("audio_format", dev.audio_format);
                startActivityForResult(intent, REQUEST_TYPE);
                break;
            case R.id.alarm_audio_delay:
                Intent intent2 = new Intent(mAcitivity, AlarmAudioSetActivity.class);
                intent2.putExtra("type", "Delay");
                intent2.putExtra("type_value", mAudio.Delay);
                intent2.putExtra("did", dev.getDid());
                intent2.putExtra("obj", mAudio);
                intent2.putExtra("audio_format", dev.audio_format);
                startActivityForResult(intent2, REQUEST_DELAY);
                break;
            case R.id.alarm_audio_save://保存
                // Any pending timeout is removed before a new one is posted, so only one 10 s
                // check is pending for this save.
                handler.removeCallbacks(runnable);
                defaultDialog.show();
                handler.postDelayed(runnable, 10000);

                // The body is built from the current mAudio; the reply comes back as a
                // ResponseStatus broadcast handled by the receiver.
                DevicesManage.getInstance().cmd902(dev.getDid(), PUT_AUDIO + "\r\n\r\n" + PutXMLString.getAudioXML(mAudio), "");
                break;

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; a null Intent, as when the picker closes without setting a
        // result, leaves mAudio and the labels unchanged.
        switch (requestCode) {
            case REQUEST_TYPE:
                if (data != null) {
                    String type_value = data.getStringExtra("type_value");
                    // Maps the API type string to a label, and any string not in the list shows
                    // the custom label. setViewByData uses the same mapping, so a new type needs
                    // adding in both places.
                    mAudio.Type = type_value;
                    if ("alarm".equals(type_value))
                        tvType.setText(getString(R.string.audio_alarm));
                    else if ("dog".equals(type_value))
                        tvType.setText(getString(R.string.dev_audio_dog));
                    else if ("warning area".equals(type_value))
                        tvType.setText(getString(R.string.dev_audio_warning));
                    else if ("monitoring area".equals(type_value))
                        tvType.setText(getString(R.string.dev_audio_monitoring));
                    else if ("welcome".equals(type_value))
                        tvType.setText(getString(R.string.dev_audio_welcome));
                    else if ("Deep Water Warning".equals(type_value))
                        tvType.setText(getString(R.string.dev_audio_DeepWater));
                    else if ("Private territory".equals(type_value))
                        tvType.setText(getString(R.string.dev_audio_PrivateTerritory));
                    else if ("danger zone".equals(type_value))
                        tvType.setText(getString(R.string.dev_audio_DangerZone));
                    else if ("Valuable objects".equals(type_value))
                        tvType.setText(getString(R.string.dev_audio_ValuableObjects));
                    else if ("High Warning".equals(type_value))
                        tvType.setText(getString(R.string.dev_audio_HighWarning));
                    else if ("Private Parking".equals(type_value))
                        tvType.setText(getString(R.string.dev_audio_PrivateParking));
                    else
                        tvType.setText(getString(R.string.dev_audio_custom));
                }
                break;
            case REQUEST_DELAY:
                if (data != null) {
                    String type_value = data.getStringExtra("type_value");
                    // The delay is kept and shown exactly as the picker returned it, as a string.
                    mAudio.Delay = type_value;
                    tvDelay.setText(type_value);
                }
                break;
        }

    }

    private Dialog defaultDialog;// 进入页面后的dialog
    private final static int TIME_OUT = 0;// 请求超时的消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // On timeout the user is told, the dialog is closed and the host activity is
                // finished, so a device that never answers closes the screen.
                case TIME_OUT:
                    ToastUtil.showToast(mAcitivity, getString(R.string.request_timeout));
                    if (defaultDialog != null) {
                        defaultDialog.dismiss();
                        mActivity.finish();
                    }
                    break;

            }
        }
    };
    /**
     * 超时开启的任务
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // A reply that dismissed the dialog turns this check into a no-op, so a late timer
            // does not close the screen.
            if (defaultDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    /**
     * Enable is compared case-sensitively with "true"; any other value leaves the switch as it
     * already is. Volume has to be a decimal integer string, because parseInt throws
     * NumberFormatException otherwise. For example, "80" sets the bar to 80, which the listener
     * then stores back as "80".
     */
    private void setViewByData(ALARM_AUDIO mAudio) {
        if (mAudio.Enable.equals("true")) {
            switchEnable.setChecked(true);
        }
        sbVolume.setProgress(Integer.parseInt(mAudio.Volume));
        String api_type = mAudio.Type;
        if ("alarm".equals(api_type))
            tvType.setText(getString(R.string.audio_alarm));
        else if ("dog".equals(api_type))
            tvType.setText(getString(R.string.dev_audio_dog));
        else if ("warning area".equals(api_type))
            tvType.setText(getString(R.string.dev_audio_warning));
        else if ("monitoring area".equals(api_type))
            tvType.setText(getString(R.string.dev_audio_monitoring));
        else if ("welcome".equals(api_type))
            tvType.setText(getString(R.string.dev_audio_welcome));
        else if ("Deep Water Warning".equals(api_type))
            tvType.setText(getString(R.string.dev_audio_DeepWater));
        else if ("Private territory".equals(api_type))
            tvType.setText(getString(R.string.dev_audio_PrivateTerritory));
        else if ("danger zone".equals(api_type))
            tvType.setText(getString(R.string.dev_audio_DangerZone));
        else if ("Valuable objects".equals(api_type))
            tvType.setText(getString(R.string.dev_audio_ValuableObjects));
        else if ("High Warning".equals(api_type))
            tvType.setText(getString(R.string.dev_audio_HighWarning));
        else if ("Private Parking".equals(api_type)) {
            tvType.setText(getString(R.string.dev_audio_PrivateParking));
        } else
            tvType.setText(getString(R.string.dev_audio_custom));
        // The delay is shown raw, with no unit or formatting added.
        tvDelay.setText(mAudio.Delay);
    }

    /**
     * 动态注册广播
     */
    private void regFilter() {
        // Only this one action is listened for; the receiver is registered on the host activity
        // and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mAcitivity.registerReceiver(receiver, filter);
    }

    /**
     * 广播接收者
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String strResponse = intent.getStringExtra("http");
                    String httpDid = intent.getStringExtra("deviceId");
                    // Broadcasts for other devices, or with no deviceId, are ignored, so several
                    // devices can share the action.
                    if (httpDid != null && httpDid.equals(dev.getDid())) {
                        // When checkInvalid rejects the response, the device is treated as not
                        // supporting the feature and the screen closes.
                        if (!HttpUtils.checkInvalid(strResponse)) {
                            defaultDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                            return;
                        }
                        // The XML is pulled out of the raw HTTP text and its root info is read; a
                        // null info returns without dismissing the dialog, so the timeout can
                        // still fire.
                        String strResponse1 = HttpUtils.getResponseXML(strResponse);
                        String info = HttpUtils.getHttpXmlInfo(strResponse1);
                        if (info == null)
                            return;
                        // AudioAlarm is tested before ResponseStatus, so a reply is routed by the
                        // first of these that its info contains.
                        if (info.contains("AudioAlarm")) {
                            defaultDialog.dismiss();
                            mAudio = XmlUtils.parseAlarmAudio(strResponse1);
                            setViewByData(mAudio);
                        } else if (info.contains("ResponseStatus")) {
                            RESPONSESTATUS parseResponse = XmlUtils.parseResponse(strResponse1);
                            // Only status replies for the AudioAlarmConfig URL are handled;
                            // statusCode "0" shows success, and any other code shows the error
                            // message.
                            if (parseResponse.requestURL.contains("/System/AudioAlarmConfig")) {
                                defaultDialog.dismiss();
                                if ("0".equals(parseResponse.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                }
                            }
                        }

                    }
                    break;
            }

        }
    };

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the pending timeout and any queued TIME_OUT so that no toast or finish happens
        // after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    /** ------------------------------------声音定制-----------------------------------------**/
    private static final int REQUEST_TYPE = 101;
    private static final int REQUEST_DELAY = 102;




    /**
     * 音频录制相关
     */
    private Timer progressTimer;
    private File audioFile;
    private File fpath;//音频输出路径
    private int recordTime = 0;//录音时间计时
    private boolean isRecording = false;//录音线程控制标记
    private byte[] finalByte;//真时的输出文件数据
    private boolean isPlaying = false;//播放线程控制标记
    /**
     * Recording and playback both use these three settings, so a file is played back at the same
     * rate, channel layout and encoding it was recorded with.
     */
    private int frequence = 8000;//录制频率，可以为8000hz或者11025hz等，频率越大，音质越高
    private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;//普通单声道
    private int audioEncoding = AudioFormat.ENCODING_PCM_8BIT;

    private ImageView ivRecord;//录音按钮-
    private RecordAudioView view;//音频波形动态图-

    /**
     * Records from the microphone into audioFile until isRecording is cleared from another thread.
     * The loop then ends, and the recorder is stopped and the file closed. Each sample is written
     * as a 2-byte big-endian short through DataOutputStream, which is the format PlayTask reads
     * back.
     */
    private class RecordAudioThread extends Thread {
        public RecordAudioThread() {
            super();
            // The flag is set in the constructor, before start, so the read loop in run sees it
            // already true.
            isRecording = true;
        }

        @Override
        public void run() {
            try {
                DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(audioFile)));
                // getMinBufferSize is given in bytes, and the short array is allocated with that
                // same element count.
                int bufferSize = AudioRecord.getMinBufferSize(frequence, channelConfig, audioEncoding);
                AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequence, channelConfig, audioEncoding, bufferSize);

                short[] buffer = new short[bufferSize];
                audioRecord.startRecording();

                while (isRecording) {
                    int bufferReadResult = audioRecord.read(buffer, 0, buffer.length);
                    // Only the count returned by read is written; a negative error code makes the
                    // loop body run zero times.
                    for (int i = 0; i < bufferReadResult; i++) {
                        dos.writeShort(buffer[i]);
                    }
                }
                audioRecord.stop();
                dos.close();
            } catch (Exception e) {
            }
        }

    }

    /**
     * 异步播放录音文件
     */
    class PlayTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            isPlaying = true;
            int bufferSize = AudioTrack.getMinBufferSize(frequence, channelConfig, audioEncoding);
            // A chunk holds a quarter of the minimum buffer size in shorts; for example, a minimum
            // of 1600 would give 400-short chunks.
            short[] buffer = new short[bufferSize / 4];
            try {
                DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(audioFile)));
                AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequence, channelConfig, audioEncoding, bufferSize, AudioTrack.MODE_STREAM);
                audioTrack.play();
                while (isPlaying && dis.available() > 0) {
                    int i = 0;
                    // Fills the chunk until it is full or the file ends; the write that follows
                    // always covers buffer.length shorts, whatever i reached.
                    while (dis.available() > 0 && i < buffer.length) {
                        buffer[i] = dis.readShort();
                        i++;
                    }
                    audioTrack.write(buffer, 0, buffer.length);

                }
                audioTrack.stop();
                dis.close();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            //播放完毕
        }

    }


}
