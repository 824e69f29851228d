/*
 * Entry screen that records the system language, asks for privacy consent on first launch and then
 * forwards to LoginActivity. setUpListeners calls goLogin, which stores a country value and either
 * shows PrivacyDialog while the isFirst preference is still true or calls login directly;
 * accepting the dialog also calls login, and declining finishes the activity. login initializes
 * analytics only on the first run, starts crash reporting, forwards any notification device id to
 * the login screen and then clears isFirst. onResume hands the launch Intent's data URI to
 * MyApplication, and onLinkClick opens links from the privacy text in WebActivity.
 */
package com.velleno.rasa.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.dialog.PrivacyDialog;
import com.velleno.rasa.umeng.UmInitConfig;
import com.velleno.rasa.utils.LanguageTypeUtils;
import com.velleno.rasa.view.URLSpanNoUnderline;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity implements URLSpanNoUnderline.OnLinkClickListener {

    private SharedPreferences session;

    /**
     * Request codes that tell the permission callback and onActivityResult which request returned.
     */
    private static final int PERMISSION_ALL = 1005;
    private static final int REQUEST_SETTING = 1006;

    private String[] requestPermissionArray = new String[0];
    private List<String> noPermissionList = new ArrayList<>();
    /**
     * Guards that keep the settings page and the tips dialog from opening again until they are
     * reset.
     */
    private boolean isGoSetttings = false;
    private boolean isShowTips = false;
    /**
     * Device id from a notification launch; login forwards it only when it is non-null and
     * non-empty.
     */
    private String notiDid;

    @Override
    public void setContentView(Bundle savedInstanceState) {

        notiDid = getIntent().getStringExtra("noti_did");

    }

    @Override
    public void setUpView() {

    }

    @Override
    public void setUpListeners() {
        goLogin();

    }

    @Deprecated
    private void startCheckPermission(){
        isShowTips = false;
        noPermissionList.clear();

        // Collects only the permissions not yet granted, so the system prompt asks for those
        // alone; when none are missing it goes straight to goLogin.
        for(int i = 0; i < requestPermissionArray.length; i++) {
            if(ContextCompat.checkSelfPermission(this, requestPermissionArray[i]) != PackageManager.PERMISSION_GRANTED) {
                noPermissionList.add(requestPermissionArray[i]);
            }
        }
        if(noPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, noPermissionList.toArray(new String[noPermissionList.size()]), PERMISSION_ALL);
        } else {
            goLogin();
        }
    }

    private void goLogin() {
        // session is first assigned here and login reads it, so login can run only after goLogin.
        session = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = session.edit();

        //获得系统语言
        LanguageTypeUtils.LanguageType languageType = LanguageTypeUtils.initLanguageActivity(getApplicationContext());

        // 简体中文
        if (languageType == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
            // The value is 1 for the Simplified Chinese system language and 2 for any other.
            editor.putInt("country", 1);
        } else {
            editor.putInt("country", 2);
        }
        // commit writes synchronously, so the country value is stored before the dialog or login
        // goes on.
        editor.commit();

        // isFirst defaults to true, so a fresh install sees the privacy dialog; login sets it to
        // false at its end.
        if (session.getBoolean("isFirst", true)){
            showDialog();
        } else {
            login();
        }

    }

    private void showDialog() {
        final PrivacyDialog dialog = new PrivacyDialog(this, R.style.CommonDialogStyle,this);
        // Neither outside taps nor back can close it, so the user must choose cancel or OK.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                login();
            }
        });
    }

    private void login() {
        // Still true here on the first run because the flag is cleared only at the end of this
        // method; only then are consent and analytics set up.
        if (session.getBoolean("isFirst", true)){
            UMConfigure.submitPolicyGrantResult(this,true);
            UmInitConfig umInitConfig = new UmInitConfig();
            umInitConfig.UMinit(getApplicationContext());
        }

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // The splash always ends in LoginActivity; the notification id rides along as the
        // "notiDid" extra.
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        if (notiDid!=null && notiDid.length()>0)
            intent.putExtra("notiDid",notiDid);
        startActivity(intent);

        // Fade transition for the switch to LoginActivity; the splash finishes before isFirst is
        // written, and apply stores it asynchronously.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        SplashActivity.this.finish();
        session.edit().putBoolean("isFirst", false).apply();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    private void showPermissionTipsDialog(){
        // isShowTips keeps the dialog from opening twice; startCheckPermission resets it for the
        // next check.
        if(!isShowTips) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.permission_title))
                    .setMessage(getString(R.string.permission_content) + "\n" + "1." + getString(R.string.permission_detail2) + "\n" + "2." + getString(R.string.permission_detail3) + "\n" + "3." + getString(R.string.permission_detail4))
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setPositiveButton(getString(R.string.push_setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startAppSettings();
                }
            }).show();

            isShowTips = true;
        }
    }

    private void startAppSettings() {
        if(!isGoSetttings) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package:" URI opens this app's own details page in system settings.
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_SETTING);
            isGoSetttings = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_SETTING) {
            // Returning from settings clears the guard so the settings page can be opened again.
            isGoSetttings = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the launch Intent's data; when present its URI text is stored through
        // MyApplication.setParam.
        Uri uri = getIntent().getData();
        if (uri!=null){
            MyApplication.setParam(uri.toString());
        }
    }

    @Override
    public void onLinkClick(int type, String url, String title) {
        // Passes url, title and type from the clicked link to WebActivity.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
