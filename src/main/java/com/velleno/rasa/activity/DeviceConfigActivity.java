/*
 * Hosts one device or account settings screen, chosen by the "tag" intent extra, inside a single
 * frame of the activity layout. setContentView(Bundle) inflates the layout and stores that tag.
 * setUpView then looks up the device in FList by the "position" extra and builds one channel label
 * per channel. It switches on the tag to set the title, create and configure one fragment, add it
 * to the frame and commit. For some tags it also routes the top-right save icon, and a channel
 * picker (a popup list or a Spinner), to the fragment through the two callback interfaces. The
 * channel labels, the popup, its content view, its RecyclerView and its adapter live in fields
 * that every screen's picker shares, and each is created at most once per activity instance.
 */
package com.velleno.rasa.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.velleno.rasa.R;
import com.velleno.rasa.fragment.AccountInfoFragment;
import com.velleno.rasa.fragment.AutomaticMaintenanceFragment;
import com.velleno.rasa.fragment.DeviceAlarmAudioFragment;
import com.velleno.rasa.fragment.DeviceAlarmGrapthFragment;
import com.velleno.rasa.fragment.DeviceAlarmMoveFragment;
import com.velleno.rasa.fragment.DeviceAlarmMoveFragment2;
import com.velleno.rasa.fragment.DeviceAudioFragment;
import com.velleno.rasa.fragment.DeviceDiskFragment;
import com.velleno.rasa.fragment.DeviceDiskHVRFragment;
import com.velleno.rasa.fragment.DeviceEmailFragment;
import com.velleno.rasa.fragment.DeviceExceptionFragment;
import com.velleno.rasa.fragment.DeviceFTPFragment;
import com.velleno.rasa.fragment.DeviceIRCutFragment;
import com.velleno.rasa.fragment.DeviceInfoFragment;
import com.velleno.rasa.fragment.DeviceLocalSetFragment;
import com.velleno.rasa.fragment.DeviceMirrorFragment;
import com.velleno.rasa.fragment.DeviceNetworkFragment;
import com.velleno.rasa.fragment.DeviceOSDFragment;
import com.velleno.rasa.fragment.DeviceObsFragment;
import com.velleno.rasa.fragment.DeviceObsRecordFragment;
import com.velleno.rasa.fragment.DevicePTZSpeedCGIFragment;
import com.velleno.rasa.fragment.DevicePTZSpeedFragment;
import com.velleno.rasa.fragment.DeviceSDCardFragment;
import com.velleno.rasa.fragment.DeviceSecurityFragment;
import com.velleno.rasa.fragment.DeviceSetMoreChannelRecordFragment;
import com.velleno.rasa.fragment.DeviceSetRecordFragment;
import com.velleno.rasa.fragment.DeviceSnapFragment;
import com.velleno.rasa.fragment.DeviceStreamFragment;
import com.velleno.rasa.fragment.DeviceSystemFragment;
import com.velleno.rasa.fragment.DeviceTimeCGIFragment;
import com.velleno.rasa.fragment.DeviceUnbindingFragment;
import com.velleno.rasa.fragment.EmailUnboundFragment;
import com.velleno.rasa.fragment.FaceDectionFragment;
import com.velleno.rasa.fragment.FamilyMembersFragment;
import com.velleno.rasa.fragment.FragmentAbout;
import com.velleno.rasa.fragment.FragmentUser;
import com.velleno.rasa.fragment.HSABDeviceIRCutFragment;
import com.velleno.rasa.fragment.HSABDeviceIRCutMultiChannelFragment;
import com.velleno.rasa.fragment.HumanographicDetectionFragment;
import com.velleno.rasa.fragment.ICCIDFragment;
import com.velleno.rasa.fragment.LanguageSelectionFragment;
import com.velleno.rasa.fragment.LinkageSettingFragment;
import com.velleno.rasa.fragment.OutlookFragment;
import com.velleno.rasa.fragment.ShareFragment;
import com.velleno.rasa.fragment.ShareManagementFragment;
import com.velleno.rasa.fragment.UserSecurityFragment;
import com.velleno.rasa.fragment.regional.BaseRegionalProtectionMultichannelFragment;
import com.velleno.rasa.fragment.regional.RegionalProtectionFragment;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.GRAPTH;
import com.velleno.rasa.model.xmlconfig.EMAIL;
import com.velleno.rasa.utils.LogUtils;

import java.util.ArrayList;

import razerdp.basepopup.BasePopupWindow;

/**
 * Each instance shows exactly one fragment, picked once in setUpView; nothing in this class swaps
 * fragments later, so moving to another screen means starting the activity again with a different
 * "tag" extra.
 */
public class DeviceConfigActivity extends BaseActivity {

    /**
     * Accepted values of the "tag" intent extra, matched by string equality in setUpView's switch.
     * A value with no case falls to the default branch: the title stays as the layout set it, no
     * fragment is added, and only the back button is wired.
     */
    public static final String TAG_INFO = "tag_info";
    public static final String TAG_SYSTEM = "tag_system";
    public static final String TAG_NET = "tag_net";
    public static final String TAG_OSD = "tag_osd";
    public static final String TAG_AUDIO = "tag_audio";
    public static final String TAG_STREAM = "tag_stream";
    public static final String TAG_FTP = "tag_ftp";
    public static final String TAG_EMAIL = "tag_email";
    public static final String TAG_MOVE = "tag_move";
    public static final String TAG_SDCARD = "tag_sdcard";
    public static final String TAG_ALARM_AUDIO = "tag_alarm_audio";
    public static final String TAG_REBOOT = "tag_reboot";
    public static final String TAG_PTZ = "tag_ptz";
    public static final String TAG_CAPTURE = "tag_capture";
    public static final String TAG_RECORD = "tag_record";
    public static final String TAG_DISK = "tag_disk";
    public static final String TAG_IRCUT = "tag_ircut";
    public static final String TAG_PTZ_CGI = "tag_ptz_cgi";
    public static final String TAG_LOCAL = "tag_local";
    public static final String TAG_USER = "tag_user";
    public static final String TAG_ABOUT = "tag_about";
    /**
     * The string value differs from the constant's name, so callers must pass this constant rather
     * than a string built from the name.
     */
    public static final String TAG_USRE_PWD = "tag_pwd";
    public static final String TAG_TIME = "tag_time";
    public static final String TAG_MIRROR = "tag_mirror";
    public static final String TAG_SECURITY = "tag_security";
    public static final String TAG_EXCEPTION = "tag_exception";
    public static final String TAG_BIND_EMAIL = "tag_bind_email";
    public static final String TAG_UPHOLD = "tag_uphold";
    public static final String TAG_GRAPH = "tag_graph";
    public static final String TAG_DISK_HVR = "tag_disk_hvr";
    /**
     * Both this tag and TAG_HUMAN_DECTION open a HumanographicDetectionFragment, but only this one
     * gives it a position, the "peopleTrack" extra, a device and a save-icon route.
     */
    public static final String TAG_HD = "tag_hd";
    public static final String TAG_HUMAN_DECTION = "tag_human_dection";
    public static final String TAG_SHARE = "tag_share";
    public static final String TAG_SHARE_HOST = "tag_share_host";
    public static final String TAG_OBS_RECORD = "tag_obs_record";
    public static final String TAG_OBS = "tag_obs";
    public static final String TAG_LANGUAGE_SELECTION = "tag_language_selection";
    public static final String TAG_UNBINDING = "tag_device_unbinding";
    public static final String TAG_ACCOUNT_INFO = "tag_account_info";
    public static final String TAG_FAMILY = "tag_family";
    public static final String TAG_EMAIL_UNBOUND = "tag_email_unbound";
    public static final String TAG_ICCID = "tag_iccid";
    public static final String TAG_REGIONAL_PROTECTION = "tag_regional_protection";
    public static final String TAG_FACE_DECTION = "tag_face_dection";
    public static final String TAG_LINKAGE_SETTING = "tag_linkage_setting";

