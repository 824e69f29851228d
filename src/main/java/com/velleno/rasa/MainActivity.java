package com.velleno.rasa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.velleno.rasa.activity.BaseActivity;
import com.velleno.rasa.activity.LiveOrBackActivity;
import com.velleno.rasa.utils.DeviceUtils;
import com.velleno.rasa.utils.FragmentControl;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.ButtomTabLayout;
import com.welteren.gcd10000.global.FList;

/**
 * The main screen: the five tabs of ButtomTabLayout (cameras, files, alarms, settings, me),
 * shown one at a time through FragmentControl in the content frame. "notiDid" (a device of an
 * alarm notification, passed on by SplashActivity and LoginActivity) opens that device's live
 * view; "did" (a device just added in the local modes) is checked at once.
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
