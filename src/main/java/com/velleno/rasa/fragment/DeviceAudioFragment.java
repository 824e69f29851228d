/*
 * Loads a device's audio stream settings, lets the user edit input and output volume and the input
 * method, and writes them back. initData registers the broadcast receiver, then sends "GET
 * /Streams/AudioStream" via cmd902, shows a non-cancelable wait dialog and arms a 10-second
 * timeout. When the AudioStream reply arrives, the receiver parses it into mAudio and
 * initViewByDate fills the views. The seek bar and spinner listeners then change mAudio in place.
 * The save button sends mAudio as a PUT, and its ResponseStatus reply produces a success or
 * failure toast. The same timeout path serves both requests and ends the activity if no reply
 * comes.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.AUDIO;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;

public class DeviceAudioFragment extends BaseFragment implements View.OnClickListener {
    private Dialog defaultDialog;
    private RelativeLayout rl_dev_audio_type;
    private TextView tv_dev_audio_type;
    private Button btnSave;
    private TextView tvAudioFormat;
    private TextView tvInput;
    private TextView tvOutput;
    private SeekBar sbInput;
    private SeekBar sbOutput;
    private Spinner spAudioType;
    private Activity mAcitivity;
    private AUDIO mAudio;
    private DeviceInfo dev;
    private int position;
    /**
     * Message "what" code the handler treats as the request timeout.
     */
    private static final int TIME_OUT = 0;
    /**
     * Matched against a status reply's request URL to recognise the answer to the save PUT.
     */
    private static final String PUT_AUDIO_XML = "/Streams/AudioStream";
    private static final String PUT_AUDIO = "PUT /Streams/AudioStream";
    /**
     * Matched against the reply's XML name to recognise the answer to the initial GET.
     */
    private static final String GET_AUDIO_XML = "AudioStream";
    private static final String GET_AUDIO = "GET /Streams/AudioStream";
    /**
     * Read in initView, so setShakingHead must be called before the view is created.
     */
    private String isShakingHead;
    /**
     * Unlike a save reply, a reply that fails HttpUtils.checkInvalid closes the whole screen with
     * an "unsupported" toast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP".equals(action)) {
                return;
            }
            String http = intent.getStringExtra("http");
            intent.getStringExtra("tag");
            String deviceId = intent.getStringExtra("deviceId");
            if (deviceId != null && deviceId.equals(dev.getDid())) {
                if (!HttpUtils.checkInvalid(http)) {
                    defaultDialog.dismiss();
                    ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                    mActivity.finish();
                    return;
                }
                String response = HttpUtils.getResponseXML(http);
                String httpName = HttpUtils.getHttpXmlInfo(response);
                if (httpName == null) {
                    return;
                }
                // A GET reply replaces mAudio; if it fails to parse, the screen closes instead of
                // showing empty values.
                if (httpName.contains(GET_AUDIO_XML)) {
                    defaultDialog.dismiss();
                    mAudio = XmlUtils.parseAudio(response);
                    if (mAudio == null) {
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                    } else
                        initViewByDate();
                } else if (httpName.contains("ResponseStatus")) {
                    RESPONSESTATUS mRESPONSESTATUS = XmlUtils.parseResponse(response);
                    if (mRESPONSESTATUS.requestURL.contains(PUT_AUDIO_XML)) {
                        defaultDialog.dismiss();
                        // Status code "0" means the save succeeded; the screen stays open either
                        // way.
                        if ("0".equals(mRESPONSESTATUS.statusCode)) {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                        } else {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                        }
                    }
                }
            }
        }
    };
    /**
     * A timeout on either the load or the save shows a toast, closes the dialog and finishes the
     * activity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIME_OUT) {
                ToastUtil.showToast(mAcitivity, getString(R.string.request_timeout));
                if (defaultDialog != null) {
                    defaultDialog.dismiss();
                    mActivity.finish();
                }
            }
        }
    };

    /**
     * The receiver does not cancel this runnable, so the isShowing check is what stops a timeout
     * after a reply has already closed the dialog.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (defaultDialog.isShowing())
                handler.sendEmptyMessage(TIME_OUT);
        }
    };

    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_set_audio, viewGroup, false);
        rl_dev_audio_type = (RelativeLayout) view.findViewById(R.id.rl_dev_audio_type);
        tv_dev_audio_type = (TextView) view.findViewById(R.id.tv_dev_audio_type);
        tvAudioFormat = (TextView) view.findViewById(R.id.dev_audio_code);
        tvInput = (TextView) view.findViewById(R.id.dev_audio_tv_input);
        tvOutput = (TextView)view.findViewById(R.id.dev_audio_tv_output);
        sbInput = (SeekBar) view.findViewById(R.id.dev_audio_sb_input);
        sbOutput = (SeekBar) view.findViewById(R.id.dev_audio_sb_output);
        spAudioType = (Spinner) view.findViewById(R.id.dev_audio_type);
        btnSave = (Button) view.findViewById(R.id.frag_audio_save);
        // Volumes are shown on a 0 to 100 scale; the parsed values set the progress directly.
        sbInput.setMax(100);
        sbOutput.setMax(100);
        // When the flag is "true" (case ignored), a fixed microphone label replaces the spinner
        // row, and the spinner gets no adapter.
        if("true".equalsIgnoreCase(isShakingHead)) {
            tv_dev_audio_type.setVisibility(View.VISIBLE);
            tv_dev_audio_type.setText(getResources().getString(R.string.dev_audio_microphone));
            rl_dev_audio_type.setVisibility(View.GONE);
        }else{
            ArrayAdapter adapter = new ArrayAdapter(getActivity(),
                    R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_audio));
            spAudioType.setAdapter(adapter);
            tv_dev_audio_type.setVisibility(View.GONE);
            rl_dev_audio_type.setVisibility(View.VISIBLE);
        }
        // Each progress change, including the one initViewByDate causes, is written into mAudio as
        // a decimal string and shown in the label.
        sbInput.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                mAudio.AudioInVolume = String.valueOf(progress);
                tvInput.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbOutput.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                mAudio.AudioOutVolume = String.valueOf(progress);
                tvOutput.setText(""+progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Index 0 sets "microphone" and any other index sets "line-in"; choices made before mAudio
        // is loaded are dropped.
        spAudioType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mAudio != null) {
                    if (position == 0) {
                        mAudio.AudioInMethod = "microphone";
                    } else {
                        mAudio.AudioInMethod = "line-in";
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    @Override
    protected void initData() {
        // Kept in a separate field from the base class's activity; regFilter and the timeout toast
        // use this one.
        mAcitivity = getActivity();
        btnSave.setOnClickListener(this);
        dev = FList.getInstance().get(position);
        // The receiver is registered before the GET is sent, so the reply cannot arrive while
        // nothing is listening.
        regFilter();
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_AUDIO, GET_AUDIO);
        if (defaultDialog == null) {
            defaultDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            // The dialog cannot be cancelled, so the user waits for the reply or for the 10-second
            // timeout.
            defaultDialog.setCancelable(false);
        }
        defaultDialog.show();
        handler.postDelayed(runnable, 10000);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.frag_audio_save) {
            // Saving is ignored until the GET reply has produced an mAudio to send.
            if (mAudio == null)
                return;
            // The body comes from PutXMLString.getAudio, which serializes the current mAudio,
            // including any volume and method edits.
            String http = PUT_AUDIO+"\r\n\r\n" + PutXMLString.getAudio(mAudio);
            DevicesManage.getInstance().cmd902(dev.getDid(), http, PUT_AUDIO);
            defaultDialog.show();
            // Any timeout still pending is replaced, so the save gets its own full 10 seconds.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 10000);
        }
    }

    /**
     * Copies the parsed values into the views. AudioInVolume is always parsed as an integer, while
     * an empty AudioOutVolume leaves the output bar unchanged.
     */
    private void initViewByDate() {
        tvAudioFormat.setText(mAudio.AudioInCodec);
        sbInput.setProgress(Integer.parseInt(mAudio.AudioInVolume));
        if(mAudio.AudioOutVolume.length() > 0){
            sbOutput.setProgress(Integer.parseInt(mAudio.AudioOutVolume));
        }
        // Only the exact string "line-in" selects index 1; any other method, such as "microphone",
        // selects index 0.
        if ("line-in".equals(mAudio.AudioInMethod)) {
            spAudioType.setSelection(1);
        } else {
            spAudioType.setSelection(0);
        }
    }

    /**
     * From Android 13 on, registration needs an export flag, and NOT_EXPORTED accepts broadcasts
     * only from this app.
     */
    private void regFilter() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mAcitivity.registerReceiver(receiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mAcitivity.registerReceiver(receiver, localIntentFilter);
        }
    }

    public int getPosition() {
        return position;
    }

    /**
     * Index into FList; it must be set before initData, which reads the device once.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending timeout so it cannot finish the activity after this fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    /**
     * Only the string "true" (case ignored) switches to the fixed microphone label, and only if it
     * is set before initView runs.
     */
    public void setShakingHead(String isShakingHead) {
        this.isShakingHead = isShakingHead;
    }

}
