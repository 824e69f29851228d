/*
 * Lets the user pick how many snapshots a device takes and saves that choice to the device. The
 * caller supplies a list position and a GRAPTH object, and initData maps the object's
 * SnapshotCount onto a spinner index. The spinner listener writes the chosen count back into the
 * same GRAPTH object. Saving sends an HTTP-style PUT via DevicesManage.cmd902, shows a wait dialog
 * and arms a 10-second timeout. The broadcast receiver then handles the device's ResponseStatus
 * reply, returning the count to the calling activity with result code 200 on success.
 */
package com.velleno.rasa.fragment;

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
import android.widget.Spinner;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.GRAPTH;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;

public class DeviceAlarmGrapthFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener {
    private int position;
    private DeviceInfo dev;
    private Spinner dev_alarm_grapth;
    private Button alarm_grapth_save;
    private Dialog exitDialog;
    /**
     * Message "what" code the handler treats as the request timeout.
     */
    private static final int TIME_OUT = 0;
    /**
     * Serves as both the request line at the head of the PUT text and the tag passed to cmd902.
     */
    private static final String PUT_SNAPSHOT = "PUT /Snapshot/Config";

    /**
     * Any broadcast with this action cancels the pending timeout and closes the wait dialog, even
     * before the device id is checked.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent paramAnonymousIntent) {
            String action = paramAnonymousIntent.getAction();
            if (!"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP".equals(action)) {
                return;
            }
            handler.removeCallbacks(runnable);
            exitDialog.dismiss();
            String http = paramAnonymousIntent.getStringExtra("http");
            String deviceId = paramAnonymousIntent.getStringExtra("deviceId");
            // Only replies whose deviceId matches the device at the current position are parsed
            // further.
            if (deviceId != null && deviceId.equals(dev.getDid())) {
                String response = HttpUtils.getResponseXML(http);
                String httpName = HttpUtils.getHttpXmlInfo(response);
                if (httpName == null) {
                    return;
                }
                if (httpName.contains("ResponseStatus")) {
                    RESPONSESTATUS mRESPONSESTATUS = XmlUtils.parseResponse(response);
                    // Only a status reply whose request URL mentions Snapshot is treated as the
                    // answer to this fragment's PUT.
                    if (mRESPONSESTATUS.requestURL.contains("Snapshot")) {
                        exitDialog.dismiss();
                        // Status code "0" means success; any other code leaves the activity open
                        // with a failure toast.
                        if ("0".equals(mRESPONSESTATUS.statusCode)) {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
                            Intent intent = new Intent();
                            intent.putExtra("count", grapth.SnapshotCount);
                            // The caller gets code 200 and the saved count under the "count"
                            // extra, which holds a string such as "3".
                            getActivity().setResult(200, intent);
                            getActivity().finish();
                        } else {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                        }
                    }
                }
            }
        }
    };
    /**
     * Reports the timeout only if the wait dialog is still showing, so a reply that closed the
     * dialog first suppresses the toast.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message paramAnonymousMessage) {
            super.handleMessage(paramAnonymousMessage);
            if ((paramAnonymousMessage.what == TIME_OUT) && (exitDialog.isShowing())) {
                exitDialog.dismiss();
                ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
            }
        }
    };
    /**
     * Posted 10 seconds after a save; it only signals the handler and does no UI work itself.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };
    /**
     * Supplied through setGrapth and changed in place by the spinner listener, so the PUT body
     * reflects the user's choice.
     */
    private GRAPTH grapth;


    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.ftagment_alarm_grapth, viewGroup, false);
        dev_alarm_grapth = (Spinner) view.findViewById(R.id.dev_alarm_grapth);
        alarm_grapth_save = (Button) view.findViewById(R.id.alarm_grapth_save);
        return view;
    }

    @Override
    protected void initData() {
        alarm_grapth_save.setOnClickListener(this);
        regFilter();

        // The dialog is built once and reused for every save; it is cancelable, so the user can
        // dismiss it while waiting.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }

        // Reads the device from the shared list at the index given by setPosition, which must be
        // set before this runs.
        dev = FList.getInstance().get(position);
        ArrayAdapter adapter = new ArrayAdapter(getActivity(),
                R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_grapth));
        dev_alarm_grapth.setAdapter(adapter);
        // Without a GRAPTH the spinner keeps its default selection and gets no listener, so
        // choices are not recorded.
        if (grapth != null) {

            // SnapshotCount maps to a spinner index: "2" gives 1, "3" gives 2, and anything else,
            // including null, gives 0.
            String s = grapth.SnapshotCount;
            if ("2".equals(s)) {
                dev_alarm_grapth.setSelection(1);
            } else if ("3".equals(s)) {
                dev_alarm_grapth.setSelection(2);
            } else {
                dev_alarm_grapth.setSelection(0);
            }

            dev_alarm_grapth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Reverse mapping: index 1 stores "2", index 2 stores "3", and any other index
                    // stores "1".
                    if (position == 1) {
                        grapth.SnapshotCount = "2";
                    } else if (position == 2) {
                        grapth.SnapshotCount = "3";
                    } else {
                        grapth.SnapshotCount = "1";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Listens for configuration replies delivered by broadcast; onDestroy unregisters the
     * receiver.
     */
    private void regFilter() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        // From Android 13 on, a receiver needs an explicit export flag, and NOT_EXPORTED accepts
        // broadcasts only from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, localIntentFilter);
        }
    }

    @Override
    public void callback() {
        // The request is the request line, a blank line, then the XML body, for example "PUT
        // /Snapshot/Config\r\n\r\n<SnapshotConfig ...>".
        String http = PUT_SNAPSHOT + "\r\n\r\n" + getSnapshotXML();
        DevicesManage.getInstance().cmd902(dev.getDid(), http, PUT_SNAPSHOT);

        exitDialog.show();
        // Removing any earlier timeout first leaves only one pending at a time, so repeated saves
        // each get a full 10 seconds.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 10000);
    }

    /**
     * Fills the five positional placeholders in order from the GRAPTH fields; only SnapshotCount
     * can be changed on this screen, and the others are sent back as received.
     */
    private String getSnapshotXML() {
        return String.format("<SnapshotConfig Version=\"1.0\">\n" +
                        "<ResolutionWidth>%1$s</ResolutionWidth>\n" +
                        "<ResolutionHeight>%2$s</ResolutionHeight>\n" +
                        "<Quality>%3$s</Quality>\n" +
                        "<SnapshotCount>%4$s</SnapshotCount>\n" +
                        "<SnapshotIntervalTime>%5$s</SnapshotIntervalTime>\n" +
                        "</SnapshotConfig>", grapth.ResolutionWidth, grapth.ResolutionHeight,
                grapth.Quality, grapth.SnapshotCount, grapth.SnapshotIntervalTime);
    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickAble counts as a fast repeat are ignored, so one tap sends only one
        // PUT.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.alarm_grapth_save:
                callback();
                break;
        }
    }



    /**
     * Index into FList; it must be set before initData, which reads it once.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Must be set before initData so the spinner selection and listener are set up.
     */
    public void setGrapth(GRAPTH grapth) {
        this.grapth = grapth;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears any pending timeout so it cannot fire after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        if (exitDialog != null)
            exitDialog.dismiss();
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }
}
