package com.velleno.rasa.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.rasa.R;
import com.velleno.rasa.cmd.CmdImages;
import com.velleno.rasa.cmd.CmdSystem;
import com.velleno.rasa.fragment.LiveChooseFragment;
import com.velleno.rasa.fragment.PlayBackChooseFragment;
import com.velleno.rasa.helper.CapCacheForLive;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.utils.NetworkUtils;
import com.velleno.rasa.utils.ObsServerApi;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;

public class LiveOrBackActivity extends FragmentActivity implements IAVListener, View.OnClickListener {
    private ChannelType channelType;
    public DeviceInfo curDeviceInfo;
    private CapCacheForLive mCapCache;
    private MonitorInfo curSelectedMonitor;
    private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>();
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<MonitorInfo>();
    private ArrayList<MonitorInfo> totalDevices;
    private SharedPreferences session;
    private MonitorView monitorView;
    private int channelCurSelected = 0;
    private ArrayList<String> list = new ArrayList<String>();
    private int channelTotal = 4;

    private boolean isReopen = false;

    private ImageView mImgOne;
    private ImageView mImgFour;
    private ImageView mImgNine;
    private ImageView mImgHex;

    private ImageView mImgOneLand;
    private ImageView mImgFourLand;
    private ImageView mImgNineLand;
    private ImageView mImgHexLand;

    private LinearLayout monitorContent;

    private boolean isRecording = false;
    private boolean isSupportAudio = false;
    private int channelOldSelected = 0;

    private ViewGroup decorViewGroup;
    private View statusBarView;

    private LiveChooseFragment liveChooseFragment;
    private PlayBackChooseFragment playBackChooseFragment;
    private GestureDetector gestureDetector;

    private boolean isChannelChange = false;

    private PageIndicatorsView indicatorsView;
    private PageIndicatorsView indicatorsViewLand;

    private int ptzSpeedCgi;
    private float codeRateUpdateTime; //update getcodeRate time

    private int channelSupportAudio = 0;

    private Handler obsHandler;

    private enum ChannelType {
        ONE,
        FOUR,
        NINE,
        HEX
    }