    /**
     * Views from activity_dev_config, looked up in setUpView before the switch so that every
     * branch can use them.
     */
    private ImageView ivBack;
    private TextView tvTitle;
    /**
     * Shows the current channel label and opens the channel picker when tapped; it is made visible
     * only by the multi-channel branches.
     */
    private TextView tv_right_back;
    private FrameLayout fragmentContainer;
    /**
     * Channel Spinner, shown and fed with spAdapter only by the linkage-setting screen and the
     * multi-channel regional-protection screen; the other multi-channel screens use the popup list
     * instead.
     */
    private Spinner spSave;
    /**
     * One field per screen type; in any one instance at most one of these is assigned, the one for
     * the current tag, and the rest stay null.
     */
    private AutomaticMaintenanceFragment upholdFragment;
    private HumanographicDetectionFragment humanographicDetectionFragment;

    private DeviceEmailFragment emailFragment;
    private DeviceSecurityFragment securityFragment;
    private DeviceSetMoreChannelRecordFragment moreChannelRecordFragment;
    private DeviceTimeCGIFragment timeFrag;
    private DeviceSnapFragment captureFragment;
    private DeviceOSDFragment osdFragment;
    private DeviceStreamFragment streamFragment;
    private DeviceInfoFragment infoFragment;
    private DeviceSystemFragment systemFragment;
    private DeviceNetworkFragment netFragment;
    private DeviceFTPFragment ftpFragment;
    private DeviceAudioFragment audioFragment;
    private DeviceAlarmMoveFragment moveFragment;
    private DeviceAlarmMoveFragment2 moveFragment2;
    private DeviceSDCardFragment sdCardFragment;
    private DevicePTZSpeedFragment ptzFragment;
    private DeviceAlarmAudioFragment alarmAudioFragment;
    private DeviceSetRecordFragment recordFragment;
    /**
     * Declared with the base IR-cut type so it can hold either the single-channel or the
     * multi-channel subclass; the multi-channel channel handler casts it back before calling
     * onChannelClicked.
     */
    private DeviceIRCutFragment irCutFragment;
    private DevicePTZSpeedCGIFragment ptzCgiFragment;
    private DeviceLocalSetFragment localFragment;
    private FragmentUser userFragment;
    private FragmentAbout aboutFragment;
    private UserSecurityFragment userPwdFragment;
    private DeviceMirrorFragment mirrorFragment;
    private DeviceExceptionFragment exceptionFragment;
    private EmailUnboundFragment unboundFragment;
    private DeviceAlarmGrapthFragment graphFragment;
    private DeviceDiskHVRFragment diskHVRFragment;
    private DeviceDiskFragment diskFragment;
    private LinkageSettingFragment linkageSettingFragment;
    private ShareFragment shareFragment;
    private ShareManagementFragment shareHostFragment;
    private DeviceObsRecordFragment obsRecordFragment;
    private DeviceObsFragment obsFragment;
    private LanguageSelectionFragment languageSelectionFragment;
    private DeviceUnbindingFragment unbindingFragment;
    private FamilyMembersFragment familyFragment;
    private OutlookFragment outlookFragment;
    private ICCIDFragment iccidFragment;
    private AccountInfoFragment accountInfoFragment;
    /**
     * Holds either the single-channel or the multichannel regional fragment; the Spinner handler
     * casts it to the multichannel type, which it can do because only that branch installs the
     * handler.
     */
    private RegionalProtectionFragment regionalProtection;
    /**
     * Screen selector copied from the intent in setContentView(Bundle); it stays an empty string
     * until then, which matches no case.
     */
    private String tag = "";
    /**
     * Target of the save icon. Branches assign the fragment they created, and each click handler
     * reads this field at tap time rather than capturing a fragment, so a later reassignment
     * redirects taps.
     */
    public OnSaveIVClickListener clickListener;
    /**
     * Receives the 0-based channel index picked from the popup list. Only the multi-channel
     * motion, stream, multi-channel record and OSD branches assign it.
     */
    public OnSaveIVClickListener2 clickListener2;
    /**
     * Device at the "position" index in FList. Most branches check it for null before reading its
     * channel count, and when it is null the channel-based titles fall back to the multi-channel
     * text.
     */
    DeviceInfo info;
    /**
     * One label per channel, each made of a string resource followed by a 1-based number, so index
     * 0 is channel 1. The popup adapter, the Spinner adapter and every selection handler read this
     * same list: with 4 channels, picking row 2 shows the label ending in 3 and passes index 2 to
     * the fragment.
     */
    private ArrayList<String> spAdapterList;
    /**
     * Spinner adapter over spAdapterList; it stays null when no device was found, because it is
     * built only inside the null check.
     */
    private ArrayAdapter<String> spAdapter;
    /**
     * Channel popup, created on the first tap of tv_right_back and reused on every later tap.
     */
    private DemoPopup pop;
    /**
     * Content view of the popup, inflated once by DemoPopup.onCreateContentView; the channel
     * RecyclerView is found inside it.
     */
    private View view;
    /**
     * Set on the first picker tap, after the popup exists; the null check makes sure its layout
     * manager and item listener are installed only once.
     */
    private SwipeRecyclerView mRecyclerView;
    /**
     * Created on the first picker tap and attached to mRecyclerView once; it reads spAdapterList
     * directly, so it shows whatever labels setUpView built.
     */
    private Adapter adapter;

