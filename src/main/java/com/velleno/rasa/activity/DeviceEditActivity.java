/*
 * Shows and edits the settings of one device, picked from FList by the "position" extra, and saves
 * its nickname, login name and password. setUpView finds the views, and setUpListeners relies on
 * them. setUpListeners loads the device and registers the broadcast receiver. For an online device
 * it then either sends a batch of DevicesManage queries (single channel) or mounts
 * DeviceHVRFragment (more than one channel). Replies arrive as broadcasts, which the receiver
 * turns into summary labels and row visibility; some replies set off the next query, as
 * capabilities lead on to the firmware-list and IR-cut requests. Rows open other screens,
 * onActivityResult refreshes the matching label, and quit saves through the server, shared
 * preferences or the local database, depending on the stored login mode.
 */
package com.velleno.rasa.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.welteren.erp.operate.HttpOperate;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.Api;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.database.DatabaseManager;
import com.velleno.rasa.fragment.DeviceHVRFragment;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.GRAPTH;
import com.velleno.rasa.model.converter.ModelConverter;
import com.velleno.rasa.model.xmlconfig.ALARM_AUDIO;
import com.velleno.rasa.model.xmlconfig.CFG_4GCARD;
import com.velleno.rasa.model.xmlconfig.DEV_CAP;
import com.velleno.rasa.model.xmlconfig.EMAIL;
import com.velleno.rasa.model.xmlconfig.FTP;
import com.velleno.rasa.model.xmlconfig.INFO_4GCARD;
import com.velleno.rasa.model.xmlconfig.IRCUT;
import com.velleno.rasa.model.xmlconfig.MOVE;
import com.velleno.rasa.model.xmlconfig.PEOPLE;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.rasa.utils.BitmapUtils;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LanguageTypeUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.LoginDataUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.UIUtils;
import com.velleno.rasa.utils.XmlUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;
import com.welteren.gcd10000.global.Constants;

