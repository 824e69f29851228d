/*
 * Builds a shared list of launchable intents, once, when the class is first used. The first entry,
 * added only when the app is not yet exempt, asks the system to exempt this app from battery
 * optimization. The rest point at vendor-specific auto-start and background-management screens.
 * Each intent is paired with a request code. A caller can filter the list with isIntentAvailable,
 * which resolves the intent against installed activities, and then open an entry with
 * setPermission from an Activity.
 */
package com.velleno.rasa.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.velleno.rasa.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class IntentUtils {
    public Intent intent;
    public int requestCode;
    /**
     * Mutable and shared, filled once by the static initializer in insertion order. Request codes
     * are distinct and run from 98 to 117, with 108 not assigned.
     */
    public final static List<IntentUtils> IntentLists = new ArrayList<>();


    static {
        // Runs on first use of the class and reads MyApplication.app, so the application object
        // must be set before anything touches IntentUtils. The exemption request is added only on
        // API 24 and up, and only while the app is still subject to battery optimization.
        if (Build.VERSION.SDK_INT >= 24) {
            PowerManager powerManager = (PowerManager) MyApplication.app.getSystemService(Context.POWER_SERVICE);
            if (!powerManager.isIgnoringBatteryOptimizations(MyApplication.app.getPackageName())) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The package: URI names this app, so the system request concerns this app alone.
                intent.setData(Uri.parse("package:" + MyApplication.app.getPackageName()));
                IntentLists.add(new IntentUtils(intent, 98));
            }
        }
        /**
         * 华为
         */
        Intent hw = new Intent();
        // Vendor entries are added unconditionally; whether each target exists on the device is
        // decided later by isIntentAvailable.
        hw.setAction("huawei.intent.action.HSM_BOOTAPP_MANAGER");
        IntentLists.add(new IntentUtils(hw, 99));
        Intent hw2 = new Intent();
        hw2.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        IntentLists.add(new IntentUtils(hw2, 100));

        /**
         * 小米
         */
        Intent xm = new Intent();
        xm.setAction("miui.intent.action.OP_AUTO_START");
        xm.addCategory(Intent.CATEGORY_DEFAULT);
        IntentLists.add(new IntentUtils(xm, 101));
        Intent xm2 = new Intent();
        xm2.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity"));
        IntentLists.add(new IntentUtils(xm2, 102));


        /**
         * 三星
         */
        Intent sm = MyApplication.app.getPackageManager().getLaunchIntentForPackage("com.samsung.android.sm");
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity. This entry is the only vendor intent filtered while the list is built.
        if (sm != null) {
            IntentLists.add(new IntentUtils(sm, 103));
        }
        Intent sm3 = new Intent();
        sm3.setComponent(new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.battery.BatteryActivity"));

        IntentLists.add(new IntentUtils(sm3, 107));

        /**
         * 魅族
         */
        Intent mz = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        mz.addCategory(Intent.CATEGORY_DEFAULT);
        // Passes this app's package name in the "packageName" extra, so the target screen receives
        // which app it concerns.
        mz.putExtra("packageName", MyApplication.app.getPackageName());
        IntentLists.add(new IntentUtils(mz, 104));
        Intent mz2 = new Intent();
        mz2.setComponent(new ComponentName("com.meizu.safe", "com.meizu.safe.powerui.PowerAppPermissionActivity"));
        IntentLists.add(new IntentUtils(mz2, 105));

        /**
         * oppo
         */
        Intent op = new Intent();
        op.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
        IntentLists.add(new IntentUtils(op, 106));

        /**
         * vivo
         */
        Intent vivo = new Intent();
        vivo.setComponent(new ComponentName("com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity"));
        IntentLists.add(new IntentUtils(vivo, 109));

        /**
         * gn
         */
        Intent gn = new Intent();
        gn.setComponent(new ComponentName("com.gionee.softmanager", "com.gionee.softmanager.MainActivity"));
        IntentLists.add(new IntentUtils(gn, 110));

        /**
         * le
         */
        Intent nt = new Intent();
        nt.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
        IntentLists.add(new IntentUtils(nt, 111));
        Intent nt2 = new Intent();
        nt2.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.BackgroundAppManageActivity"));
        IntentLists.add(new IntentUtils(nt2, 112));

        /**
         * 酷派
         */
        Intent cp = new Intent();
        cp.setComponent(new ComponentName("com.yulong.android.security", "com.yulong.android.seccenter.tabbarmain"));
        IntentLists.add(new IntentUtils(cp, 113));

        /**
         * 联想
         */
        Intent lx = new Intent();
        lx.setComponent(new ComponentName("com.lenovo.security", "com.lenovo.security.purebackground.PureBackgroundActivity"));

        IntentLists.add(new IntentUtils(lx, 114));
        Intent lx2 = new Intent();
        lx2.setComponent(new ComponentName("com.lenovo.powersetting", "com.lenovo.powersetting.ui.Settings$HighPowerApplicationsActivity"));
        IntentLists.add(new IntentUtils(lx2, 115));

        /**
         * 中兴
         */
        Intent zte = new Intent();
        zte.setComponent(new ComponentName("com.zte.heartyservice", "com.zte.heartyservice.autorun.AppAutoRunManager"));
        IntentLists.add(new IntentUtils(zte, 116));
        Intent zte2 = new Intent();
        zte2.setComponent(new ComponentName("com.zte.heartyservice", "com.zte.heartyservice.setting.ClearAppSettingsActivity"));
        IntentLists.add(new IntentUtils(zte2, 117));

    }

    IntentUtils(Intent intent, int requestCode) {
        this.intent = intent;
        this.requestCode = requestCode;

    }

    /**
     * Asks PackageManager for activities that would handle the intent. MATCH_DEFAULT_ONLY keeps
     * only those that accept CATEGORY_DEFAULT, matching how startActivity resolves implicit
     * intents. For explicit component intents, the component must exist, so an absent vendor
     * screen gives an empty list and false.
     */
    public boolean isIntentAvailable() {
        List<ResolveInfo> list = MyApplication.app.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    /**
     * Launches with the fixed request code 0x1111 (4369) whichever entry is used, so
     * onActivityResult sees that value, not the entry's requestCode. Launch failures are caught
     * and printed, so a missing or non-exported target does not crash the caller.
     */
    public void setPermission(Activity activity) {
        try {
            activity.startActivityForResult(intent, 0x1111);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