    /**
     * Inflates the layout and records the tag. setUpView switches on that field, so this method
     * has to run first; otherwise the switch sees the empty default and shows no screen.
     */
    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dev_config);
        tag = getIntent().getStringExtra("tag");
    }

    /**
     * Builds the whole screen in one pass. It finds the device and its channel labels, grabs the
     * shared views, opens a single fragment transaction, and lets the switch fill and commit it
     * for the current tag. The back button is wired last.
     */
    @Override
    public void setUpView() {
        spSave = findViewById(R.id.sp_right_back);
        tv_right_back = findViewById(R.id.tv_right_back);
        // A missing extra gives 0, which selects the first device in FList.
        int position = getIntent().getIntExtra("position", 0);
        info = FList.getInstance().get(position);
        if (info != null) {
            //设置spinner adpater
            spAdapterList = new ArrayList<>();
            // Counts from 1 to the channel size inclusive so the labels are 1-based while list
            // indices stay 0-based. With 3 channels the list holds labels ending in 1, 2 and 3 at
            // indices 0 to 2; a channel size of 0 or less leaves the list empty.
            for(int i=1;i<=info.getChannelSize();i++) {
                spAdapterList.add(getResources().getString(R.string.dev_ircut_channel_show)+i);
            }
            // Single-channel devices leave the text as the layout set it, because their screens
            // never show this view.
            if(info.getChannelSize() > 1) {
                tv_right_back.setText(spAdapterList.get(0));  //若多个通道默认选择第一个
            }
            // The Spinner uses a custom row layout but shares its backing list with the popup
            // adapter.
            spAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item2, spAdapterList);
        }
        // Only the OBS record branch reads this id; there a null id ends the activity instead of
        // opening the screen.
        String did = getIntent().getStringExtra("did");
        ivBack = findViewById(R.id.iv_left_back);
        tvTitle = findViewById(R.id.tv_top_title);
        ivBack.setImageResource(R.drawable.top_back_left_selector);
        fragmentContainer = findViewById(R.id.acti_dev_config_frame);

        // Uses the platform android.app FragmentManager, so every fragment added here is a
        // platform fragment. Each branch adds its fragment to this one transaction and commits it
        // at most once; branches that skip the commit, such as IR-cut and regional protection when
        // no device was found, leave the frame empty.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transction = fragmentManager.beginTransaction();

        // Each case sets the title, creates the fragment, passes the device position or other
        // extras to it, adds it to the frame and commits. Some cases also route the save icon to
        // clickListener or the channel picker to clickListener2.
        switch (tag) {
            case TAG_ALARM_AUDIO:
                tvTitle.setText(getString(R.string.dev_audio_alarm));
                alarmAudioFragment = new DeviceAlarmAudioFragment();
                alarmAudioFragment.setPosition(position);
                alarmAudioFragment.setShakingHead(getIntent().getStringExtra("isShakingHead")); // 设备是否支持摇头
                transction.add(R.id.acti_dev_config_frame, alarmAudioFragment);
                transction.commit();
                break;
            case TAG_ICCID:
                tvTitle.setText("ICCID");
                iccidFragment = new ICCIDFragment();
                iccidFragment.setPosition(position);
                // The ICCID value comes straight from the intent extra, not from the device
                // record.
                iccidFragment.setICCID(getIntent().getStringExtra("ICCID"));
                transction.add(R.id.acti_dev_config_frame, iccidFragment);
                transction.commit();
                break;
            case TAG_SDCARD:
                tvTitle.setText(getString(R.string.dev_sdcard_set));
                sdCardFragment = new DeviceSDCardFragment();
                sdCardFragment.setPosition(position);
                transction.add(R.id.acti_dev_config_frame, sdCardFragment);
                transction.commit();
                break;
            case TAG_MOVE:
                tvTitle.setText(getString(R.string.dev_alarm_set));
                // Fetches the same FList entry as info and picks the fragment by channel count:
                // more than one channel gets DeviceAlarmMoveFragment, which handles both save taps
                // and channel changes; otherwise DeviceAlarmMoveFragment2 handles save taps only.
                DeviceInfo deviceInfo = FList.getInstance().get(position);
                if (deviceInfo.getChannelSize() > 1) {
                    moveFragment = new DeviceAlarmMoveFragment();
                    moveFragment.setPosition(position);
                    moveFragment.setDev(FList.getInstance().get(position)); // 移动侦测 传所有数据（条件：多通道）
                    transction.add(R.id.acti_dev_config_frame, moveFragment);
                    transction.commit();
                    // The multi-channel motion fragment implements both callback interfaces, so
                    // one object receives both the save taps and the channel picks.
                    clickListener = moveFragment;
                    clickListener2 = moveFragment;
                    // The save icon starts GONE, but its listener and drawable are set anyway, so
                    // it works as a save button as soon as something makes it visible, for
                    // instance setSaveBtnVisible(true).
                    ImageView ivSave = findViewById(R.id.iv_right_back);
                    ivSave.setVisibility(View.GONE);
                    ivSave.setBackgroundResource(R.drawable.iv_save);
                    ivSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads clickListener when the tap happens rather than when this
                            // listener is created.
                            clickListener.callback();
                        }
                    });
                    if (info != null) {
                        if (info.getChannelSize() > 1) {
                            tv_right_back.setVisibility(View.VISIBLE);
                            // Picker flow on each tap: create the popup once (which also inflates
                            // view) and show it anchored under the label. On the first tap only,
                            // look up the RecyclerView in view, then install its layout manager,
                            // item listener and adapter. The popup must exist before the lookup,
                            // because view is assigned while DemoPopup is being built.
                            tv_right_back.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (pop == null) {
                                        pop = new DemoPopup(DeviceConfigActivity.this);
                                    }
                                    pop.showPopupWindow(tv_right_back);
                                    if (mRecyclerView == null) {
                                        mRecyclerView = (SwipeRecyclerView) view.findViewById(R.id.device_recycler_view);
                                        mRecyclerView.setLayoutManager(new LinearLayoutManager(DeviceConfigActivity.this));
                                        mRecyclerView.setOnItemClickListener(new OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, int adapterPosition) {
                                                // A pick closes the popup, shows the chosen label
                                                // and forwards the 0-based index. Tapping the third
                                                // row shows the label ending in 3 and calls
                                                // callback(2).
                                                pop.dismiss();
                                                tv_right_back.setText(spAdapterList.get(adapterPosition));
                                                clickListener2.callback(adapterPosition);
                                            }
                                        });
                                    }
                                    if (adapter == null) {
                                        adapter = new Adapter(DeviceConfigActivity.this);
                                        mRecyclerView.setAdapter(adapter);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    moveFragment2 = new DeviceAlarmMoveFragment2();
                    moveFragment2.setPosition(position);
                    // The single-channel fragment gets the device found by the "did" extra, not
                    // the entry at position.
                    moveFragment2.setDev(FList.getInstance().getDeviceInfoById(getIntent().getStringExtra("did"))); // 移动侦测 传所有数据（条件：1通道）
                    transction.add(R.id.acti_dev_config_frame, moveFragment2);
                    transction.commit();
                    clickListener = moveFragment2;
                    ImageView ivSave = findViewById(R.id.iv_right_back);
                    ivSave.setVisibility(View.GONE);
                    ivSave.setBackgroundResource(R.drawable.iv_save);
                    ivSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.callback();
                        }
                    });
                }
                break;
            case TAG_FTP:
                tvTitle.setText(getString(R.string.dev_ftp_set));
                ftpFragment = new DeviceFTPFragment();
                ftpFragment.setPosition(position);
                transction.add(R.id.acti_dev_config_frame, ftpFragment);
                transction.commit();
                clickListener = ftpFragment;
                ImageView ivSave = findViewById(R.id.iv_right_back);
                ivSave.setVisibility(View.GONE);
                ivSave.setBackgroundResource(R.drawable.iv_save);
                ivSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_EMAIL:
                // Only the exact string "true" chooses the OutlookFragment; a missing extra
                // compares as false. The break inside this block ends the case early, so the
                // DeviceEmailFragment code below runs only in the other case.
                if ("true".equals(getIntent().getStringExtra("isShakingHead"))) {
                    if (info != null && info.getChannelSize() == 1) {
                        // Title rule shared by several screens: exactly one channel gets the
                        // single-device text; more channels, or no device found, get the
                        // multi-channel text.
                        tvTitle.setText(getString(R.string.alarm_mailbox));
                    } else {
                        tvTitle.setText(getString(R.string.emailSetting));
                    }
                    outlookFragment = new OutlookFragment();
                    outlookFragment.setPosition(position);
                    transction.add(R.id.acti_dev_config_frame, outlookFragment);
                    transction.commit();
                    clickListener = outlookFragment;
                    ImageView ivSaveOutlook = findViewById(R.id.iv_right_back);
                    ivSaveOutlook.setVisibility(View.GONE);
                    ivSaveOutlook.setBackgroundResource(R.drawable.iv_save);
                    ivSaveOutlook.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.callback();
                        }
                    });
                    break;
                }
                if (info != null && info.getChannelSize() == 1) {
                    tvTitle.setText(getString(R.string.alarm_mailbox));
                } else {
                    tvTitle.setText(getString(R.string.emailSetting));
                }
                emailFragment = new DeviceEmailFragment();
                emailFragment.setPosition(position);
                transction.add(R.id.acti_dev_config_frame, emailFragment);
                transction.commit();
                clickListener = emailFragment;
                ImageView ivSaveEmail = findViewById(R.id.iv_right_back);
                ivSaveEmail.setVisibility(View.GONE);
                ivSaveEmail.setBackgroundResource(R.drawable.iv_save);
                ivSaveEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_EMAIL_UNBOUND:
                if (info != null && info.getChannelSize() == 1) {
                    tvTitle.setText(getString(R.string.alarm_mailbox));
                } else {
                    tvTitle.setText(getString(R.string.emailSetting));
                }
                unboundFragment = new EmailUnboundFragment();
                unboundFragment.setPosition(position);
                // The email settings arrive as a Serializable extra under "mEmail" and are cast to
                // EMAIL, which gives null if the extra is absent.
                EMAIL email = (EMAIL) getIntent().getSerializableExtra("mEmail");
                unboundFragment.setEmail(email);
                transction.add(R.id.acti_dev_config_frame, unboundFragment);
                transction.commit();
                clickListener = unboundFragment;
                ImageView ivSaveUnboundEmail = findViewById(R.id.iv_right_back);
                ivSaveUnboundEmail.setVisibility(View.GONE);
                ivSaveUnboundEmail.setBackgroundResource(R.drawable.iv_save);
                ivSaveUnboundEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_AUDIO:
                tvTitle.setText(getString(R.string.dev_set_audio));
                audioFragment = new DeviceAudioFragment();
                audioFragment.setPosition(position);
                audioFragment.setShakingHead(getIntent().getStringExtra("isShakingHead")); // 设备是否支持摇头
                transction.add(R.id.acti_dev_config_frame, audioFragment);
                transction.commit();
                // The audio screen keeps the save icon hidden and gives it no listener, so the
                // fragment has no route here to a save tap.
                ImageView ivAudioSave = findViewById(R.id.iv_right_back);
                ivAudioSave.setVisibility(View.GONE);
                break;
            case TAG_LOCAL:
                tvTitle.setText(getString(R.string.local_config));
                localFragment = new DeviceLocalSetFragment();
                // No position is passed to this fragment, so nothing here links it to a device.
                transction.add(R.id.acti_dev_config_frame, localFragment);
                transction.commit();
                break;
            case TAG_CAPTURE:
                tvTitle.setText(getString(R.string.dev_confg_capture));
                captureFragment = new DeviceSnapFragment();
                captureFragment.setPosition(position);
                transction.add(R.id.acti_dev_config_frame, captureFragment);
                transction.commit();
                ImageView ivCaptureSave = findViewById(R.id.iv_right_back);
                ivCaptureSave.setVisibility(View.GONE);
                break;
            case TAG_STREAM:
                tvTitle.setText(getString(R.string.codeSetting));
                streamFragment = new DeviceStreamFragment();
                streamFragment.setPosition(position);
                transction.add(R.id.acti_dev_config_frame, streamFragment);
                transction.commit();
                // The stream screen registers only for channel picks; this branch gives the save
                // icon no listener and hides it.
                clickListener2 = streamFragment;
                ImageView ivStreamSave = findViewById(R.id.iv_right_back);
                ivStreamSave.setVisibility(View.GONE);
                if (info != null) {
                    if (info.getChannelSize() > 1) {
                        tv_right_back.setVisibility(View.VISIBLE);
                        tv_right_back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (pop == null) {
                                    pop = new DemoPopup(DeviceConfigActivity.this);
                                }
                                pop.showPopupWindow(tv_right_back);
                                if (mRecyclerView == null) {
                                    mRecyclerView = (SwipeRecyclerView) view.findViewById(R.id.device_recycler_view);
                                    mRecyclerView.setLayoutManager(new LinearLayoutManager(DeviceConfigActivity.this));
                                    mRecyclerView.setOnItemClickListener(new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int adapterPosition) {
                                            pop.dismiss();
                                            tv_right_back.setText(spAdapterList.get(adapterPosition));
                                            clickListener2.callback(adapterPosition);
                                        }
                                    });
                                }
                                if (adapter == null) {
                                    adapter = new Adapter(DeviceConfigActivity.this);
                                    mRecyclerView.setAdapter(adapter);
                                }
                            }
                        });
                    }
                }

                break;
            case TAG_IRCUT:
                tvTitle.setText(getString(R.string.dev_set_ircut));

                // With no device found, no IR-cut fragment is created or added and the frame stays
                // empty.
                if (info != null) {
                    if (info.getChannelSize() == 1) {
                        // For one channel the save icon calls the IR-cut fragment's callback
                        // directly rather than going through clickListener.
                        irCutFragment = new HSABDeviceIRCutFragment();
                        ImageView ivircutSave = findViewById(R.id.iv_right_back);
                        ivircutSave.setVisibility(View.GONE);
                        ivircutSave.setBackgroundResource(R.drawable.iv_save);
                        ivircutSave.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                irCutFragment.callback();
                            }
                        });
                    } else {
                        irCutFragment = new HSABDeviceIRCutMultiChannelFragment();
                        tv_right_back.setVisibility(View.VISIBLE);
                        tv_right_back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (pop == null) {
                                    pop = new DemoPopup(DeviceConfigActivity.this);
                                }
                                pop.showPopupWindow(tv_right_back);
                                if (mRecyclerView == null) {
                                    mRecyclerView = (SwipeRecyclerView) view.findViewById(R.id.device_recycler_view);
                                    mRecyclerView.setLayoutManager(new LinearLayoutManager(DeviceConfigActivity.this));
                                    mRecyclerView.setOnItemClickListener(new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int adapterPosition) {
                                            pop.dismiss();
                                            tv_right_back.setText(spAdapterList.get(adapterPosition));
                                            ((HSABDeviceIRCutMultiChannelFragment)irCutFragment).onChannelClicked(adapterPosition);
                                        }
                                    });
                                }
                                if (adapter == null) {
                                    adapter = new Adapter(DeviceConfigActivity.this);
                                    mRecyclerView.setAdapter(adapter);
                                }
                            }
                        });
                    }
                    // Runs after either subclass is chosen, so both kinds receive the device
                    // position before they are added.
                    irCutFragment.setPosition(position);
                    transction.add(R.id.acti_dev_config_frame, irCutFragment);
                    transction.commit();

                }
                break;

            case TAG_NET:
                if (info != null && info.getChannelSize() == 1) {
                    tvTitle.setText(getString(R.string.dev_network_set));
                } else {
                    tvTitle.setText(getString(R.string.networkBasicSetting));
                }
                netFragment = new DeviceNetworkFragment();
                netFragment.setPosition(position);
                transction.add(R.id.acti_dev_config_frame, netFragment);
                transction.commit();
                clickListener = netFragment;
                ImageView ivNetSave = findViewById(R.id.iv_right_back);
                ivNetSave.setVisibility(View.GONE);
                ivNetSave.setBackgroundResource(R.drawable.iv_save);
                ivNetSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });

                break;
            case TAG_INFO:
                tvTitle.setText(getString(R.string.dev_info));
                infoFragment = new DeviceInfoFragment();
                // The "ipc" extra defaults to false, so setIpc(false) runs when the extra is false
                // or missing; when it is true the fragment keeps its own default.
                if (!getIntent().getBooleanExtra("ipc", false)) {
                    infoFragment.setIpc(false);
                }
                infoFragment.setPosition(position);
                transction.add(R.id.acti_dev_config_frame, infoFragment);
                transction.commit();
                break;
            case TAG_SYSTEM:
                if (info != null && info.getChannelSize() == 1) {
                    tvTitle.setText(getString(R.string.system_set));
                } else {
                    tvTitle.setText(getString(R.string.defaultConfiguration));
                }
                systemFragment = new DeviceSystemFragment();
                systemFragment.setPosition(position);
                // The same fragment class serves the system screen (true here) and the reboot
                // screen (false in the next case); only this flag and the title differ.
                systemFragment.setTag(true);
                transction.add(R.id.acti_dev_config_frame, systemFragment);
                transction.commit();
                break;
            case TAG_REBOOT:
                if (info != null && info.getChannelSize() == 1) {
                    tvTitle.setText(getString(R.string.system_set));
                } else {
                    tvTitle.setText(getString(R.string.reboot));
                }
                systemFragment = new DeviceSystemFragment();
                systemFragment.setPosition(position);
                systemFragment.setTag(false);
                transction.add(R.id.acti_dev_config_frame, systemFragment);
                transction.commit();
                break;
            case TAG_PTZ:
                tvTitle.setText(getString(R.string.dev_ptz_speed));
                ptzFragment = new DevicePTZSpeedFragment();
                // The PTZ speed fragment receives no position from this activity.
                transction.add(R.id.acti_dev_config_frame, ptzFragment);
                transction.commit();
                break;
            case TAG_RECORD:
                tvTitle.setText(getString(R.string.dev_record_set));
                // More than one channel selects the multi-channel record fragment with both
                // callbacks and the popup picker. One channel, or no device found, selects the
                // single-channel fragment with save only.
                if (info != null && info.getChannelSize() > 1) {
                    moreChannelRecordFragment = new DeviceSetMoreChannelRecordFragment();
                    moreChannelRecordFragment.setPosition(position);
                    moreChannelRecordFragment.setPeopleDetect(getIntent().getStringExtra("peopleDetect"));
                    transction.add(R.id.acti_dev_config_frame, moreChannelRecordFragment);
                    transction.commit();
                    clickListener = moreChannelRecordFragment;
                    clickListener2 = moreChannelRecordFragment;
                    ImageView ivRecordSave = findViewById(R.id.iv_right_back);
                    ivRecordSave.setVisibility(View.GONE);
                    ivRecordSave.setBackgroundResource(R.drawable.iv_save);
                    ivRecordSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.callback();
                        }
                    });
                    // Replaces the record title set above for the multi-channel case only.
                    tvTitle.setText(getString(R.string.recordingPlan));
                    tv_right_back.setVisibility(View.VISIBLE);
                    tv_right_back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (pop == null) {
                                pop = new DemoPopup(DeviceConfigActivity.this);
                            }
                            pop.showPopupWindow(tv_right_back);
                            if (mRecyclerView == null) {
                                mRecyclerView = (SwipeRecyclerView) view.findViewById(R.id.device_recycler_view);
                                mRecyclerView.setLayoutManager(new LinearLayoutManager(DeviceConfigActivity.this));
                                mRecyclerView.setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int adapterPosition) {
                                        pop.dismiss();
                                        tv_right_back.setText(spAdapterList.get(adapterPosition));
                                        clickListener2.callback(adapterPosition);
                                    }
                                });
                            }
                            if (adapter == null) {
                                adapter = new Adapter(DeviceConfigActivity.this);
                                mRecyclerView.setAdapter(adapter);
                            }
                        }
                    });

                } else {
                    recordFragment = new DeviceSetRecordFragment();
                    recordFragment.setPosition(position);
                    recordFragment.setPeopleDetect(getIntent().getStringExtra("peopleDetect"));
                    transction.add(R.id.acti_dev_config_frame, recordFragment);
                    transction.commit();
                    clickListener = recordFragment;
                    ImageView ivRecordSaveN = findViewById(R.id.iv_right_back);
                    // Unlike most screens, the single-channel record screen shows its save icon
                    // from the start.
                    ivRecordSaveN.setVisibility(View.VISIBLE);
                    ivRecordSaveN.setBackgroundResource(R.drawable.iv_save);
                    ivRecordSaveN.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.callback();
                        }
                    });
                }
                break;
            case TAG_DISK:
                tvTitle.setText(getString(R.string.dev_sdcard_set));
                diskFragment = new DeviceDiskFragment();
                diskFragment.setPosition(position);
                transction.add(R.id.acti_dev_config_frame, diskFragment);
                transction.commit();
                break;
            case TAG_TIME:
                if (info != null && info.getChannelSize() == 1) {
                    tvTitle.setText(getString(R.string.dev_set_time));
                } else {
                    tvTitle.setText(getString(R.string.dateAndTime));
                }
                timeFrag = new DeviceTimeCGIFragment();
                timeFrag.setPosition(position);
                transction.add(R.id.acti_dev_config_frame, timeFrag);
                transction.commit();
                clickListener = timeFrag;
                ImageView ivTimeSave = findViewById(R.id.iv_right_back);
                ivTimeSave.setVisibility(View.GONE);
                ivTimeSave.setBackgroundResource(R.drawable.iv_save);
                ivTimeSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_MIRROR:
                tvTitle.setText(getString(R.string.dev_set_mirror));
                mirrorFragment = new DeviceMirrorFragment();
                mirrorFragment.setPosition(position);
                mirrorFragment.setShakingHead(getIntent().getStringExtra("isShakingHead")); // 设备是否支持摇头
                transction.add(R.id.acti_dev_config_frame, mirrorFragment);
                transction.commit();
                break;
            case TAG_PTZ_CGI:
                tvTitle.setText(getString(R.string.dev_ptz_speed));
                ptzCgiFragment = new DevicePTZSpeedCGIFragment();
                // This fragment takes the device index through setDevPosition rather than
                // setPosition.
                ptzCgiFragment.setDevPosition(position);
                transction.add(R.id.acti_dev_config_frame, ptzCgiFragment);
                transction.commit();
                break;

            case TAG_SECURITY:
                tvTitle.setText(getString(R.string.dev_set_security));
                securityFragment = new DeviceSecurityFragment();
                securityFragment.setPosition(position);
                transction.add(R.id.acti_dev_config_frame, securityFragment);
                transction.commit();
                ImageView ivSercuritySave = findViewById(R.id.iv_right_back);
                ivSercuritySave.setVisibility(View.GONE);
                ivSercuritySave.setBackgroundResource(R.drawable.iv_save);
                ivSercuritySave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;

            case TAG_OSD:
                tvTitle.setText(getString(R.string.channelName));
                osdFragment = new DeviceOSDFragment();
                osdFragment.setPosition(position);
                transction.add(R.id.acti_dev_config_frame, osdFragment);
                transction.commit();
                // OSD registers for channel picks through clickListener2, while its save icon
                // reads clickListener, which this branch does not assign.
                clickListener2 = osdFragment;
                ImageView ivOSDSave = findViewById(R.id.iv_right_back);
                ivOSDSave.setVisibility(View.GONE);
                ivOSDSave.setBackgroundResource(R.drawable.iv_save);
                ivOSDSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                if (info != null) {
                    if (info.getChannelSize() > 1) {
                        tv_right_back.setVisibility(View.VISIBLE);
                        tv_right_back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (pop == null) {
                                    pop = new DemoPopup(DeviceConfigActivity.this);
                                }
                                pop.showPopupWindow(tv_right_back);
                                if (mRecyclerView == null) {
                                    mRecyclerView = (SwipeRecyclerView) view.findViewById(R.id.device_recycler_view);
                                    mRecyclerView.setLayoutManager(new LinearLayoutManager(DeviceConfigActivity.this));
                                    mRecyclerView.setOnItemClickListener(new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int adapterPosition) {
                                            pop.dismiss();
                                            tv_right_back.setText(spAdapterList.get(adapterPosition));
                                            clickListener2.callback(adapterPosition);
                                        }
                                    });
                                }
                                if (adapter == null) {
                                    adapter = new Adapter(DeviceConfigActivity.this);
                                    mRecyclerView.setAdapter(adapter);
                                }
                            }
                        });
                    }
                }
                break;
            case TAG_EXCEPTION:
                tvTitle.setText(getString(R.string.exceptionSetting));
                exceptionFragment = new DeviceExceptionFragment();
                exceptionFragment.setPosition(position);
                transction.add(R.id.acti_dev_config_frame, exceptionFragment);
                transction.commit();
                break;
            case TAG_GRAPH:
                tvTitle.setText(getString(R.string.alarm_snapshot));
                // Snapshot settings arrive as a Serializable extra under "grapth" and are passed
                // to the fragment as they are.
                GRAPTH grapth = (GRAPTH) getIntent().getSerializableExtra("grapth");
                graphFragment = new DeviceAlarmGrapthFragment();
                graphFragment.setPosition(position);
                graphFragment.setGrapth(grapth);
                transction.add(R.id.acti_dev_config_frame, graphFragment);
                transction.commit();
                clickListener = graphFragment;
                ImageView ivGraphSave = findViewById(R.id.iv_right_back);
                ivGraphSave.setVisibility(View.GONE);
                ivGraphSave.setBackgroundResource(R.drawable.iv_save);
                ivGraphSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_HD:
                tvTitle.setText(getString(R.string.people_track));
                humanographicDetectionFragment = new HumanographicDetectionFragment();
                humanographicDetectionFragment.setPosition(position);
                // Both the people-tracking flag and the device looked up by "did" come from the
                // intent.
                humanographicDetectionFragment.setPeopleTrack(getIntent().getStringExtra("peopleTrack"));
                humanographicDetectionFragment.setDev(FList.getInstance().getDeviceInfoById(getIntent().getStringExtra("did"))); // 移动侦测 传所有数据（条件：1通道）
                transction.add(R.id.acti_dev_config_frame, humanographicDetectionFragment);
                transction.commit();
                clickListener = humanographicDetectionFragment;
                ImageView ivHumanDectionSave = findViewById(R.id.iv_right_back);
                ivHumanDectionSave.setVisibility(View.GONE);
                ivHumanDectionSave.setBackgroundResource(R.drawable.iv_save);
                ivHumanDectionSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_DISK_HVR:
                tvTitle.setText(getString(R.string.diskInfo));
                diskHVRFragment = new DeviceDiskHVRFragment();
                diskHVRFragment.setPosition(position);
                transction.add(R.id.acti_dev_config_frame, diskHVRFragment);
                transction.commit();
                break;
            case TAG_USER:
                tvTitle.setText(getString(R.string.account));
                userFragment = new FragmentUser();
                transction.add(R.id.acti_dev_config_frame, userFragment);
                transction.commit();
                break;
            case TAG_USRE_PWD:
                tvTitle.setText(getString(R.string.modify_pwd));
                userPwdFragment = new UserSecurityFragment();
                transction.add(R.id.acti_dev_config_frame, userPwdFragment);
                transction.commit();
                clickListener = userPwdFragment;
                ImageView ivUsrPwdSave = findViewById(R.id.iv_right_back);
                ivUsrPwdSave.setVisibility(View.GONE);
                ivUsrPwdSave.setBackgroundResource(R.drawable.iv_save);
                ivUsrPwdSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_ABOUT:
                tvTitle.setText(getString(R.string.about));
                aboutFragment = new FragmentAbout();
                transction.add(R.id.acti_dev_config_frame, aboutFragment);
                transction.commit();
                break;
            case TAG_BIND_EMAIL:
                if (info != null && info.getChannelSize() == 1) {
                    tvTitle.setText(getString(R.string.alarm_mailbox));
                } else {
                    tvTitle.setText(getString(R.string.emailSetting));
                }
                emailFragment = new DeviceEmailFragment();
                emailFragment.setPosition(position);
                ImageView ivSaveBindEmail = findViewById(R.id.iv_right_back);
                ivSaveBindEmail.setVisibility(View.VISIBLE);
                // A "type" of "other" hides the save icon and marks the fragment as not binding an
                // email. Any other value, including a missing extra, keeps the icon visible and
                // passes true. The raw type is forwarded in either case.
                boolean state;
                if ("other".equals(getIntent().getStringExtra("type"))) {
                    ivSaveBindEmail.setVisibility(View.GONE);
                    state = false;
                } else {
                    state = true;
                }
                emailFragment.setIsBindEmail(state);
                emailFragment.setType(getIntent().getStringExtra("type"));

                transction.add(R.id.acti_dev_config_frame, emailFragment);
                transction.commit();
                clickListener = emailFragment;
                ivSaveBindEmail.setBackgroundResource(R.drawable.iv_save);
                ivSaveBindEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_UPHOLD:
                tvTitle.setText(getResources().getString(R.string.autoMaintenance));
                upholdFragment = new AutomaticMaintenanceFragment();
                upholdFragment.setPosition(position);
                transction.add(R.id.acti_dev_config_frame, upholdFragment);
                transction.commit();
                clickListener = upholdFragment;
                ImageView ivUpholdSave = findViewById(R.id.iv_right_back);
                // The automatic maintenance screen shows its save icon from the start.
                ivUpholdSave.setVisibility(View.VISIBLE);
                ivUpholdSave.setBackgroundResource(R.drawable.iv_save);
                ivUpholdSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.callback();
                    }
                });
                break;
            case TAG_SHARE:
                tvTitle.setText(getString(R.string.share_management));
                shareFragment = new ShareFragment();
                shareFragment.setPosition(position);
                transction.add(R.id.acti_dev_config_frame, shareFragment);
                transction.commit();
                break;
            case TAG_SHARE_HOST:
                tvTitle.setText(getString(R.string.share_management));
                shareHostFragment = new ShareManagementFragment();
                shareHostFragment.setPosition(position);
                transction.add(R.id.acti_dev_config_frame, shareHostFragment);
                transction.commit();
                break;
            case TAG_UNBINDING:
                tvTitle.setText(getString(R.string.share_equipment_untied));
                unbindingFragment = new DeviceUnbindingFragment();
                transction.add(R.id.acti_dev_config_frame, unbindingFragment);
                transction.commit();
                break;
            case TAG_LANGUAGE_SELECTION:
                tvTitle.setText(getResources().getString(R.string.system_set_language));
                languageSelectionFragment = new LanguageSelectionFragment();
                transction.add(R.id.acti_dev_config_frame, languageSelectionFragment);
                transction.commit();
                break;
            case TAG_OBS:
                tvTitle.setText(getString(R.string.obs_record));
                obsFragment = new DeviceObsFragment();
                obsFragment.setPosition(position);
                transction.add(R.id.acti_dev_config_frame, obsFragment);
                transction.commit();
                break;
            case TAG_OBS_RECORD:
                tvTitle.setText(getString(R.string.obs_record));
                obsRecordFragment = new DeviceObsRecordFragment();
                // Without a device id the activity finishes right away, and the return also skips
                // wiring the back button.
                if (did != null) {
                    obsRecordFragment.setDid(did);
                    transction.add(R.id.acti_dev_config_frame, obsRecordFragment);
                    transction.commit();
                    clickListener = obsRecordFragment;
                    ImageView ivObsSave = findViewById(R.id.iv_right_back);
                    ivObsSave.setVisibility(View.VISIBLE);
                    ivObsSave.setBackgroundResource(R.drawable.iv_save);
                    ivObsSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.callback();
                        }
                    });
                } else {
                    finish();
                    return;
                }
                break;
            case TAG_FAMILY:
                tvTitle.setText(getString(R.string.family_member));
                familyFragment = new FamilyMembersFragment();
                familyFragment.setPosition(position);
                transction.add(R.id.acti_dev_config_frame, familyFragment);
                transction.commit();
                break;
            case TAG_LINKAGE_SETTING:
                tvTitle.setText(getString(R.string.linkage_setting));
                linkageSettingFragment = new LinkageSettingFragment();
                // Linkage setting always uses the Spinner picker, whatever the channel count, and
                // it relies on spAdapter, which exists only when a device was found.
                tv_right_back.setVisibility(View.VISIBLE);
                spSave.setVisibility(View.VISIBLE);
                spSave.setAdapter(spAdapter);    //通道 Spinner adapter
                spSave.setSelection(0);    //初始显示通道1
                spSave.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        tv_right_back.setText(spAdapterList.get(position));
                        // Sends the chosen channel index straight to the fragment created above;
                        // no save-icon route exists for this screen.
                        linkageSettingFragment.onChannelClicked(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                transction.add(R.id.acti_dev_config_frame, linkageSettingFragment);
                transction.commit();
                break;
            case TAG_ACCOUNT_INFO:
                tvTitle.setText(getResources().getString(R.string.account_info));
                accountInfoFragment = new AccountInfoFragment();
                transction.add(R.id.acti_dev_config_frame, accountInfoFragment);
                transction.commit();
                break;
            case TAG_REGIONAL_PROTECTION:
                tvTitle.setText(getString(R.string.zone_arming));
                // When no device is found, no regional fragment is added.
                if (info != null) {
                    if (info.getChannelSize() == 1) {
                        regionalProtection = new RegionalProtectionFragment();
                    } else {
                        regionalProtection = new BaseRegionalProtectionMultichannelFragment();
                        tv_right_back.setVisibility(View.VISIBLE);
                        spSave.setVisibility(View.VISIBLE);
                        spSave.setAdapter(spAdapter);    //通道 Spinner adapter
                        spSave.setSelection(0);    //初始显示通道1
                        spSave.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                LogUtils.e("rzk", "BaseRegionalProtectionMultichannelFragment onItemSelected position: " +position);
                                tv_right_back.setText(spAdapterList.get(position));
                                ((BaseRegionalProtectionMultichannelFragment)regionalProtection).onChannelClicked(position);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                    transction.add(R.id.acti_dev_config_frame, regionalProtection);
                    transction.commit();
                }
                break;
            case TAG_FACE_DECTION:
                tvTitle.setText(getString(R.string.push_face));
                // Created inline with no position or extras passed, and no field keeps a reference
                // to it.
                transction.add(R.id.acti_dev_config_frame, new FaceDectionFragment());
                transction.commit();
                break;

            case TAG_HUMAN_DECTION:
                tvTitle.setText(getString(R.string.dev_motion_people));
                // Added with no setup, unlike the TAG_HD screen, which configures the same
                // fragment class before adding it.
                transction.add(R.id.acti_dev_config_frame, new HumanographicDetectionFragment());
                transction.commit();
                break;
            default:
                break;
        }
        // Wired after the switch so every tag gets a back button that closes the activity, except
        // the OBS record branch that returns early.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 控制是否显示保存按钮
     */
    public void setSaveBtnVisible(boolean state) {
        // Meant for fragments to call. Hiding uses INVISIBLE, which keeps the icon's layout space,
        // while setUpView hides it with GONE; the listener set in setUpView is kept either way.
        ImageView ivSave = findViewById(R.id.iv_right_back);
        if (state) {
            ivSave.setVisibility(View.VISIBLE);
        } else {
            ivSave.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Left empty because setUpView wires all listeners together with the screen it builds.
     */
    @Override
    public void setUpListeners() {

    }


    /**
     * Implemented by fragments that save on a tap of the top-right icon; the click handlers call
     * it through clickListener.
     */
    public interface OnSaveIVClickListener {
        void callback();
    }
    /**
     * Implemented by fragments that switch channels; it receives the 0-based row index from the
     * popup list.
     */
    public interface OnSaveIVClickListener2 {
        void callback(int position);
    }

    /**
     * Inner, not static, so it can store the inflated view in the activity's view field, where the
     * picker handlers find the RecyclerView.
     */
    public class DemoPopup extends BasePopupWindow {

        public DemoPopup(Context context) {
            super(context);
            // Installs the channel_select layout as the popup content as soon as the popup is
            // built, which is why view is ready right after the constructor returns.
            setContentView(onCreateContentView());
        }

        public View onCreateContentView() {
            // Inflates only once and caches the result in the activity, so every call returns the
            // same view and the same RecyclerView inside it.
            if (view == null) {
                view = createPopupById(R.layout.channel_select);
            }
            return view;
        }
    }


    /**
     * Lists the channel labels in the popup, one row per entry in spAdapterList, reading the live
     * list instead of a copy.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        private Context mContext;

        private LayoutInflater inflater;

        public Adapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates with the parent for layout parameters but does not attach, as RecyclerView
            // requires.
            return new ViewHolder(inflater.inflate(R.layout.item_channel_select, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.tv_channel.setText(spAdapterList.get(position));
            // The last row hides its divider. With 4 channels, rows 0 to 2 show it and row 3 hides
            // it, using INVISIBLE so the row keeps its height. The else branch is needed because
            // recycled holders may still carry INVISIBLE from an earlier last row.
            if (position == spAdapterList.size()-1) {
                holder.v.setVisibility(View.INVISIBLE);
            } else {
                holder.v.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // Equals the device's channel count as built in setUpView, or 0 when that count was 0.
            return spAdapterList.size();
        }

        /**
         * Caches the label and divider views so binding does no view lookups.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_channel;
            View v;

            public ViewHolder(View vh) {
                super(vh);
                tv_channel = vh.findViewById(R.id.tv_channel);
                v = vh.findViewById(R.id.view);
            }
        }
    }

}
