package com.velleno.rasa.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import androidx.fragment.app.FragmentActivity;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.rasa.Api;
import com.velleno.rasa.R;
import com.velleno.rasa.helper.CapCacheForLive;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.model.RemoteFile;
import com.velleno.rasa.model.obsreturn.OBS_DEVICEID;
import com.velleno.rasa.utils.LocalManageUtil;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.ObsJsonParser;
import com.velleno.rasa.utils.ObsServerApi;
import com.velleno.rasa.utils.ToastUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class LiveOrBackActivity extends FragmentActivity implements IAVListener, View.OnClickListener {

    private Dialog exitDialog;
    private Button btnObsQuickOpen;


    public DeviceInfo curDeviceInfo;

    /**
     * Zero-based. Add 1 when asking the cap cache.
     */
    private int channelCurSelected = 0;
    private int controlBarView = 20;
    private MonitorInfo curSelectedMonitor;

    private long startTimeByMills = 0, endTimeByMills = 0;
    private long middleTimeLong;

    private List<RemoteFile> remoteFileList = new ArrayList<>();

    /**
     * Each flag is true only between its control's ACTION_DOWN and the release that sends the
     * stop.
     */
    private boolean isPtzLeft, isPtzRight, isPtzUp, isPtzDown, isPtzPlus, isPtzReduce, isPtzPlusFoucus,
            isPtzReduceFoucus;

    private SharedPreferences session;
    private ImageView mImgIrcut;
    private CapCacheForLive mCapCache;
    /**
     * 0 means fall back to the "ptz_speed" preference.
     */
    private int ptzSpeedCgi;
    private String obsDevID,obsDevChannel;
    /**
     * Read by getIndexByIFrameFile. showRect does not fill it.
     */
    private List<RecordListVO> obsList;

    private Handler handler;


    /**
     * Returns the fileUrl of the first recording whose start and end times both include msIFrame,
     * with both ends inclusive. For times 1000 to 2000, the values 1000 and 2000 both match.
     * Returns null when obsList is null or nothing covers the time. Non-numeric times throw
     * NumberFormatException.
     */
    private String getIndexByIFrameFile(long msIFrame){
        if (obsList==null){
            return null;
        }
        for (int i=0;i<obsList.size();i++){
            long s = Long.parseLong(obsList.get(i).getStart_time());
            long e = Long.parseLong(obsList.get(i).getEnd_time());
            if (s<= msIFrame && msIFrame<=e){
                return obsList.get(i).fileUrl;
            }
        }
        return null;
    }

    /**
     * A failed request is ignored. The response is only written to the log, and nothing is stored.
     */
    private void getUserIdByDevDBID(long dbid){
        String url =   Api.ERP_ROOT + "/p6s/api/mgr/new/queryByOwnTerminalUser?id=" + dbid;
        Request request = new Request.Builder().url(url).get().build();
        ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtils.e("live_","userid:"+response.body().toString());
            }
        });
    }

    /**
     * Registers the device with the storage server. Both callbacks run off the main thread, so
     * every dialog and view change goes through runOnUiThread.
     */
    private void obsGetDeviceId(final long userId, String did,String mac) {
        // With no stored server address, no request is made and the loading dialog is closed
        // straight away.
        if (ObsServerApi.OBS_SERVER_IP_STORE.length() <= 0) {
            if (exitDialog != null)
                exitDialog.dismiss();
            return;
        }

        String url = ObsServerApi.OBS_SERVER_IP + "/sale-server/api/v1/storages/register?userId=" + userId + "&did=" + did + "&mac=" + mac;
        Request request = new Request.Builder().url(url).get().build();
        ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (exitDialog != null)
                            exitDialog.dismiss();

                        // The failure toast is shown only for devices whose attr3 is "0". Other
                        // devices fail silently.
                        if (curDeviceInfo !=null && "0".equals(curDeviceInfo.getAttr3())){
                            ToastUtil.showToast(LiveOrBackActivity.this,getString(R.string.server_data_exception));
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the text is kept in obsstr for both logging
                // and parsing.
                String obsstr = response.body().string();
                LogUtils.i("dev_","obsGetDeviceId:"+obsstr);
                final OBS_DEVICEID vo = ObsJsonParser.parseOBSDEVICEIDByGet(obsstr);
                // Success needs both code 200 and a non-empty deviceId. obsDevChannel must already
                // hold a decimal integer string, or parseInt throws on the OkHttp thread.
                if (200 == vo.code && vo.deviceId.length()>0){
                    obsDevID = vo.deviceId;
                    obsGetStoreChannel(userId,obsDevID,Integer.parseInt(obsDevChannel));

                    // The status query to the device is sent only when its status is 1.
                    if (1 == curDeviceInfo.getStatus())
                        DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /Network/CloudStorage/BaseStatus", "");//查询远程视频业务状态
                } else {
                    // Any other reply leaves obsDevID unchanged. The quick-open button is shown
                    // only for devices whose attr3 is "0" and only while a token is held.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (exitDialog != null)
                                exitDialog.dismiss();

                            if (curDeviceInfo !=null && "0".equals(curDeviceInfo.getAttr3()) && ObsOkhttpManager.token.length()>0){
                                btnObsQuickOpen.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Press-and-hold control. ACTION_DOWN on a button sends a "start" command and sets its flag,
     * and the matching ACTION_UP or ACTION_CANCEL sends "stop" and clears it. Returning true keeps
     * the rest of the gesture coming to this listener.
     */
    class PTZListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.rl_ptz_left:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // A non-zero ptzSpeedCgi wins; otherwise the stored "ptz_speed" preference
                        // is used, with 9 when none is saved.
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()), "left", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "start");
                        isPtzLeft = true;
                        return true;
                    }
                    break;
                case R.id.rl_ptz_up:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()), "up", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "start");
                        isPtzUp = true;
                        return true;
                    }
                    break;
                case R.id.rl_ptz_right:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()), "right", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "start");
                        isPtzRight = true;
                        return true;
                    }
                    break;
                case R.id.rl_ptz_down:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()), "down", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "start");
                        isPtzDown = true;
                        return true;
                    }
                    break;
                case R.id.iv_plus:
                case R.id.land_iv_plus:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()), "zoomin", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "100", "start");
                        isPtzPlus = true;
                        return true;
                    }
                    break;
                case R.id.iv_plus_foucus:
                case R.id.land_iv_plus_foucus:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()), "focus_far", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "100", "start");
                        isPtzPlusFoucus = true;
                        return true;
                    }
                    break;
                case R.id.iv_reduce:
                case R.id.land_iv_reduce:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()), "zoomout", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "100", "start");
                        isPtzReduce = true;
                        return true;
                    }
                    break;
                case R.id.iv_reduce_focus:
                case R.id.land_iv_reduce_focus:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()), "focus_near", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "100", "start");
                        isPtzReduceFoucus = true;
                        return true;
                    }
                    break;
            }

            // Reached for every event that is not a handled ACTION_DOWN, including moves. Only the
            // first held flag in this fixed order gets its stop command and is cleared, and a move
            // event sends nothing.
            if (isPtzDown) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()), "up", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "stop");
                    isPtzDown = false;
                    return true;
                }
            } else if (isPtzRight) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()), "left", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "stop");
                    isPtzRight = false;
                    return true;
                }
            } else if (isPtzLeft) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()), "right", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "stop");
                    isPtzLeft = false;
                    return true;
                }
            } else if (isPtzUp) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()), "down", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "stop");
                    isPtzUp = false;
                    return true;
                }
            } else if (isPtzPlus) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()), "zoomin", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "100", "stop");
                    isPtzPlus = false;
                    return true;
                }
            } else if (isPtzReduce) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()), "zoomout", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "100", "stop");
                    isPtzReduce = false;
                    return true;
                }
            } else if (isPtzPlusFoucus) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()), "focus_far", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "100", "stop");
                    isPtzPlusFoucus = false;
                    return true;
                }
            } else if (isPtzReduceFoucus) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()), "focus_near", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "100", "stop");
                    isPtzReduceFoucus = false;
                }
            }

            return true;
        }
    }


    /**
     * Reads into a local list, so the obsList field is left unchanged. The list must hold at least
     * one entry, or get(0) throws.
     */
    private void showRect(){
        List<RecordListVO> obsList = ObsServerApi.getRecordList();

        startTimeByMills = Long.parseLong(obsList.get(0).getStart_time());
        // The end bound is the start time of the last recording, not its end time.
        endTimeByMills = Long.parseLong(obsList.get(obsList.size() - 1).getStart_time());
        middleTimeLong = startTimeByMills;
        // middleTimeLong starts at the earliest start time.
        remoteFileList = ObsJsonParser.obsFile2RemoteFile(obsList);

        handler.sendEmptyMessage(250);
    }
    /**
     * Returns the middle part of a dash-separated id only when there are at least three parts.
     * "AB-123456-CD" gives "123456", while "AB-123456" and "AB" give "".
     */
    public static final String getDidNumber(String did) {
        String[] tab = did.split("-");
        if (tab != null && tab.length > 2) {
            return tab[1];
        }
        return "";
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocalManageUtil.setLocal before the activity is
        // attached, so everything built later uses that context.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    private void showDoubleIrcut(boolean isShow) {
        if (isShow) {
            // Showing the icon always resets it to unselected.
            mImgIrcut.setVisibility(View.VISIBLE);
            mImgIrcut.setSelected(false);
        } else {
            mImgIrcut.setVisibility(View.GONE);
        }
        // A control bar state of 40 is put back to the starting value 20 whenever the icon's
        // visibility is set.
        if (controlBarView == 40) {
            controlBarView = 20;
            resetControlBarStatus();
        }
    }

    private void showDoubleIrcutForChannel() {
        if (mCapCache != null) {
            // channelCurSelected counts from 0 but the cap cache takes channels from 1, so channel
            // 0 is looked up as 1. Without a cap cache the icon is left as it is.
            boolean isShow = mCapCache.isSupportDoubleIrCut(channelCurSelected + 1);
            showDoubleIrcut(isShow);
        }
    }

    private void showLoadingDialog() {
        // The dialog is built once and reused on later calls. Being cancelable lets the back key
        // close it.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
        exitDialog.show();
    }

    /**
     * Does nothing when the dialog was never built or is already hidden.
     */
    private void dismissLoadingDialog() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    /**
     * Stream info and frames from the listener are not used by this activity.
     */
    @Override
    public void updateAVInfo(String did, int codecType, int channel,
                             int frameUserParam, String frameInfo) {
    }

    @Override
    public void updateMoreVFrame(String did, int channel, Bitmap bmp) {

    }

    @Override
    public void updateMoreDataAVInfo(String did, final int channel, final byte[] videoBuffer, final int frameLength, final int width, final int height, final int frameRate, int videoType, final int encodeType) {

    }
}