public class DeviceEditActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DeviceEditActivity";
    /**
     * The first action is received: it carries "status" and "channelSize" for this screen. The
     * second is sent by refreshDeviceStatus with a "DID" extra to ask for a fresh status.
     */
    public static final String RET_UPDATE_DEVICE_STATUS_SUCCESS = "DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS";
    public static final String UPDATE_DEVICE_STATUS_SUCCESS = "DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS";
    /**
     * Handler message codes. EDIT_PREPARE shows the progress dialog and schedules EDIT_FINISHED
     * 15000 ms later, which reports a timeout if the dialog is still up. REQUEST_REFRESH is
     * matched in onActivityResult as a request code.
     */
    private static final int EDIT_PREPARE = 110;
    private static final int EDIT_FINISHED = 120;
    private static final int REQUEST_REFRESH = 130;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to decide which
     * summary label to refresh or re-query.
     */
    private static final int REQUEST_CODE_SET = 901;
    private static final int REQUEST_CODE_SET_TIME = 898;
    private static final int REQUEST_CODE_SET_MIRROR = 899;
    private static final int REQUEST_CODE_SET_IRCUT = 900;
    private static final int REQUEST_CODE_SET_EMAIL = 902;
    private static final int REQUEST_CODE_SET_FTP = 903;
    private static final int REQUEST_CODE_SET_MOVE = 904;
    private static final int REQUEST_CODE_SET_ALARM_AUDIO = 905;
    private static final int REQUEST_CODE_SET_PEOPLE = 906;
    private static final int REQUEST_CODE_SET_GRAPTH = 907;
    private static final int REQUEST_EMAIL_UNBOUND = 908;
    private static final int REQUEST_CODE_SECURITY = 909;
    /**
     * Zero message code; the handler only dismisses the progress dialog for it, with no toast.
     */
    private static final int TIME_OUT = 0;

    private ImageView backBtn, keepBtn;
    private TextView mTitle;
    /**
     * Request lines handed to DevicesManage.cmd902, paired with the markers the receiver looks for
     * in the reply text. Matching uses contains, in the fixed order of the receiver's else-if
     * chain, so a reply is handled by the first marker it contains.
     */
    private static final String GET_SNAPSHOT = "GET /Snapshot/Config";
    private static final String GET_FTP = "GET /Network/FTP";
    private static final String GET_ALARM = "GET /Pictures/1/Motion";
    private static final String GET_ALARM_XML = "Motion";
    private static final String GET_IRCUT = "GET /Images/1/IrCutFilter";
    private static final String GET_IRCUT_XML = "IrCutFillter";
    private static final String GET_EMAIL = "GET /Network/Email";
    private static final String GET_EMAIL_XML = "EMail";
    private static final String GET_SH_XML = "ShakingHead";
    private static final String GET_DEVCAP_XML = "Device";
    private static final String GET_DEVCAP = "GET /System/DeviceCap";
    private static final String PUT_DEVCAP_XML = "/System/DeviceCap";
    private static final String GET_FTP_XML = "FTP";
    /**
     * Prefix for the firmware-list request. The version type is appended after the equals sign.
     */
    private static final String GET_UPDATELIST = "GET /System/CloudUpgradeFirmwareList?VersionType=";
    private static final String GET_UPDATELIST_ALL = "GET /System/CloudUpgradeFirmwareList?VersionType=all";
    private static final String GET_UPDATELIST_XML = "FirmwareList";
    private static final String GET_UPDATELIST_XML_ERROR = "/System/CloudUpgradeFirmwareList";
    /**
     * Request line that prefixes the server info which UpdateServerThread downloads and forwards
     * to the device.
     */
    private static final String PUT_UPDATESERVER = "PUT /System/CloudUpgradeServerInfo";
    private static final String PUT_UPDATESERVER_XML = "/System/CloudUpgradeServerInfo";
    private static final String GET_PEOPLEL_XML = "PeopleDetect";
    private static final String GET_ALARM_AUDIO = "GET /System/AudioAlarmConfig";
    private static final String GET_4GCARD = "4GCardInfo";
    private static final String GET_4GCARD_INFO = "GET /Network/Interfaces/3/4GCardInfo";

    private TextView tvDid;
    private TextView tvSdcard;
    private ImageView ivQR;
    private EditText edtUserName, edtSecurityCode, edtNickName;
    private SharedPreferences session;
    private TextView tvTime, tvMirror, tvIRCut;
    private TextView tvApMode;
    private TextView tvMove;

    private TextView tvEmail;
    private TextView tvFtp;
    private TextView tvAlarmAudio;
    private TextView dev_alarm_graph_tv;
    private TextView dev_set_4gcard_tv;
    private LinearLayout layoutObs, layoutTime, wifiConfig,
            layoutFamily, layoutSecurity, layoutMirror, layoutIRCut, layoutInfo,
            layoutOSD, layoutStream, layoutSDCard, layoutRecord, layoutEmail, layoutFtp,
            layoutMove, layouthd, dev_set_hd_layout, layoutCommon, layoutIpc,
            layoutUpdate, layoutNet, layoutAudio, layoutCapture, layoutDevInfo, layoutPtz,
            layoutAlarmAudio, dev_alarm_graph_layout, dev_4gcard_layout, layoutMore, layoutHVR;
    private DeviceInfo device;

    private TextView tvStatus;
    private LinearLayout tvGetStatus;
    /**
     * Set by regFilter so onDestroy unregisters the main receiver only when it was registered. It
     * is reset before unregistering, so a second pass skips the call.
     */
    private boolean isRegFilter = false;
    /**
     * Set once the single-channel settings are shown, and passed as the "ipc" extra to the
     * device-info screen.
     */
    private boolean ipc = false;

    private TextView tvInfoVersion;
    private Dialog exitDialog;
    private int position;
    private DEV_CAP cap;
    private TextView ivUpdate;
    private String curVersion;
    /**
     * Cleared in onPause and set in onResume. The receiver drops HTTP config replies while it is
     * false, so replies that arrive while another screen is on top never touch these labels.
     */
    private boolean isResume = true;
    private EMAIL mEmail;
    private View layoutRegionalProtection;
    /**
     * When true, a received firmware list opens UpdateActivity at once and the follow-up IR-cut
     * query is skipped.
     */
    private boolean positiveUpdate = false;
    private Dialog updateDialog;
    private List<UPDATE_FIRMWARE> updateList;
    private PEOPLE people;
    private TextView dev_set_hd_tv, tvMore, tvDevicePassword;
    /**
     * Password that quit saves. It starts as the device's stored password and afterwards follows
     * the trimmed text of the security-code field through its TextWatcher.
     */
    private String etPwd = "";
    /**
     * When true, the next IR-cut reply also re-requests snapshot, motion, email and FTP settings,
     * then clears the flag so this happens once.
     */
    private boolean moreSetFresh = false;
    private boolean isRegFilterManager = false;
    private CFG_4GCARD cfg;
    private INFO_4GCARD info;
    private GRAPTH grapth;
    private DeviceHVRFragment hvrFragment;

    /**
     * Registers the main receiver for the eight reply actions below. setUpListeners calls it only
     * when a device was found, which is why onDestroy checks isRegFilter first.
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_DEVICEINFO");
        filter.addAction(RET_UPDATE_DEVICE_STATUS_SUCCESS);
        filter.addAction("com.welteren.gcd10000.RET_GET_DEVICETIME");
        filter.addAction("com.welteren.gcd10000.RET_GET_MIRROR_MODE");
        filter.addAction("com.welteren.gcd10000.RET_DEVICECAP");
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
        filter.addAction("com.welteren.gcd10000.RET_GET_SDCARD_INFO");
        registerReceiver(receiver, filter);
    }

    /**
     * Handles every reply for this screen on the main thread. It dispatches on the action, and for
     * HTTP config replies on marker substrings in the XML.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast, whatever its action, closes the progress dialog and cancels the
            // pending timeout. The first reply of any kind therefore ends the wait started by
            // EDIT_PREPARE.
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
                handler.removeMessages(EDIT_FINISHED);
            }

            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.dismiss();
            }

            String action = intent.getAction();
            String result = intent.getStringExtra("result");

            // Replies for another DID are ignored; with no device loaded, any reply is accepted.
            // The stored version feeds the firmware comparison and checkVersion later.
            if (action.equals("com.welteren.gcd10000.RET_DEVICEINFO")) {
                String did = intent.getStringExtra("DID");
                if (device != null && !did.equals(device.getDid())) {
                    return;
                }
                curVersion = intent.getStringExtra("version");
                tvInfoVersion.setText(curVersion);
            } else if (action.equals(RET_UPDATE_DEVICE_STATUS_SUCCESS)) {
                // -1 is the fallback when the extra is missing, and such intents are ignored. A
                // missing channelSize counts as 1 and so selects the single-channel layout.
                int status = intent.getIntExtra("status", -1);
                int channelSize = intent.getIntExtra("channelSize", 1);
                if (status == -1) {
                    return;
                }
                setEditStatus(status);
                // Online: refresh device info and build the layout for the channel count. Any
                // other status hides both layouts, so the screen then shows only the editable
                // fields.
                if (status == Constants.DeviceState.ONLINE) {
                    DevicesManage.getInstance().getDeviceInfo(device.getDid());
                    if (channelSize == 1) {
                        showIPCSettings();
                    } else {
                        showHVRSettings();
                    }
                    ToastUtil.showToast(DeviceEditActivity.this, getString(R.string.get_device_status));
                } else {
                    hideIPCSettings();
                    hideHVRSettings();

                }
            } else if (action.equals("com.welteren.gcd10000.RET_GET_DEVICETIME")) {
                // Calendar.MONTH counts from 0, hence the +1. Example: month 2, day 5, 9:07:03
                // gives "...-3-5 09:07:03". Only the clock part is zero-padded.
                GregorianCalendar cal = (GregorianCalendar) intent
                        .getSerializableExtra("time");
                if ("ok".equals(result)) {
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH) + 1;
                    int date = cal.get(Calendar.DAY_OF_MONTH);
                    int hour = cal.get(Calendar.HOUR_OF_DAY);
                    int minute = cal.get(Calendar.MINUTE);
                    int second = cal.get(Calendar.SECOND);
                    String strTime = String.format("%02d:%02d:%02d", hour, minute, second);

                    tvTime.setText(year + "-" + month + "-" + date + " " + strTime);
                }
            } else if (action.equals("com.welteren.gcd10000.RET_GET_MIRROR_MODE")) {
                // Modes other than the three listed leave the previous label in place.
                if ("ok".equals(result)) {
                    String mirrorMode = intent.getStringExtra("mode");
                    if ("up-down".equals(mirrorMode)) {
                        tvMirror.setText(getString(R.string.dev_mirror_mode_up_down));
                    } else if ("left-right".equals(mirrorMode)) {
                        tvMirror.setText(getString(R.string.dev_mirror_mode_left_right));
                    } else if ("center".equals(mirrorMode)) {
                        tvMirror.setText(getString(R.string.dev_mirror_mode_center));
                    }
                }
            } else if (action.equals("com.welteren.gcd10000.RET_DEVICECAP")) {
                // Unlike the device-info branch, this one also drops the reply when no device is
                // loaded.
                String did = intent.getStringExtra("DID");
                if (device == null || !did.equals(device.getDid())) {
                    return;
                }

                String sd = intent.getStringExtra("sd");
                // "yes" reveals the SD card, recording and capture rows and requests card sizes.
                // The RET_GET_SDCARD_INFO branch then fills the SD label.
                if ("yes".equals(sd)) {
                    layoutSDCard.setVisibility(View.VISIBLE);
                    layoutRecord.setVisibility(View.VISIBLE);
                    layoutCapture.setVisibility(View.VISIBLE);
                    DevicesManage.getInstance()
                            .getSDcardInfo(device.getDid());
                }
            } else if (action.equals("com.welteren.gcd10000.RET_GET_NETWORK_INFO")) {
                if ("ok".equals(result)) {
                    // "AP" and "unknown" get their own labels; any other value is shown as station
                    // mode.
                    String apMode = intent.getStringExtra("apMode");
                    if (apMode.equals("AP")) {
                        tvApMode.setText(getString(R.string.wifi_type_ap));
                    } else if (apMode.equals("unknown")) {
                        tvApMode.setText(getText(R.string.unknown));
                    } else {
                        tvApMode.setText(getString(R.string.wifi_type_sta));
                    }
                }
            } else if (action.equals("com.welteren.gcd10000.RET_GET_SDCARD_INFO")) {
                if ("ok".equals(intent.getStringExtra("result"))) {
                    // Both sizes are divided by 1024 twice and rounded half-up to two places, and
                    // free space is shown first. Example: total "31457280" and available "5242880"
                    // give "5.0 / 30.0 G".
                    double totalMem = Double.parseDouble(intent.getStringExtra("total")) / 1024 / 1024;
                    BigDecimal b1 = new BigDecimal(totalMem);
                    totalMem = b1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    double freeMem = Double.parseDouble(intent.getStringExtra("available")) / 1024 / 1024;
                    BigDecimal b2 = new BigDecimal(freeMem);
                    freeMem = b2.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tvSdcard.setText(freeMem + " / " + totalMem + " G");
                }
            } else if (action.equals("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP")) {
                // Guards in order: screen in front, reply for this DID, a response that HttpUtils
                // accepts, and a non-null info string. Any failed check drops the reply silently.
                if (!isResume) {
                    return;
                }
                String did = intent.getStringExtra("deviceId");
                if (did == null || !did.equals(device.getDid())) {
                    return;
                }
                String http = intent.getStringExtra("http");
                if (!HttpUtils.checkInvalid(http)) {
                    return;
                }
                String tag = intent.getStringExtra("tag");
                String xml = HttpUtils.getResponseXML(http);
                String xmlString = HttpUtils.getHttpXmlInfo(xml);
                if (xmlString == null) {
                    return;
                }
                LogUtils.e("dev_", xml);
                // Capability reply. It decides which optional rows exist. Because the test is
                // contains("Device"), any reply text holding that word is handled here before
                // later markers are tried.
                if (xmlString.contains(GET_DEVCAP_XML)) {
                    cap = XmlUtils.parseCAP(xml);
                    if (cap == null) {
                        return;
                    }
                    // A true PeopleDetect flag shows the people-detection row.
                    if (cap.PeopleDetect) {
                        dev_set_hd_layout.setVisibility(View.VISIBLE);
                    }
                    // Cloud upgrade: a single-channel device gets the update row, otherwise the
                    // HVR fragment is told through an "update" broadcast. Both paths then start
                    // UpdateServerThread, whose result sets off the firmware-list request.
                    if ("true".equalsIgnoreCase(cap.cloud_upgrade)) {
                        if (device != null && device.getChannelSize() == 1) {
                            //ipc
                            layoutUpdate.setVisibility(View.VISIBLE);
                        } else {
                            //nvr
                            Intent intentUpdate = new Intent();
                            intentUpdate.putExtra("result", "update");
                            intentUpdate.setAction("HVR_CHANNEL_MANAGER");
                            MyApplication.app.sendBroadcast(intentUpdate);
                        }
                        new UpdateServerThread().start();
                    }
                    // Anything but "false", including a missing value, shows the wired network
                    // row.
                    if (!"false".equalsIgnoreCase(cap.isWiredNetwork)) {
                        layoutNet.setVisibility(View.VISIBLE);
                    }
                    // The email label depends on cap.isShakingHead. If the email reply came before
                    // this one, it is rendered again here, so the label ends up right whichever
                    // reply arrives first.
                    if (mEmail != null) {
                        if (cap != null && "true".equalsIgnoreCase(cap.isShakingHead)) {
                            if (!TextUtils.isEmpty(mEmail.smtpServer) && !TextUtils.isEmpty(mEmail.senderAdd)) {
                                tvEmail.setText(mEmail.senderAdd);
                            } else {
                                tvEmail.setText(getResources().getText(R.string.not_bind));
                            }
                        } else {
                            if (mEmail.enable) {
                                tvEmail.setText(getString(R.string.dev_email_enable));
                            } else {
                                tvEmail.setText(getString(R.string.off));
                            }
                        }
                    }
                    // Shows or hides the regional protection row from the PolygonRegion flag.
                    UIUtils.setVisibility(layoutRegionalProtection, cap.PolygonRegion);
                } else if (xmlString.contains(GET_PEOPLEL_XML)) {
                    // The people-detection label reads "enabled" or "off" from the parsed Enable
                    // flag.
                    people = XmlUtils.parsePeople(xml);
                    if (people.Enable) {
                        dev_set_hd_tv.setText(getResources().getString(R.string.dev_email_enable));
                    } else {
                        dev_set_hd_tv.setText(getResources().getString(R.string.off));
                    }
                } else if (xmlString.contains(GET_IRCUT_XML)) {
                    // Maps the device's IR-cut mode string to a label. A null parse is logged with
                    // the raw reply, and an unrecognised mode leaves the label as it was.
                    IRCUT ircut = ModelConverter.convertXml(xml, IRCUT.class);
                    if (ircut != null) {
                        String ircut_mode = ircut.Mode;
                        if ("color".equals(ircut_mode)) {
                            tvIRCut.setText(getString(R.string.config_ircut_night_color));
                        } else if ("intelligent".equals(ircut_mode)) {
                            tvIRCut.setText(getString(R.string.config_ircut_night_intelligence));
                        } else if ("passivity".equals(ircut_mode)) {
                            tvIRCut.setText(getString(R.string.dev_ircut_mode_auto_passive));
                        } else if ("day".equals(ircut_mode)) {
                            tvIRCut.setText(getString(R.string.dev_ircut_mode_daytime));
                        } else if ("night".equals(ircut_mode)) {
                            tvIRCut.setText(getString(R.string.dev_ircut_mode_night));
                        } else if ("initiative".equals(ircut_mode)) {
                            tvIRCut.setText(getString(R.string.dev_ircut_mode_auto_active));
                        } else if ("time".equals(ircut_mode)) {
                            tvIRCut.setText(getString(R.string.dev_ircut_mode_timing));
                        } else if ("variableinfraredlight".equals(ircut_mode)) {
                            tvIRCut.setText(getString(R.string.dev_ircut_red));
                        } else if ("variablewhitelight".equals(ircut_mode)) {
                            tvIRCut.setText(getString(R.string.dev_ircut_white));
                        } else if (TextUtils.equals("normal white", ircut_mode)) {
                            tvIRCut.setText(getString(R.string.ordinary_white_light));
                        }
                    } else {
                        Log.e("test_ircut", "test_ircut=null  http=" + http + "  tag=" + tag);
                    }

                    // One-shot refresh of the other alarm-related summaries, tied to the IR-cut
                    // reply.
                    if (moreSetFresh) {
                        DevicesManage.getInstance().cmd902(device.getDid(),
                                GET_SNAPSHOT, "");
                        DevicesManage.getInstance().cmd902(device.getDid(),
                                GET_ALARM, "");
                        DevicesManage.getInstance().cmd902(device.getDid(), GET_EMAIL, "");
                        DevicesManage.getInstance().cmd902(device.getDid(), GET_FTP, "");
                        moreSetFresh = false;
                    }
                } else if (xmlString.contains(GET_EMAIL_XML)) {
                    // Same rendering as in the capability branch. A shaking-head device shows the
                    // sender address when both SMTP server and sender are set, or "not bound"
                    // otherwise; other devices show enabled or off.
                    mEmail = XmlUtils.parseEmail(xml);
                    if (mEmail != null) {
                        if (cap != null && "true".equalsIgnoreCase(cap.isShakingHead)) {
                            if (!TextUtils.isEmpty(mEmail.smtpServer) && !TextUtils.isEmpty(mEmail.senderAdd)) {
                                tvEmail.setText(mEmail.senderAdd);
                            } else {
                                tvEmail.setText(getResources().getText(R.string.not_bind));
                            }
                        } else {
                            if (mEmail.enable) {
                                tvEmail.setText(getString(R.string.dev_email_enable));
                            } else {
                                tvEmail.setText(getString(R.string.off));
                            }
                        }
                    }
                } else if (xmlString.contains(GET_FTP_XML)) {
                    // The FTP label reads "enabled" or "off"; a null parse leaves it unchanged.
                    FTP mFtp = XmlUtils.parseFTP(xml);
                    if (mFtp != null) {
                        if (mFtp.enable) {
                            tvFtp.setText(getString(R.string.dev_email_enable));
                        } else {
                            tvFtp.setText(getString(R.string.off));
                        }
                    }
                } else if (xmlString.contains(GET_SH_XML)) {
                    XmlUtils.parseFTP(xml);
                } else if (xmlString.contains(GET_ALARM_XML)) {
                    // The motion label reads "enabled" or "off"; a null parse leaves it unchanged.
                    MOVE move = XmlUtils.parseMove(xml);
                    if (move != null) {
                        if (move.enable) {
                            tvMove.setText(getString(R.string.dev_email_enable));
                        } else {
                            tvMove.setText(getString(R.string.off));
                        }
                    }
                } else if (xmlString.contains(GET_UPDATELIST_XML)) {
                    // Firmware list reply. It is reached after the server-info PUT succeeds, and
                    // it decides whether the update marker is shown.
                    List<UPDATE_FIRMWARE> updateList = XmlUtils.parseFirmwares(xml);
                    if (updateList != null && updateList.size() > 0) {
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                        }
                        // For a shaking-head device whose version checkVersion accepts (up to
                        // 1.1.0, empty or unparseable), the list is used only when the app
                        // language is simplified Chinese. Otherwise the method returns and no
                        // IR-cut query follows.
                        if (device != null && device.isShakingHead && checkVersion(curVersion)) {
                            if (LanguageTypeUtils.initLanguageActivity(DeviceEditActivity.this) != LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
                                return;
                            }
                        }
                        // Only the first entry is compared. Example: curVersion
                        // "2.0.1-12345678abc" becomes "V2.0.1 12345678", and the marker shows if
                        // the entry's Version differs. The text after the first dash needs at
                        // least eight characters for substring to succeed.
                        UPDATE_FIRMWARE newVersion = updateList.get(0);
                        String newVersionName = newVersion.Version;
                        if (curVersion != null && curVersion.length() > 0 && curVersion.split("-").length > 1) {
                            String curDate = curVersion.split("-")[0];
                            curDate = "V" + curDate + " " + curVersion.split("-")[1].substring(0, 8);
                            if (!newVersionName.equals(curDate)) {
                                ivUpdate.setVisibility(View.VISIBLE);
                            }
                        }
                        // Kept so the update row and the HVR fragment callback can pass the list
                        // to UpdateActivity.
                        DeviceEditActivity.this.updateList = updateList;
                        if (positiveUpdate) {
                            Intent versionIntent = new Intent(DeviceEditActivity.this, UpdateActivity.class);
                            versionIntent.putExtra("list", (Serializable) updateList);
                            versionIntent.putExtra("did", device.getDid());
                            versionIntent.putExtra("curVersion", curVersion);
                            startActivity(versionIntent);
                            DeviceEditActivity.this.updateList.clear();
                        }
                    }
                    // Continues the start-up query chain with the IR-cut request, whether or not
                    // the list was empty.
                    if (!positiveUpdate) {
                        DevicesManage.getInstance().cmd902(device.getDid(),
                                GET_IRCUT, "");
                    }
                } else if (xmlString.contains("AudioAlarm")) {
                    // Maps the alarm sound type to a label when Enable is "true", ignoring case,
                    // and shows disabled otherwise. Unknown types leave the label unchanged.
                    ALARM_AUDIO audio = XmlUtils.parseAlarmAudio(xml);
                    if (audio == null) {
                        return;
                    }
                    if (audio.Enable.equalsIgnoreCase("true")) {
                        if ("alarm".equals(audio.Type)) {
                            tvAlarmAudio.setText(getString(R.string.audio_alarm));
                        } else if ("dog".equals(audio.Type)) {
                            tvAlarmAudio.setText(getString(R.string.dev_audio_dog));
                        } else if ("custom".equals(audio.Type)) {
                            tvAlarmAudio.setText(getString(R.string.dev_audio_custom));
                        } else if ("warning area".equals(audio.Type)) {
                            tvAlarmAudio.setText(getString(R.string.dev_audio_warning));
                        } else if ("monitoring area".equals(audio.Type)) {
                            tvAlarmAudio.setText(getString(R.string.dev_audio_monitoring));
                        } else if ("welcome".equals(audio.Type)) {
                            tvAlarmAudio.setText(getString(R.string.dev_audio_welcome));
                        } else if ("Deep Water Warning".equals(audio.Type)) {
                            tvAlarmAudio.setText(getString(R.string.dev_audio_DeepWater));
                        } else if ("Private territory".equals(audio.Type)) {
                            tvAlarmAudio.setText(getString(R.string.dev_audio_PrivateTerritory));
                        } else if ("danger zone".equals(audio.Type)) {
                            tvAlarmAudio.setText(getString(R.string.dev_audio_DangerZone));
                        } else if ("Valuable objects".equals(audio.Type)) {
                            tvAlarmAudio.setText(getString(R.string.dev_audio_ValuableObjects));
                        } else if ("High Warning".equals(audio.Type)) {
                            tvAlarmAudio.setText(getString(R.string.dev_audio_HighWarning));
                        } else if ("Private Parking".equals(audio.Type)) {
                            tvAlarmAudio.setText(getString(R.string.dev_audio_PrivateParking));
                        }
                    } else {
                        tvAlarmAudio.setText(getString(R.string.record_mode_disable));
                    }
                } else if (xmlString.contains("ResponseStatus")) {
                    // Status replies to earlier requests, matched by the URL they echo.
                    RESPONSESTATUS status = XmlUtils.parseResponse(xml);
                    if (status.requestURL.contains(PUT_UPDATESERVER_XML)) {
                        // Status "0" for the server-info PUT leads to the default firmware-list
                        // request, which the branch above then handles.
                        if ("0".equals(status.statusCode)) {
                            DevicesManage
                                    .getInstance()
                                    .cmd902(
                                            device.getDid(),
                                            "GET /System/CloudUpgradeFirmwareList?VersionType=default HTTP/1.1",
                                            "");
                        }
                    } else if (status.requestURL.contains(PUT_DEVCAP_XML)) {
                        // A reply to the DeviceCap PUT, or an error for the firmware-list request,
                        // still moves on to the IR-cut query, so the chain does not stop at a
                        // failed step.
                        DevicesManage
                                .getInstance()
                                .cmd902(
                                        device.getDid(),
                                        GET_IRCUT, "");
                    } else if (status.requestURL.contains(GET_UPDATELIST_XML_ERROR)) {
                        DevicesManage
                                .getInstance()
                                .cmd902(
                                        device.getDid(),
                                        GET_IRCUT, "");
                    } else if (status.statusCode.startsWith("180")) {
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                        }
                        ToastUtil.showToast(DeviceEditActivity.this, getString(R.string.request_timeout));
                    }
                } else if (xmlString.contains(GET_4GCARD)) {
                    // The 4G row appears only once a non-empty ICCID is parsed. onClick reads
                    // info.ICCID for that row and relies on this.
                    info = XmlUtils.parse4GCARDInfo(xml);
                    if (info != null && !TextUtils.isEmpty(info.ICCID)) {
                        dev_4gcard_layout.setVisibility(View.VISIBLE);
                        dev_set_4gcard_tv.setText(info.ICCID);
                    }
                } else if (xmlString.contains("SnapshotConfig")) {
                    // A parsed snapshot config shows the row; a count that is empty or "0" is
                    // shown as blank text. A failed parse hides the row.
                    grapth = XmlUtils.parseGRAPTH(xml);
                    if (grapth != null) {
                        dev_alarm_graph_layout.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(grapth.SnapshotCount) || "0".equals(grapth.SnapshotCount)) {
                            dev_alarm_graph_tv.setText("");
                        } else {
                            dev_alarm_graph_tv.setText(grapth.SnapshotCount);
                        }
                    } else {
                        dev_alarm_graph_layout.setVisibility(View.GONE);
                    }
                }
            }
        }
    };
    /**
     * Runs as a check: if the progress dialog is still showing, it posts TIME_OUT so the handler
     * dismisses it.
     */
    private Runnable exitRunable = new Runnable() {

        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_device);
    }

    /**
     * Looks up every view used later; setUpListeners must run after this, because it dereferences
     * these fields.
     */
    @Override
    public void setUpView() {
        backBtn = (ImageView) findViewById(R.id.top_iv_left);
        keepBtn = (ImageView) findViewById(R.id.top_iv_right);
        mTitle = (TextView) findViewById(R.id.top_tv);
        edtUserName = (EditText) findViewById(R.id.edtUserName);
        edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);
        edtNickName = (EditText) findViewById(R.id.edtNickName);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        tvStatus = (TextView) findViewById(R.id.tv_device_status);
        tvGetStatus = (LinearLayout) findViewById(R.id.tv_get_status);
        layoutHVR = (LinearLayout) findViewById(R.id.dev_edit_hvr_layout);
        dev_set_hd_layout = (LinearLayout) findViewById(R.id.dev_set_hd_layout);
        layoutTime = (LinearLayout) findViewById(R.id.dev_set_time_layout);
        layoutObs = (LinearLayout) findViewById(R.id.dev_set_obs_record_layout);
        layoutFamily = (LinearLayout) findViewById(R.id.dev_set_family_layout);
        layoutSecurity = (LinearLayout) findViewById(R.id.dev_set_security_layout);
        layoutMirror = (LinearLayout) findViewById(R.id.dev_set_mirror_layout);
        layoutIRCut = (LinearLayout) findViewById(R.id.dev_set_ircut_layout);
        layoutInfo = (LinearLayout) findViewById(R.id.dev_set_info_layout);
        layoutDevInfo = (LinearLayout) findViewById(R.id.dev_info_layout);
        layoutOSD = (LinearLayout) findViewById(R.id.dev_set_osd_layout);
        layoutStream = (LinearLayout) findViewById(R.id.dev_set_stream_layout);
        layoutSDCard = (LinearLayout) findViewById(R.id.dev_set_sdcard_layout);
        layoutRecord = (LinearLayout) findViewById(R.id.dev_set_record_layout);
        wifiConfig = (LinearLayout) findViewById(R.id.dev_wifi_config);
        layoutEmail = (LinearLayout) findViewById(R.id.dev_set_email_layout);
        layoutFtp = (LinearLayout) findViewById(R.id.dev_set_ftp_layout);
        layoutMove = (LinearLayout) findViewById(R.id.dev_set_move_layout);
        layoutRegionalProtection = findViewById(R.id.dev_regional_protection_layout);
        dev_alarm_graph_layout = (LinearLayout) findViewById(R.id.dev_alarm_graph_layout);
        // Uses the same id as dev_set_hd_layout, so both fields point at one view: the
        // people-detection row.
        layouthd = (LinearLayout) findViewById(R.id.dev_set_hd_layout);
        layoutCommon = (LinearLayout) findViewById(R.id.dev_edit_common_set);
        layoutIpc = (LinearLayout) findViewById(R.id.dev_edit_ipc_layout);
        layoutUpdate = (LinearLayout) findViewById(R.id.dev_update_layout);
        layoutNet = (LinearLayout) findViewById(R.id.dev_set_network_layout);
        layoutAudio = (LinearLayout) findViewById(R.id.dev_set_audio_layout);
        layoutCapture = (LinearLayout) findViewById(R.id.dev_set_capture_layout);
        layoutPtz = (LinearLayout) findViewById(R.id.dev_ptz_layout);
        layoutAlarmAudio = (LinearLayout) findViewById(R.id.dev_alarm_audio_layout);
        dev_4gcard_layout = (LinearLayout) findViewById(R.id.dev_4gcard_layout);
        layoutMore = (LinearLayout) findViewById(R.id.edit_more_layout);
        tvMore = (TextView) findViewById(R.id.edit_more_tv);
        dev_set_4gcard_tv = (TextView) findViewById(R.id.dev_set_4gcard_tv);

        ivQR = (ImageView) findViewById(R.id.acti_edit_did_iv);
        tvDid = (TextView) findViewById(R.id.acti_edit_did);
        tvInfoVersion = (TextView) findViewById(R.id.dev_set_info_tv);
        tvTime = (TextView) findViewById(R.id.dev_set_time_tv);
        tvMirror = (TextView) findViewById(R.id.dev_set_mirror_tv);
        tvIRCut = (TextView) findViewById(R.id.dev_set_ircut_tv);
        ivUpdate = (TextView) findViewById(R.id.dev_set_update_iv);
        dev_set_hd_tv = (TextView) findViewById(R.id.dev_set_hd_tv);
        tvEmail = (TextView) findViewById(R.id.dev_set_email_tv);
        tvFtp = (TextView) findViewById(R.id.dev_set_ftp_tv);
        tvMove = (TextView) findViewById(R.id.dev_set_move_tv);
        tvApMode = (TextView) findViewById(R.id.dev_wifi_mode);
        tvSdcard = (TextView) findViewById(R.id.dev_set_sdcard_tv);
        tvAlarmAudio = (TextView) findViewById(R.id.dev_set_alarm_audio_tv);
        dev_alarm_graph_tv = (TextView) findViewById(R.id.dev_alarm_graph_tv);
        tvDevicePassword = (TextView) findViewById(R.id.dev_set_security_text);
        // In English the password label is set from a literal instead of a resource.
        if (LanguageTypeUtils.isEnglish(mContext)) {
            tvDevicePassword.setText("Device Password");
        }
        // Only afterTextChanged does work: it keeps etPwd equal to the trimmed field text, so
        // edits and the reload after the security screen both reach quit.
        edtSecurityCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                etPwd = s.toString().trim();

            }
        });
    }


    /**
     * Needs a loaded device. It reveals the single-channel block and fires the settings queries;
     * each reply later lands in the receiver and fills its label.
     */
    private void showIPCSettings() {
        layoutIpc.setVisibility(View.VISIBLE);
        tvMore.setVisibility(View.VISIBLE);
        tvMore.setText(getString(R.string.more));
        ipc = true;
        // Only AP-capable devices get the Wi-Fi row, and only they ask for network info, which
        // sets tvApMode.
        if (device.isAPDevice()) {
            wifiConfig.setVisibility(View.VISIBLE);
            DevicesManage.getInstance().getNetcardInfo(device.getDid());
        }
        // A positive ptzSpeed shows the PTZ row, and audio support shows the alarm-sound row.
        if (device.ptzSpeed > 0) {
            layoutPtz.setVisibility(View.VISIBLE);
        }
        if (device.isAudioSupport) {
            layoutAlarmAudio.setVisibility(View.VISIBLE);
        }
        DevicesManage.getInstance().cmd902(device.getDid(), GET_ALARM_AUDIO, "");
        DevicesManage.getInstance().cmd902(device.getDid(), GET_ALARM, "");
        DevicesManage.getInstance().cmd902(device.getDid(), GET_SNAPSHOT, "");
        DevicesManage.getInstance().cmd902(device.getDid(), GET_ALARM, "");
        DevicesManage.getInstance().cmd902(device.getDid(), GET_EMAIL, "");
        DevicesManage.getInstance().cmd902(device.getDid(), GET_FTP, "");
        DevicesManage.getInstance().cmd902(device.getDid(), "GET /Pictures/1/PeopleDetect", "");
        DevicesManage.getInstance().cmd902(device.getDid(), GET_4GCARD_INFO, "");
        // Fetched over HTTP here as well as through getDeviceCap below. The HTTP reply is what
        // sets cap and starts the upgrade chain.
        DevicesManage.getInstance().cmd902(device.getDid(), GET_DEVCAP, "");
        DevicesManage.getInstance().getDeviceSysTime(device.getDid());
        DevicesManage.getInstance().getMirrorMode(device.getDid(), "0");
        DevicesManage.getInstance().getDeviceCap(device.getDid());
        DevicesManage.getInstance().getDeviceInfo(device.getDid());
    }

    /**
     * Hides the expanded "more" panel and common settings too, so a later reconnect starts
     * collapsed.
     */
    private void hideIPCSettings() {
        layoutIpc.setVisibility(View.GONE);
        tvMore.setVisibility(View.GONE);
        layoutMore.setVisibility(View.GONE);
        layoutCommon.setVisibility(View.GONE);
    }

    /**
     * Creates a new DeviceHVRFragment and adds it to the HVR container. commitAllowingStateLoss
     * lets this run from a broadcast even after the activity state was saved.
     */
    private void showHVRSettings() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hvrFragment = new DeviceHVRFragment(this);
        hvrFragment.setPosition(position);
        // The fragment's cloud-update action opens UpdateActivity with the latest stored firmware
        // list and the "isNvr" flag.
        hvrFragment.setOnCloudUpdateClickListener(new DeviceHVRFragment.OnCloudUpdateClick() {
            @Override
            public void callback() {
                Intent versionIntent = new Intent(DeviceEditActivity.this, UpdateActivity.class);
                versionIntent.putExtra("list", (Serializable) updateList);
                versionIntent.putExtra("did", device.getDid());
                versionIntent.putExtra("curVersion", curVersion);
                versionIntent.putExtra("isNvr", true);
                startActivity(versionIntent);
            }
        });
        // The fragment's email state is fixed from cap and mEmail as they stand now; replies that
        // arrive later do not change it.
        if (cap != null && "true".equalsIgnoreCase(cap.isShakingHead)
                && mEmail != null && !TextUtils.isEmpty(mEmail.smtpServer) && !TextUtils.isEmpty(mEmail.senderAdd)) {
            hvrFragment.setEmail(true);
        } else {
            hvrFragment.setEmail(false);
        }
        ft.add(R.id.dev_edit_hvr_layout, hvrFragment);
        ft.commitAllowingStateLoss();
        layoutHVR.setVisibility(View.VISIBLE);
        // Asks for channel 1's capabilities by appending "/1" to the DeviceCap request.
        DevicesManage.getInstance()
                .cmd902(device.getDid(), GET_DEVCAP + "/" + 1, "");
        DevicesManage.getInstance().getDeviceInfo(device.getDid());

    }

    private void hideHVRSettings() {
        layoutHVR.setVisibility(View.GONE);
    }

    @Override
    public void setUpListeners() {
        mTitle.setText(getString(R.string.EditCamera));
        backBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        keepBtn.setBackgroundResource(R.drawable.iv_save);
        // The launching intent must carry an Integer "position"; a missing extra fails on
        // unboxing. The device is the FList entry at that index.
        position = (Integer) getIntent().getExtras().get("position");
        device = FList.getInstance().get(position);
        if (device != null) {
            regFilter();
            // Username and nickname must be non-null, because their lengths place the cursor at
            // the end of the text.
            edtUserName.setText(device.getUsername());
            edtUserName.setSelection(device.getUsername().length());
            etPwd = device.getPassword();
            edtNickName.setText(device.getNickName());
            edtNickName.setSelection(device.getNickName().length());
            tvDid.setText(device.getDid());
            Bitmap bitmap = BitmapUtils.generateBitmap(device.getDid(), 400, 400);
            ivQR.setImageBitmap(bitmap);
            ivQR.setOnClickListener(this);

            // The initial status decides the layout: an online single-channel device gets the IPC
            // queries, an online multi-channel one the HVR fragment. Offline devices show neither
            // until a status broadcast arrives.
            if (device.getChannelSize() == 1 && device.getStatus() == Constants.DeviceState.ONLINE) {
                showIPCSettings();
            }
            if (device.getChannelSize() > 1 && device.getStatus() == Constants.DeviceState.ONLINE) {
                showHVRSettings();
            }
            // The progress dialog is built ahead of time and cannot be cancelled by the user; only
            // replies, the timeout or onDestroy close it.
            if (exitDialog == null) {
                exitDialog = new Dialog(this, R.style.CommonDialogStyle);
                exitDialog.setContentView(R.layout.dialog_layout);
                exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                exitDialog.setCancelable(false);
            }

            setEditStatus(device.getStatus());

        }
        backBtn.setOnClickListener(this);
        keepBtn.setOnClickListener(this);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        tvGetStatus.setOnClickListener(this);
        layoutTime.setOnClickListener(this);
        layoutObs.setOnClickListener(this);
        layoutFamily.setOnClickListener(this);
        layoutSecurity.setOnClickListener(this);
        layoutMirror.setOnClickListener(this);
        layoutIRCut.setOnClickListener(this);
        layoutInfo.setOnClickListener(this);
        layoutDevInfo.setOnClickListener(this);
        layoutOSD.setOnClickListener(this);
        layoutStream.setOnClickListener(this);
        layoutSDCard.setOnClickListener(this);
        layoutRecord.setOnClickListener(this);
        wifiConfig.setOnClickListener(this);
        layoutEmail.setOnClickListener(this);
        layoutFtp.setOnClickListener(this);
        layoutMove.setOnClickListener(this);
        layoutRegionalProtection.setOnClickListener(this);
        dev_alarm_graph_layout.setOnClickListener(this);
        layouthd.setOnClickListener(this);
        layoutUpdate.setOnClickListener(this);
        layoutNet.setOnClickListener(this);
        layoutAudio.setOnClickListener(this);
        layoutCapture.setOnClickListener(this);
        layoutPtz.setOnClickListener(this);
        layoutAlarmAudio.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        dev_4gcard_layout.setOnClickListener(this);
    }

    /**
     * Runs on the thread that created the activity. It shows the progress dialog, times it out,
     * and reports timeouts for both dialogs.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    if (exitDialog != null)
                        exitDialog.dismiss();
                    break;
                case EDIT_PREPARE:
                    if (exitDialog == null) {
                        exitDialog = new Dialog(DeviceEditActivity.this, R.style.CommonDialogStyle);
                        exitDialog.setContentView(R.layout.dialog_layout);
                        exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                        exitDialog.setCancelable(false);
                    }
                    exitDialog.show();

                    // If no reply closes the dialog within 15000 ms, EDIT_FINISHED shows a timeout
                    // toast.
                    handler.sendEmptyMessageDelayed(EDIT_FINISHED, 15000);
                    break;
                case EDIT_FINISHED:
                    if (exitDialog != null && exitDialog.isShowing()) {
                        Toast.makeText(DeviceEditActivity.this, R.string.request_timeout,
                                Toast.LENGTH_LONG).show();
                        exitDialog.dismiss();

                    }

                    if (updateDialog != null && updateDialog.isShowing()) {
                        Toast.makeText(DeviceEditActivity.this, R.string.request_timeout,
                                Toast.LENGTH_LONG).show();
                        updateDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Posts EDIT_FINISHED if the update dialog is still showing, which reports a timeout and
     * closes it.
     */
    private Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            if (updateDialog.isShowing()) {
                handler.sendEmptyMessage(EDIT_FINISHED);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes with RESULT_CANCELED through quit(false). The super call still runs
            // afterwards.
            case KeyEvent.KEYCODE_BACK:
                quit(false);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps inside DoubleClickAble's interval are dropped, so a double tap does not
        // open a screen twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.top_iv_left:
                quit(false);
                break;
            case R.id.top_iv_right:
                quit(true);
                break;
            case R.id.acti_edit_did_iv:
                intent = new Intent(this, QRActivity.class);
                intent.putExtra("did", device.getDid());
                startActivity(intent);
                break;
            case R.id.dev_set_family_layout:
                intent = new Intent(this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_family");
                intent.putExtra("position", position);
                startActivity(intent);
                break;
            // Shows the progress dialog and broadcasts a status request. The
            // RET_UPDATE_DEVICE_STATUS_SUCCESS reply, or any other broadcast, closes it.
            case R.id.tv_get_status:
                handler.sendEmptyMessage(EDIT_PREPARE);
                refreshDeviceStatus(device.getDid());
                break;
            case R.id.dev_set_time_layout:
                intent = new Intent(this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_time");
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_CODE_SET_TIME);
                break;
            case R.id.dev_set_obs_record_layout:
                intent = new Intent(this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_obs_record");
                intent.putExtra("did", device.getDid());
                startActivity(intent);
                break;
            case R.id.dev_set_record_layout:
                startRecordActivity();
                break;
            case R.id.dev_set_security_layout:
                intent = new Intent(this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_security");
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_CODE_SECURITY);
                break;
            case R.id.dev_info_layout:
                intent = new Intent(this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_info");
                intent.putExtra("ipc", ipc);
                intent.putExtra("position", position);
                startActivity(intent);
                break;
            case R.id.dev_set_info_layout:
                intent = new Intent(this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_system");
                intent.putExtra("position", position);
                startActivity(intent);
                break;
            case R.id.dev_set_mirror_layout:
                intent = new Intent(this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_mirror");
                intent.putExtra("position", position);
                if (cap != null) {
                    intent.putExtra("isShakingHead", cap.isShakingHead);
                }
                startActivityForResult(intent, REQUEST_CODE_SET_MIRROR);
                break;
            case R.id.dev_set_ircut_layout:
                intent = new Intent(this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_ircut");
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_CODE_SET_IRCUT);
                break;
            case R.id.dev_set_osd_layout:
                intent = new Intent(this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_osd");
                intent.putExtra("position", position);
                startActivity(intent);
                break;
            case R.id.dev_set_stream_layout:
                intent = new Intent(this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_stream");
                intent.putExtra("position", position);
                startActivity(intent);
                break;

            case R.id.dev_wifi_config:
                intent = new Intent(this, NetWorkConfigActivity.class);
                intent.putExtra("did", device.getDid());
                startActivity(intent);
                break;
            case R.id.dev_set_email_layout:
                setEmail();
                break;
            case R.id.dev_set_move_layout:
                intent = new Intent(this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_move");
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_CODE_SET_MOVE);
                break;
            case R.id.dev_set_hd_layout:
                intent = new Intent(this, DeviceConfigActivity.class);
                // Passes the people-tracking capability when capabilities are known.
                intent.putExtra("tag", "tag_hd");
                intent.putExtra("position", position);
                if (cap != null) {
                    intent.putExtra("peopleTrack", cap.PeopleTrack);
                }
                startActivityForResult(intent, REQUEST_CODE_SET_PEOPLE);
                break;
            // Uses the motion request code, so its result updates the motion label through the
            // REQUEST_CODE_SET_MOVE case.
            case R.id.dev_regional_protection_layout:
                intent = new Intent(this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_regional_protection");
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_CODE_SET_MOVE);
                break;
            case R.id.dev_alarm_graph_layout:
                intent = new Intent(this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_graph");
                intent.putExtra("position", position);
                intent.putExtra("grapth", grapth);
                startActivityForResult(intent, REQUEST_CODE_SET_GRAPTH);
                break;
            case R.id.dev_update_layout:
                intent = new Intent(this, UpdateActivity.class);
                intent.putExtra("list", (Serializable) updateList);
                intent.putExtra("did", device.getDid());
                intent.putExtra("curVersion", curVersion);
                startActivity(intent);
                break;
            case R.id.dev_set_ftp_layout:
                intent = new Intent(this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_ftp");
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_CODE_SET_FTP);
                break;
            case R.id.dev_set_audio_layout:
                intent = new Intent(this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_audio");
                intent.putExtra("position", position);
                if (cap != null) {
                    intent.putExtra("isShakingHead", cap.isShakingHead);
                }
                startActivity(intent);
                break;
            case R.id.dev_set_network_layout:
                intent = new Intent(this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_net");
                intent.putExtra("position", position);
                startActivity(intent);
                break;
            case R.id.dev_set_capture_layout:
                intent = new Intent(this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_capture");
                intent.putExtra("position", position);
                startActivity(intent);
                break;
            case R.id.dev_set_sdcard_layout:
                intent = new Intent(this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_disk");
                intent.putExtra("position", position);
                startActivity(intent);
                break;
            case R.id.dev_alarm_audio_layout:
                intent = new Intent(this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_alarm_audio");
                intent.putExtra("position", position);
                if (cap != null) {
                    intent.putExtra("isShakingHead", cap.isShakingHead);
                }
                startActivityForResult(intent, REQUEST_CODE_SET_ALARM_AUDIO);
                break;
            case R.id.dev_ptz_layout:
                intent = new Intent(this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_ptz_cgi");
                intent.putExtra("position", position);
                // The PTZ screen reads the speed from shared preferences, so it is committed
                // before the screen opens.
                session.edit().putInt("ptz_speed_cgi", device.ptzSpeed).commit();
                startActivity(intent);
                break;
            case R.id.edit_more_tv:
                // Toggles by comparing the current label text. Expanding also re-requests IR-cut
                // and alarm-sound settings so the newly shown rows are filled.
                if (tvMore.getText().equals(getString(R.string.more))) {
                    layoutMore.setVisibility(View.VISIBLE);
                    layoutCommon.setVisibility(View.VISIBLE);
                    tvMore.setText(getString(R.string.dev_set_less));
                    DevicesManage.getInstance().cmd902(device.getDid(), GET_IRCUT, "");
                    DevicesManage.getInstance().cmd902(device.getDid(), GET_ALARM_AUDIO, "");
                } else {
                    layoutMore.setVisibility(View.GONE);
                    layoutCommon.setVisibility(View.GONE);
                    tvMore.setText(getString(R.string.more));
                }

                break;
            case R.id.dev_4gcard_layout:
                intent = new Intent(this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_iccid");
                intent.putExtra("position", position);
                intent.putExtra("ICCID", info.ICCID);
                startActivity(intent);
            default:
                break;

        }
    }


    /**
     * Opens the recording settings; the people-detection capability is passed as the string "true"
     * or "false".
     */
    public void startRecordActivity() {
        Intent intent = new Intent(this, DeviceConfigActivity.class);
        intent.putExtra("tag", "tag_record");
        intent.putExtra("position", position);
        if (cap != null) {
            intent.putExtra("peopleDetect", "" + cap.PeopleDetect);
        }
        startActivity(intent);
    }

    /**
     * A shaking-head device with a bound sender (SMTP server and address set) goes to the unbind
     * screen with the current EMAIL. Every other case opens the normal email settings.
     */
    public void setEmail() {
        if (cap != null && "true".equalsIgnoreCase(cap.isShakingHead)
                && mEmail != null && !TextUtils.isEmpty(mEmail.smtpServer) && !TextUtils.isEmpty(mEmail.senderAdd)) {
            Intent intent = new Intent(this, DeviceConfigActivity.class);
            intent.putExtra("tag", "tag_email_unbound");
            intent.putExtra("mEmail", mEmail);
            intent.putExtra("position", position);
            startActivityForResult(intent, REQUEST_EMAIL_UNBOUND);
        } else {
            Intent intent = new Intent(this, DeviceConfigActivity.class);
            if (cap != null) {
                intent.putExtra("isShakingHead", cap.isShakingHead);
            }
            intent.putExtra("tag", "tag_email");
            intent.putExtra("position", position);
            startActivityForResult(intent, REQUEST_CODE_SET_EMAIL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Clears the label and queries the device again, whatever the result code. The label
            // is refilled only when the reply arrives.
            case REQUEST_CODE_SET_ALARM_AUDIO:
                tvAlarmAudio.setText("");
                DevicesManage.getInstance().cmd902(device.getDid(), GET_ALARM_AUDIO, "");
                break;
            // People, motion and FTP labels are set from the returned boolean extras; an absent
            // extra counts as off.
            case REQUEST_CODE_SET_PEOPLE:
                if (data != null) {
                    if (data.getBooleanExtra("people_enable", false)) {
                        dev_set_hd_tv.setText(getString(R.string.dev_email_enable));
                    } else {
                        dev_set_hd_tv.setText(getString(R.string.off));
                    }
                }
                break;
            case REQUEST_CODE_SET_MOVE:
                if (data != null) {
                    if (data.getBooleanExtra("move_enable", false)) {
                        tvMove.setText(getString(R.string.dev_email_enable));
                    } else {
                        tvMove.setText(getString(R.string.off));
                    }
                }
                break;

            case REQUEST_CODE_SET_FTP:
                if (data != null) {
                    if (data.getBooleanExtra("ftp_enable", false)) {
                        tvFtp.setText(getString(R.string.dev_email_enable));
                    } else {
                        tvFtp.setText(getString(R.string.off));
                    }
                }
                break;
            case REQUEST_CODE_SET_TIME:
                tvTime.setText("");
                DevicesManage.getInstance().getDeviceSysTime(device.getDid());
                break;
            case REQUEST_CODE_SET_EMAIL:
                if (data != null) {
                    // On shaking-head devices the returned EMAIL replaces mEmail, and the label
                    // changes only when the new sender address is non-empty.
                    if (cap != null && "true".equalsIgnoreCase(cap.isShakingHead)) {
                        mEmail = (EMAIL) data.getSerializableExtra("mEmail");
                        if (!TextUtils.isEmpty(mEmail.senderAdd)) {
                            tvEmail.setText(mEmail.senderAdd);
                        }
                    } else {
                        if (data.getBooleanExtra("email_enable", false)) {
                            tvEmail.setText(getString(R.string.dev_email_enable));
                        } else {
                            tvEmail.setText(getString(R.string.off));
                        }
                    }
                }
                break;
            case REQUEST_CODE_SET_IRCUT:
                tvIRCut.setText("");
                // For IR-cut the tag argument is the request line itself.
                if (device != null)
                    DevicesManage.getInstance().cmd902(device.getDid(), GET_IRCUT, GET_IRCUT);
                break;
            case REQUEST_CODE_SET_MIRROR:
                tvMirror.setText("");
                DevicesManage.getInstance().getMirrorMode(device.getDid(), "0");
                break;
            case REQUEST_EMAIL_UNBOUND:
                // After a successful unbind the label reads "not bound" and mEmail takes the
                // returned object, if any.
                if (resultCode == RESULT_OK) {
                    tvEmail.setText(getResources().getText(R.string.not_bind));
                    if (data != null) {
                        mEmail = (EMAIL) data.getSerializableExtra("mEmail");
                    }
                }
                break;
            case REQUEST_CODE_SET_GRAPTH:
                // 200 is the result code this case expects; the returned count is stored in grapth
                // and shown.
                if (resultCode == 200) {
                    String snapshot_count = data.getStringExtra("count");
                    if (!TextUtils.isEmpty(snapshot_count)) {
                        grapth.SnapshotCount = snapshot_count;
                        dev_alarm_graph_tv.setText(snapshot_count);
                    }
                }
                break;
            case REQUEST_REFRESH:
                // A 200 result is passed on to this activity's caller and the screen closes.
                if (resultCode == 200) {
                    this.setResult(200);
                    finish();
                }
                break;
            case REQUEST_CODE_SECURITY:
                // Reloads the stored password into the field; the TextWatcher copies it into
                // etPwd.
                edtSecurityCode.setText(device.getPassword());
                break;
            case REQUEST_CODE_SET:
            default:
                break;
        }
    }

    /**
     * With save false it closes with RESULT_CANCELED. With save true it needs a non-empty trimmed
     * nickname, then saves by the "cloud_local" preference.
     */
    private void quit(boolean save) {
        if (!save) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        } else {
            String nickName = edtNickName.getText().toString().trim();
            String userName = edtUserName.getText().toString().trim();
            String pwd = etPwd;
            if (nickName.length() == 0) {
                ToastUtil.showToast(this, getText(R.string.tips_camera_name).toString());
                return;
            }
            final String loginMode = session.getString("cloud_local", "");
            // Cloud mode changes the in-memory device first, then posts the edit in the background
            // behind the progress dialog. The screen closes in onPostExecute, or the dialog times
            // out after 15000 ms.
            if (loginMode.equals("cloud")) {
                device.setNickName(nickName);
                device.setUsername(userName);
                device.setPassword(pwd);
                long dbid = device.DBID;
                boolean thirdLogin = session.getBoolean("thirdLogin", false);
                // Third-party logins are keyed by the stored "account", other logins by
                // "username".
                String account = thirdLogin ? session.getString("account", "") : session.getString("username", "");
                new editDeviceTask(dbid, account, device.getDid(), userName, pwd, nickName).execute();
                handler.sendEmptyMessage(EDIT_PREPARE);
            } else if (loginMode.equals("local")) {
                // Local mode stores the fields in shared preferences under the DID plus a suffix,
                // updates FList and closes.
                String did = device.getDid();
                SharedPreferences.Editor editor = session.edit();
                editor.putString(did + "nickname", nickName);
                editor.putString(did + "account", userName);
                editor.putString(did + "password", pwd);
                editor.commit();
                FList.getInstance().setDevNewInfo(device.getDid(), nickName, userName, pwd);
                finish();
            } else {
                // Any other mode, including an unset one, writes to the local database by the
                // device's DBID.
                DatabaseManager mgr = new DatabaseManager(this);
                long dbid = device.DBID;
                mgr.updateDeviceInfoByDBID(dbid, device.getDid(), nickName, userName, pwd);
                FList.getInstance().setDevNewInfo(device.getDid(), nickName, userName, pwd);

                finish();
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending timeout messages so none fire after the activity is gone, then closes
        // the dialog and unregisters only the receivers that were registered.
        handler.removeCallbacksAndMessages(null);
        if (exitDialog != null)
            exitDialog.dismiss();
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(receiver);
        }
        if (isRegFilterManager) {
            isRegFilterManager = false;
            unregisterReceiver(receiverChannelManager);
        }
    }

    /**
     * On an "ok" front-device list, it forwards a "channel" notice on HVR_CHANNEL_MANAGER for the
     * HVR fragment.
     */
    BroadcastReceiver receiverChannelManager = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.welteren.gcd10000.GET_FRONT_DEVICE_LIST")) {
                String result = intent.getStringExtra("result");
                if (result.equals("ok")) {
                    Intent intentHvr = new Intent();
                    intentHvr.putExtra("result", "channel");
                    intentHvr.setAction("HVR_CHANNEL_MANAGER");
                    MyApplication.app.sendBroadcast(intentHvr);
                }

            }
        }
    };

    /**
     * Requests the full channel list; the "ok" reply is what receiverChannelManager forwards.
     */
    private void getChannelSum() {
        DevicesManage.getInstance().getChanelList(device.getDid(), "all");
    }

    /**
     * Sets the flag that lets onDestroy unregister this receiver.
     */
    public void regFilterChannelMannager() {
        isRegFilterManager = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_FRONT_DEVICE_LIST");
        registerReceiver(receiverChannelManager, filter);
    }

    /**
     * Broadcasts a status request for the given DID through the application context.
     */
    private static final void refreshDeviceStatus(String did) {

        Intent intent = new Intent();
        intent.putExtra("DID", did);
        intent.setAction(UPDATE_DEVICE_STATUS_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Maps status codes 0 to 7 to connection labels; any other code leaves the label unchanged.
     */
    private void setEditStatus(int status) {
        if (status == 0) {
            tvStatus.setText(getText(R.string.tips_wifi_connecting).toString());
        } else if (status == 1) {
            tvStatus.setText(getText(R.string.connstus_connected).toString());
        } else if (status == 2) {
            tvStatus.setText(getText(R.string.connstus_disconnect).toString());
        } else if (status == 3) {
            tvStatus.setText(getText(R.string.connstus_unknown_device).toString());
        } else if (status == 4) {
            tvStatus.setText(getText(R.string.connstus_time_out).toString());
        } else if (status == 5) {
            tvStatus.setText(getText(R.string.connstus_wrong_password).toString());
        } else if (status == 6) {
            tvStatus.setText(getText(R.string.tips_connect_fail).toString());
        } else if (status == 7) {
            tvStatus.setText(getText(R.string.connstus_connection_too_many).toString());
        }
    }

    /**
     * Posts the edited device fields to the server off the main thread. Each value is captured at
     * creation, so later edits in the UI do not affect this request.
     */
    class editDeviceTask extends AsyncTask {
        long id;
        String account, did, userName, pwd, alias;

        public editDeviceTask(long id, String account, String did, String userName, String pwd, String alias) {
            this.id = id;
            this.account = account;
            this.did = did;
            this.userName = userName;
            this.pwd = pwd;
            this.alias = alias;
        }

        @Override
        protected Object doInBackground(Object... params) {
            StringBuffer sUrl = new StringBuffer();
            int serviceArea;
            // The default service area depends on the app language: 1 for simplified Chinese, 2
            // otherwise. A stored "serviceArea" overrides either default.
            if (LanguageTypeUtils.initLanguageActivity(getApplicationContext()) ==
                    LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
                serviceArea = session.getInt("serviceArea", 1);
            } else {
                serviceArea = session.getInt("serviceArea", 2);
            }
            // Both known areas use the same path; any other value leaves the URL empty.
            if (serviceArea == 1) {
                sUrl.append(Api.ERP_ROOT + "/api/mgr/userDevice/modify");
            } else if (serviceArea == 2) {
                sUrl.append(Api.ERP_ROOT + "/api/mgr/userDevice/modify");
            }
            JSONObject json = new JSONObject();
            try {
                // A failure while building the body is swallowed, and whatever fields were added
                // are still sent.
                json.accumulate("id", id);
                json.accumulate("account", account);
                json.accumulate("sn", "YOUR_APP_SN");
                json.accumulate("did", did);
                json.accumulate("username", userName);
                json.accumulate("pwd", pwd);
                json.accumulate("alias", alias);
            } catch (Exception e) {
            }

            return HttpOperate.requestPost(sUrl.toString(), json.toString());
        }

        @Override
        protected void onPostExecute(Object result) {
            // Closes the progress dialog first. A null or "-1" result shows an error and keeps the
            // screen open for another try.
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            String jsonResult = (String) result;

            if (result == null || "-1".equals(result)) {
                com.welteren.core.utils.Toast.makeShort(DeviceEditActivity.this, getString(R.string.server_data_exception));
            } else {
                String code = LoginDataUtils.getCode(jsonResult);
                LoginDataUtils.getData(jsonResult);
                // Code "0" syncs FList and sets RESULT_OK; other codes close the screen without a
                // result.
                if ("0".equals(code)) {
                    FList.getInstance().setDevNewInfo(device.getDid(), device.getNickName(), device.getUsername(), device.getPassword());
                    if (LanguageTypeUtils.isEnglish(mContext)) {
                        ToastUtil.showToast(DeviceEditActivity.this, "Updated successfully");
                    } else {
                        ToastUtil.showToast(DeviceEditActivity.this, getText(R.string.modify_suc).toString());
                    }
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                }
                finish();
            }

        }

    }

    /**
     * Reads the stream as UTF-8 and joins lines with no separator, so "a\nb" becomes "ab". On an
     * error it returns what it had read so far.
     */
    private static String readStream(InputStream is) {
        String result = "";
        try {
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                result += line;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Fetches update-server info with a 3000 ms connect and 1000 ms read timeout. On a 200
     * response it sends the PUT line, a blank line and the body to the device. The device's
     * ResponseStatus reply then triggers the firmware-list request.
     */
    private class UpdateServerThread extends Thread {
        @Override
        public void run() {
            try {
                URL url = new URL(Api.getUpdateUrl());
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(3000);
                urlConnection.setReadTimeout(1000);
                if (urlConnection.getResponseCode() == 200) {
                    String xml;
                    StringBuilder xmlBuilder = new StringBuilder();
                    xmlBuilder.append(PUT_UPDATESERVER).append("\r\n\r\n");
                    xmlBuilder.append(readStream(urlConnection.getInputStream()));
                    xml = xmlBuilder.toString();
                    DevicesManage.getInstance().cmd902(device.getDid(), xml, "");
                }

            } catch (Exception e) {
                // On any failure the update dialog is closed, and a log line is written only when
                // the update was user-started.
                if (updateDialog != null && updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
                if (positiveUpdate)
                    LogUtils.e("edit_", "update server get error");
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true for versions up to 1.1.0 and for empty or unparseable ones.
     */
    private boolean checkVersion(String version) {
        if (version == null || version.length() == 0) {
            return true;
        }
        try {
            // Only the part before the first dash counts, compared field by field. Examples:
            // "1.1.0-x" gives true, "1.2.5" gives false, "0.9.9" gives true, "1.1.3" gives false.
            // "1.1" runs out of fields, and the exception yields true.
            String[] split = version.split("-");
            version = split[0];
            split = version.split("[.]");
            int vLarge = Integer.parseInt(split[0]);
            if (vLarge > 1) {
                return false;
            } else if (vLarge < 1) {
                return true;
            }
            vLarge = Integer.parseInt(split[1]);
            if (vLarge > 1) {
                return false;
            } else if (vLarge < 1) {
                return true;
            }
            // Reached only for 1.1.x, where only a third field of 0 passes.
            vLarge = Integer.parseInt(split[2]);
            return vLarge == 0;
        } catch (Exception e) {
            return true;
        }
    }

}