    /**
     * Builds the capability cache sized to the device's channel count, then asks for capabilities
     * and IR-cut settings. Channel numbers sent to the device are 1-based (i + 1), and the cache
     * is later read with channelCurSelected + 1 for the same reason.
     */
    private void initDeviceCaps() {
        mCapCache = new CapCacheForLive(curDeviceInfo.getChannelSize());
        if (curDeviceInfo.getChannelSize() > 1) {
            for (int i = 0; i < curDeviceInfo.getChannelSize(); i++) {
                CmdSystem.getDeviceCap(curDeviceInfo.getDid(), i + 1, "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
                CmdImages.getIrcutFilter(curDeviceInfo.getDid(), i + 1, "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
            }
        } else {
            // A single-channel device gets the capability request without a channel number, but
            // the IR-cut request still names channel 1.
            CmdSystem.getDeviceCap(curDeviceInfo.getDid(), "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
            CmdImages.getIrcutFilter(curDeviceInfo.getDid(), 1, "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        }
    }

    /**
     * The user id is stored under "<username>_userId"; -1 means none is stored, and then no
     * request is sent. With no deviceId yet, it is first looked up from the did. Otherwise the
     * storage channel is fetched with it.
     */
    private void checkObs() {
        String username = session.getString("username", "");
        long userId = session.getLong(username + "_userId", -1);
        if (curDeviceInfo.deviceId == null || curDeviceInfo.deviceId.length() == 0) {
            if (userId > -1) {
                ObsServerApi.getDevIdByMac(userId, curDeviceInfo.getDid(), "", obsHandler);
            }
        } else {
            if (userId > -1) {
                ObsServerApi.obsGetStoreChannel(curDeviceInfo.getDid(), userId, curDeviceInfo.deviceId, 1, obsHandler);
            }
        }
    }

    private void initViewFragments() {
        liveChooseFragment = new LiveChooseFragment();
        playBackChooseFragment = new PlayBackChooseFragment();
    }

    /**
     * On API 19 and later the status bar turns translucent, and a view of status-bar height is
     * pinned to the top of the decor view so the title colour shows behind it. Below 19 nothing
     * changes.
     */
    private final void setTitleColor() {
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            decorViewGroup = (ViewGroup) window.getDecorView();
            statusBarView = new View(window.getContext());
            int statusBarHeight = BaseActivity.getStatusBarHeight(window.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            params.gravity = Gravity.TOP;
            statusBarView.setLayoutParams(params);
            statusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.liveview_title_bg));
            decorViewGroup.addView(statusBarView);

        }
    }

    private void initMonitor() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);

        int deviceSize = selectedDevices.size();

        // With nothing selected, the grid gets 4 empty slots (did "", channel -1) so the touch and
        // swipe code always has entries to index.
        if (deviceSize == 0) {
            channelTotal = 4;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            // Rounds the slot count up to a whole number of 4-grids. For example 5 devices give (1
            // + 1) * 4 = 8 slots, 8 give 8, and 1 gives 4. Slots past the selection are padded
            // with empty entries.
            channelTotal = (deviceSize / 4 + (deviceSize % 4 == 0 ? 0 : 1)) * 4;

            devices.addAll(selectedDevices);
            for (int i = deviceSize; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }

        List<Monitor> monitorList = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected, channelTotal);

        // Monitors are attached only when one came back per slot. totalDevices gets them only for
        // indices it actually has.
        if (monitorList.size() == devices.size()) {
            int totalSize = totalDevices.size();
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitorList.get(i);
                if (i < totalSize) {
                    totalDevices.get(i).monitor = monitorList.get(i);
                }
            }
        }

        touchOperateListener(monitorList);

        // Records that the grid was built as a 4-grid. Swipes in single view use this to choose
        // between doSingleResult and doSingleResultByInitMode.
        isInitMode = ChannelType.FOUR;

        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }

    }

    private void modeChange(ChannelType channeltype) {
        if (channeltype == ChannelType.ONE) {
            mImgOne.setBackgroundResource(R.drawable.liveview_split_1_stay);
            mImgFour.setBackgroundResource(R.drawable.liveview_split_4);
            mImgNine.setBackgroundResource(R.drawable.liveview_split_9);
            mImgHex.setBackgroundResource(R.drawable.liveview_split_16);

            mImgOneLand.setBackgroundResource(R.drawable.liveview_split_1_stay);
            mImgFourLand.setBackgroundResource(R.drawable.liveview_split_4);
            mImgNineLand.setBackgroundResource(R.drawable.liveview_split_9);
            mImgHexLand.setBackgroundResource(R.drawable.liveview_split_16);
        } else if (channeltype == ChannelType.FOUR) {
            mImgOne.setBackgroundResource(R.drawable.liveview_split_1);
            mImgFour.setBackgroundResource(R.drawable.liveview_split_4_stay);
            mImgNine.setBackgroundResource(R.drawable.liveview_split_9);
            mImgHex.setBackgroundResource(R.drawable.liveview_split_16);

            mImgOneLand.setBackgroundResource(R.drawable.liveview_split_1);
            mImgFourLand.setBackgroundResource(R.drawable.liveview_split_4_stay);
            mImgNineLand.setBackgroundResource(R.drawable.liveview_split_9);
            mImgHexLand.setBackgroundResource(R.drawable.liveview_split_16);
        } else if (channeltype == ChannelType.NINE) {
            mImgOne.setBackgroundResource(R.drawable.liveview_split_1);
            mImgFour.setBackgroundResource(R.drawable.liveview_split_4);
            mImgNine.setBackgroundResource(R.drawable.liveview_split_9_stay);
            mImgHex.setBackgroundResource(R.drawable.liveview_split_16);

            mImgOneLand.setBackgroundResource(R.drawable.liveview_split_1);
            mImgFourLand.setBackgroundResource(R.drawable.liveview_split_4);
            mImgNineLand.setBackgroundResource(R.drawable.liveview_split_9_stay);
            mImgHexLand.setBackgroundResource(R.drawable.liveview_split_16);
        } else if (channeltype == ChannelType.HEX) {
            mImgOne.setBackgroundResource(R.drawable.liveview_split_1);
            mImgFour.setBackgroundResource(R.drawable.liveview_split_4);
            mImgNine.setBackgroundResource(R.drawable.liveview_split_9);
            mImgHex.setBackgroundResource(R.drawable.liveview_split_16_stay);

            mImgOneLand.setBackgroundResource(R.drawable.liveview_split_1);
            mImgFourLand.setBackgroundResource(R.drawable.liveview_split_4);
            mImgNineLand.setBackgroundResource(R.drawable.liveview_split_9);
            mImgHexLand.setBackgroundResource(R.drawable.liveview_split_16_stay);
        }
    }

    private void touchOperateListener(List<Monitor> monitorList) {

        for (Monitor monitor : monitorList) {
            // Zoom is turned off on every monitor.
            monitor.support_zoom = false;
            monitor.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, final MotionEvent event) {
                    // While recording, touches are consumed and the selected channel cannot
                    // change.
                    if (isRecording) {
                        ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.record_ing).toString());
                        return true;
                    }

                    channelOldSelected = channelCurSelected;
                    // monitor views carry ids starting at 14000, one per channel
                    channelCurSelected = v.getId() - 14000;
                    codeRateUpdateTime = 10;
                    if (channelOldSelected != channelCurSelected) {
                        isChannelChange = true;
                    }

                    // channelCurSelected indexes devices directly, so devices must hold at least
                    // channelTotal entries.
                    if (devices.size() > 0) {
                        curSelectedMonitor = devices.get(channelCurSelected);
                    }

                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
    }


    private void reQueryQuality() {
        if (curSelectedMonitor.isPlaying()) {
            resetImageQuality(curSelectedMonitor.getQuality());
        }
    }

    private final boolean handlerFlingByNetConn(MotionEvent e1, MotionEvent e2) {
        // Flings are handled only when the renderer's m_rate is 0 and one of the attr3 or network
        // conditions holds. attr3 reaches parseInt only after the empty and "null" checks, so any
        // other value must be an integer.
        if ((curSelectedMonitor.monitor.glRenderer.m_rate == 0)
                && (TextUtils.isEmpty(curDeviceInfo.getAttr3())
                || NetworkUtils.getWifiName(this).contains("ZWAP")
                || "null".equals(curDeviceInfo.getAttr3())
                || Integer.parseInt(curDeviceInfo.getAttr3()) <= 0 || list.contains("3"))) {

            float fu = e2.getX() - e1.getX();
            // Cameras without PTZ on a multi-channel device page through channels. Everything else
            // turns the fling into a PTZ move.
            if ((!curSelectedMonitor.monitor.isPTZCap)
                    && (curDeviceInfo.getChannelSize() != 1)) {

                if (curDeviceInfo.getChannelSize() == 1) {
                    return true;
                }
                // A swipe to the right of more than 20 px goes to the previous channel or page
                // (direction 0). A swipe left goes to the next one (direction 1).
                if (fu > 20) {
                    if (channelType == ChannelType.ONE) {
                        if (isInitMode == ChannelType.FOUR)
                            doSingleResult(0);
                        else {
                            doSingleResultByInitMode(0);
                        }

                    } else if (channelType == ChannelType.FOUR) {
                        doMoreResult(0);
                    } else if (channelType == ChannelType.NINE) {
                        doMoreResultByNine(0);
                    } else {
                        doMoreResultByHex(0);
                    }

                    return true;
                } else if (fu < -20) {
                    if (channelType == ChannelType.ONE) {
                        // In single view, moving forward stops at an empty slot or at the last
                        // channel of the current device.
                        if (curSelectedMonitor.getDid().length() != 0 && channelCurSelected != (curSelectedMonitor.getChannelSize() - 1)) {
                            if (isInitMode == ChannelType.FOUR)
                                doSingleResult(1);
                            else {
                                doSingleResultByInitMode(1);
                            }
                        }

                    } else if (channelType == ChannelType.FOUR) {
                        doMoreResult(1);
                    } else if (channelType == ChannelType.NINE) {
                        doMoreResultByNine(1);
                    } else {
                        doMoreResultByHex(1);
                    }

                    return true;
                }
            } else {
                // Only the dominant axis moves the camera. Equal horizontal and vertical distances
                // send no command.
                float fuy = e2.getY() - e1.getY();

                float fu111 = Math.abs(fuy);
                float fu222 = Math.abs(fu);

                if (fu > 20 && fu222 > fu111) {
                    ptzAuto("right");
                } else if (fu < -20 && fu222 > fu111) {
                    ptzAuto("left");
                }

                if (fuy > 20 && fu111 > fu222) {
                    ptzAuto("down");
                } else if (fuy < -20 && fu111 > fu222) {
                    ptzAuto("up");
                }

            }
        }
        // Flings are always reported as consumed, even when nothing happened.
        return true;
    }

    /**
     * Grid layout the monitors were last built in (FOUR after initMonitor).
     */
    private ChannelType isInitMode;

    /**
     * Steps one channel in single view. At either end the index is clamped back and the view is
     * left unchanged.
     */
    private void doSingleResultByInitMode(int direction) {
        codeRateUpdateTime = 10;
        switch (direction) {
            case 0:
                channelCurSelected--;
                if (channelCurSelected < 0) {
                    channelCurSelected = 0;
                    return;
                }
                if (mCapCache != null)
                    showDoubleIrcut(mCapCache.isSupportDoubleIrCut(channelCurSelected + 1));

                if (isInitMode == ChannelType.NINE) {
                    // The stream is re-targeted only when there are more slots than one 9-grid
                    // page holds.
                    if (devices.size() > 9) {
                        curChannelStreamByOnes();
                    }
                    viewOneChannelbyInitMode();
                } else if (isInitMode == ChannelType.HEX) {
                    if (devices.size() > 16) {
                        curChannelStreamByOnes();
                    }
                    viewOneChannelbyInitMode();
                }
                break;
            case 1:
                channelCurSelected++;
                if (channelCurSelected >= channelTotal) {
                    channelCurSelected = channelTotal - 1;
                    return;
                }
                if (mCapCache != null)
                    showDoubleIrcut(mCapCache.isSupportDoubleIrCut(channelCurSelected + 1));
                if (isInitMode == ChannelType.NINE) {
                    if (devices.size() > 9) {
                        curChannelStreamByOnes();
                    }
                    viewOneChannelbyInitMode();
                } else if (isInitMode == ChannelType.HEX) {
                    if (devices.size() > 16) {
                        curChannelStreamByOnes();
                    }
                    viewOneChannelbyInitMode();
                }
                break;
            default:
                break;
        }
    }

    private void viewOneChannelbyInitMode() {
        if (channelType != ChannelType.ONE) {
            channelType = ChannelType.ONE;
            modeChange(ChannelType.ONE);
        }

        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);

        if (isInitMode == ChannelType.NINE) {
            monitorView.viewSingleByNine(channelCurSelected, channelTotal);
        } else if (isInitMode == ChannelType.HEX) {
            monitorView.viewSingleByHex(channelCurSelected, channelTotal);
        }

        // The page indicator counts the device's own channels for a real device, and all slots for
        // an empty one.
        int size = channelTotal;
        if (curSelectedMonitor.getDid().length() > 0) {
            size = curSelectedMonitor.getChannelSize();
        }
        indicatorsView.setPageInfo(channelCurSelected, size);
        indicatorsViewLand.setPageInfo(channelCurSelected, size);
    }

    private void cutMonitorByInitMode(int channel) {
        if (isInitMode == ChannelType.NINE) {
            monitorView.isSelectedChannelByNine(channel);
        } else if (isInitMode == ChannelType.HEX) {
            monitorView.isSelectedChannelByHex(channel);
        }

        // move the audio stream to the newly selected channel
        isChannelChange = true;
        // channelSupportAudio holds the slot whose audio stream is open. The flag is forced true
        // just above, so audio follows every selection while audio is supported. The bounds check
        // keeps the close call from indexing past devices.
        if (isSupportAudio) {
            if (isChannelChange) {
                if (channelSupportAudio < devices.size()) {
                    DevicesManage.getInstance().closeAudioStream(devices.get(channelSupportAudio).getDid(), Integer.toString(devices.get(channelSupportAudio).getChannel()));
                    DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
                }
                channelSupportAudio = channelCurSelected;
            }
        }
        // Cleared so the next touch compares against a fresh state.
        isChannelChange = false;
    }

    private void doMoreResultByNine(int direction) {
        // Page index within the 9-grid. For example channel 11 is on page 1, and a swipe back
        // lands on channel 2, keeping the same cell position.
        int btn = channelCurSelected / 9;
        codeRateUpdateTime = 10;
        switch (direction) {
            case 0:
                btn--;
                if (btn < 0) {
                    return;
                }
                channelCurSelected = channelCurSelected - 9;
                if (mCapCache != null)
                    showDoubleIrcut(mCapCache.isSupportDoubleIrCut(channelCurSelected + 1));
                viewNineChannel();
                //start the cmd
                if (devices.size() > 9) {
                    curChannelStreamByOnes(9);
                }
                break;
            case 1:
                btn++;
                // The page count is channelTotal / 9, rounded down. With 16 slots that is 1, so
                // only page 0 can be reached.
                if (btn >= channelTotal / 9) {
                    return;
                }
                channelCurSelected = channelCurSelected + 9;
                if (mCapCache != null)
                    showDoubleIrcut(mCapCache.isSupportDoubleIrCut(channelCurSelected + 1));
                viewNineChannel();
                //start the cmd
                if (devices.size() > 9) {
                    curChannelStreamByOnes(9);
                }
                break;
            default:
                break;
        }
    }

    private void viewNineChannel() {
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(ChannelType.NINE);
        }

        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);

        monitorView.viewMoreByNine(channelCurSelected, channelTotal, isReopen);
        // Pages are counted as channelTotal / 9. Slots past the last full page of nine are not
        // counted.
        indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal / 9);
        indicatorsViewLand.setPageInfo(channelCurSelected / 9, channelTotal / 9);

    }

    private void viewHexChannel() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(ChannelType.HEX);
        }

        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);

        monitorView.viewMoreByHex(channelCurSelected, channelTotal, isReopen);
        indicatorsView.setPageInfo(channelCurSelected / 16, channelTotal / 16);
        indicatorsViewLand.setPageInfo(channelCurSelected / 16, channelTotal / 16);
    }

    private void doMoreResultByHex(int direction) {
        // Same paging with 16 per page. With 32 slots, channel 20 is on page 1, and a swipe back
        // goes to channel 4.
        int btn = channelCurSelected / 16;
        codeRateUpdateTime = 10;
        switch (direction) {
            case 0:
                btn--;
                if (btn < 0) {
                    return;
                }
                channelCurSelected = channelCurSelected - 16;
                viewHexChannel();
                //start the cmd
                if (devices.size() > 16) {
                    curChannelStreamByOnes(16);
                }
                break;
            case 1:
                btn++;
                if (btn >= channelTotal / 16) {
                    return;
                }
                channelCurSelected = channelCurSelected + 16;
                viewHexChannel();
                //start the cmd
                if (devices.size() > 16) {
                    curChannelStreamByOnes(16);
                }
                break;
            default:
                break;
        }
    }

    private void ptzAuto(String direction) {
        // Empty padding slots have an empty did, so PTZ on them does nothing.
        MonitorInfo curSelectedMonitorNew = devices.get(channelCurSelected);

        if (curSelectedMonitorNew == null) {
            ToastUtil.showToast(this, getText(R.string.ple_select_channel).toString());
            return;
        }
        String did = curSelectedMonitorNew.getDid();

        if (TextUtils.isEmpty(did)) {
            return;
        }

        // The preferences are loaded here if this runs before session was set.
        if (session == null) {
            session = PreferenceManager.getDefaultSharedPreferences(this);
        }

        // A nonzero ptzSpeedCgi takes priority. Otherwise the stored "ptz_speed" is used, with 9
        // as the default. Channel and speed are passed as strings.
        DevicesManage.getInstance().ptzNormal(did, Integer.toString(curSelectedMonitorNew.getChannel()), direction, (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", null);
    }

    private void doSingleResult(int direction) {
        codeRateUpdateTime = 10;
        switch (direction) {
            case 0:
                channelCurSelected--;
                if (channelCurSelected < 0) {
                    channelCurSelected = 0;
                    return;
                }
                if (mCapCache != null)
                    showDoubleIrcut(mCapCache.isSupportDoubleIrCut(channelCurSelected + 1));
                // The stream is switched before the single view is shown for the new channel.
                curChannelStreamByOnes();
                viewOneChannel();
                break;
            case 1:
                channelCurSelected++;
                if (channelCurSelected >= channelTotal) {
                    channelCurSelected = channelTotal - 1;
                    return;
                }
                if (mCapCache != null)
                    showDoubleIrcut(mCapCache.isSupportDoubleIrCut(channelCurSelected + 1));
                curChannelStreamByOnes();
                viewOneChannel();
                break;
            default:
                break;
        }
    }

}
