package com.velleno.rasa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.velleno.rasa.activity.BaseActivity;
import com.velleno.rasa.activity.LiveOrBackActivity;
import com.velleno.rasa.activity.ProtocolPlayActivity;
import com.velleno.rasa.fragment.FragmentFileManager;
import com.velleno.rasa.utils.DeviceUtils;
import com.velleno.rasa.utils.FragmentControl;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.ButtomTabLayout;
import com.welteren.gcd10000.global.FList;

/**
 * The main screen: the five tabs of ButtomTabLayout (cameras, files, alarms, settings, me),
 * shown one at a time through FragmentControl in the content frame. "notiDid" (a device of an
 * alarm notification, passed on by SplashActivity and LoginActivity) opens that device's live
 * view; "did" (a device just added in the local modes) is checked at once. Other screens ask
 * for a tab by broadcast: GET_FILE_FRAGMENT the files, GET_DEVICE_FRAGMENT the cameras;
 * SAVE_DEVICE_SNAPSHOT_SUCCESS (the live view is left) reloads the files shown.
 */
public class MainActivity extends BaseActivity {
    private static final long EXIT_INTERVAL = 2000;

    private ButtomTabLayout tabLayout;
    private FragmentControl fragmentControl;
    private long lastBackTime = 0;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void setUpView() {
        tabLayout = findViewById(R.id.main_tabs);
        fragmentControl = new FragmentControl(getFragmentManager(), R.id.main_content);
        tabLayout.setFragControl(fragmentControl);
        tabLayout.addFragment(ButtomTabLayout.TabTag.TAG_CAM);
    }

    @Override
    public void setUpListeners() {
        handleExtras(getIntent());
        IntentFilter filter = new IntentFilter("GET_FILE_FRAGMENT");
        filter.addAction("GET_DEVICE_FRAGMENT");
        filter.addAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
        registerReceiver(receiver, filter);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("GET_FILE_FRAGMENT".equals(action)) {
                showTab(ButtomTabLayout.TabTag.TAG_FILE);
            } else if ("GET_DEVICE_FRAGMENT".equals(action)) {
                showTab(ButtomTabLayout.TabTag.TAG_CAM);
            } else if ("SAVE_DEVICE_SNAPSHOT_SUCCESS".equals(action)) {
                // The time view reloads the phone's pictures only when it is shown anew; showing
                // the files tab again re-shows the same view, so it is reloaded here.
                Fragment byTime = getSupportFragmentManager().findFragmentByTag(FragmentFileManager.TAGS[0]);
                if (byTime != null && !byTime.isHidden()) {
                    byTime.onHiddenChanged(false);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Files tab's system delete prompt (CaptureDelete, request 71) answers here; the file
        // views reload, so files the user kept show again.
        if (71 == requestCode) {
            ProtocolPlayActivity.delVideoSuccess();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleExtras(intent);
    }

    private void handleExtras(Intent intent) {
        String did = intent.getStringExtra("did");
        if (!TextUtils.isEmpty(did)) {
            DeviceUtils.checkDeviceStatus(did);
        }
        String notiDid = intent.getStringExtra("notiDid");
        if (!TextUtils.isEmpty(notiDid) && FList.getInstance().getDeviceInfoById(notiDid) != null) {
            Intent live = new Intent(this, LiveOrBackActivity.class);
            live.putExtra("noti_did", notiDid);
            live.putExtra("isNotify", true);
            startActivity(live);
        }
    }

    /**
     * Shows a tab as if it had been tapped; tag is a ButtomTabLayout.TabTag value.
     */
    public void showTab(String tag) {
        tabLayout.addFragment(tag);
        // The tab views exist only after the bar's first measure.
        if (tabLayout.getChildCount() > 0) {
            tabLayout.updateLayoutByClick(tag);
        }
    }

    public ButtomTabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * The alarm tab's badge: a count, -1 one more, -2 none.
     */
    public void showAlarmCount(int count) {
        if (tabLayout != null) {
            tabLayout.showAlarmCount(count);
        }
    }

    /**
     * Back leaves the app only when pressed twice within two seconds.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long now = System.currentTimeMillis();
            if (now - lastBackTime > EXIT_INTERVAL) {
                lastBackTime = now;
                ToastUtil.showToast(this, getString(R.string.press_again_exit));
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
