/*
 * Shows the app's about screen: the installed version, a row that asks the server for a newer
 * release, and two text links that open agreement pages in a web activity. A tap on the update row
 * queues a wait-dialog message on the shared Handler and then posts the app's name and version to
 * the update endpoint. The handler reads an UPDATE_APP_INFO message carrying a JSON string as that
 * reply. A code of "0" leads to showUpdateDialog, which saves the new version in default shared
 * preferences and may offer an update. initData reads those saved values back to label the row on
 * the next display.
 */
package com.velleno.rasa.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.erp.operate.HttpOperate;
import com.velleno.rasa.Api;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.WebActivity;
import com.velleno.rasa.model.AppUpdateInfo;
import com.velleno.rasa.utils.CommonUtil;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.LanguageTypeUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.UpdateUtil;
import com.velleno.rasa.view.CustomDialog;
import com.velleno.rasa.view.URLSpanNoUnderline;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置中的关于
 */
@SuppressLint("ResourceAsColor")
public class FragmentAbout extends BaseFragment implements View.OnClickListener,
        URLSpanNoUnderline.OnLinkClickListener {

    /**
     * Message codes for the handler: UPDATE_APP_INFO carries the server reply as a String in
     * msg.obj, UPDATE_PREPARE opens the wait dialog, and UPDATE_FINISHED ends it on timeout.
     */
    private static final int UPDATE_APP_INFO = 0x01;
    private static final int UPDATE_PREPARE = 110;
    private static final int UPDATE_FINISHED = 120;


    private TextView mVersion;
    private RelativeLayout rlVersionUpdate;
    private TextView tvVersion;
    /**
     * Default shared preferences; the keys "isNewVersion", "versionName" and "isNoPrompt" are read
     * and written by initData, the handler and showUpdateDialog.
     */
    private SharedPreferences session;
    private boolean isNewVersion = false;// true 表示有新版本
    /**
     * Wait dialog, created on the first UPDATE_PREPARE and reused on later checks; onDestroy
     * dismisses it if it exists.
     */
    private Dialog exitDialog;//等待
    private TextView tv_terms_service;
    private TextView tv_privacy_agreement;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * dialogs and toasts are touched from that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_APP_INFO:
                    // Needs UPDATE_PREPARE to have run first, since exitDialog is only created
                    // there; onClick queues that message before starting the request.
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    // Cancels the pending ten-second timeout so a reply that arrived in time does
                    // not also show the timeout toast.
                    handler.removeMessages(UPDATE_FINISHED);
                    String temp = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(temp);
                        String code = jsonObject.optString("code");
                        // Only a code of "0" counts as a newer version; any other code clears the
                        // saved flag and name, so initData shows the default text next time.
                        if ("0".equals(code)) {
                            showUpdateDialog(temp);
                        } else {
                            SharedPreferences.Editor editor = session.edit();
                            editor.putBoolean("isNewVersion", false);
                            editor.putString("versionName", "");//表示新版本的真实版本信息。
                            editor.commit();
                            ToastUtil.showToast(getActivity(), getText(R.string.new_version).toString());
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        ToastUtil.showToast(getActivity(), getString(R.string.request_timeout));
                    }
                    break;
                case UPDATE_PREPARE: {
                    if (exitDialog == null) {
                        exitDialog = new Dialog(getActivity(), R.style.CommonDialogStyle);
                        exitDialog.setContentView(R.layout.dialog_layout);
                        exitDialog.getWindow()
                                .setBackgroundDrawableResource(R.color.cache);
                        exitDialog.setCancelable(false);
                    }
                    exitDialog.show();
                    // Arms the timeout: unless a reply removes this message within 10 000 ms,
                    // UPDATE_FINISHED closes the dialog and shows the timeout toast.
                    handler.sendEmptyMessageDelayed(UPDATE_FINISHED, 10 * 1000);
                }
                break;
                case UPDATE_FINISHED: {
                    // The toast appears only while the dialog is still up, so a timeout after a
                    // reply has closed it stays silent.
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(getActivity(), getString(R.string.request_timeout));
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    @SuppressLint("CutPasteId")
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, null);
        mVersion = (TextView) view.findViewById(R.id.about_version);
        rlVersionUpdate = (RelativeLayout) view.findViewById(R.id.rl_version_update);
        tvVersion = (TextView) view.findViewById(R.id.tv_vesion);
        tv_terms_service = (TextView) view.findViewById(R.id.tv_terms_service);
        tv_privacy_agreement = (TextView) view.findViewById(R.id.tv_privacy_agreement);
        return view;
    }

    @Override
    protected void initData() {
        mVersion.setText(CommonUtil.getPublishVersion(getActivity()));
        rlVersionUpdate.setOnClickListener(this);
        session = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Uses the result saved by the last check: when a newer version was found, its name
        // replaces the default text on the row.
        isNewVersion = session.getBoolean("isNewVersion", false);//true 表示之前检测出有新版本
        if (isNewVersion) {
            String versionName = session.getString("versionName", null);
            tvVersion.setText(versionName);
        } else {
            tvVersion.setText(getText(R.string.new_version).toString());
        }
        String terms_service = getResources().getString(R.string.terms_service_two);
        String privacy_agreement = getResources().getString(R.string.privacy_agreement_one);
        String language = LanguageTypeUtils.getLanguage(getActivity());
        // The language code goes into both the path and the file name, so each language opens its
        // own page.
        String terms_url = "http://docs.example/"+language+"/p6slite_"+language+"_userAgreement.html";
        String privacy_url = "http://docs.example/"+language+"/rasa_privacy_"+language+".html";
        if (!TextUtils.isEmpty(terms_service)) {
            SpannableString spannableString = new SpannableString(terms_service);
            // The span covers the whole text and gets the URL, the title, the type 1 (2 for
            // privacy below) and this fragment as link listener, whose onLinkClick passes them on
            // to WebActivity.
            spannableString.setSpan(new URLSpanNoUnderline(terms_url, terms_service, 1, this), 0, terms_service.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_terms_service.setText(spannableString);
            // Without LinkMovementMethod the TextView does not pass taps to the span.
            tv_terms_service.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (!TextUtils.isEmpty(privacy_agreement)) {
            SpannableString spannableString = new SpannableString(privacy_agreement);
            spannableString.setSpan(new URLSpanNoUnderline(privacy_url, privacy_agreement, 2, this), 0, privacy_agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_privacy_agreement.setText(spannableString);
            tv_privacy_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickAble reports as too fast are dropped, so one tap cannot start two
        // checks.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_version_update:
                // The server is asked on every tap; a reply without a newer version shows the
                // default text as a toast.
                    // This is queued before the request starts, so the wait dialog and its timeout
                    // are set up ahead of the response message.
                    handler.sendEmptyMessage(UPDATE_PREPARE);
                    getApkInfoNew();
                break;
        }

    }

    /**
     * 获取apk信息
     */
    private void getApkInfoNew() {
        // The installed versionName goes into the request body; if the package lookup fails, an
        // empty name is sent.
        PackageManager manager = getActivity().getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
            int versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The body is a JSON object with platform, appName and appVersion.
        String url = Api.ERP_ROOT + "/api/mgr/app/getNew";
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.accumulate("platform", "android");
            jsonObject1.accumulate("appName", "rasa");
            jsonObject1.accumulate("appVersion", versionName);
        } catch (Exception e) {
        }
        // The handler is passed with the request so the reply can be posted back to it as a
        // message.
        HttpOperate.request(handler, url, HttpOperate.METHOD_POST, jsonObject1.toString());
    }

    /**
     * Parses the "data" object of a reply whose code was "0", saves its appVersion as the pending
     * new version, and shows the update dialog unless "isNoPrompt" is set. A missing "data" object
     * throws JSONException, which is logged and ends the method with nothing saved or shown.
     */
    private void showUpdateDialog(String temp) {
        try {
            JSONObject jsonObject = new JSONObject(temp);
            JSONObject data = jsonObject.getJSONObject("data");
            AppUpdateInfo appVersionnew = new AppUpdateInfo();
            appVersionnew.appVersion = data.optString("appVersion");
            appVersionnew.cn = data.optString("cn");
            appVersionnew.tw = data.optString("tw");
            appVersionnew.en = data.optString("en");
            appVersionnew.download1 = data.optString("download1");
            final String duwnloadUrl = appVersionnew.download1;
            // Saved before the prompt check, so the row shows the new version next time even when
            // prompts are turned off.
            SharedPreferences.Editor editor = session.edit();
            editor.putBoolean("isNewVersion", true);
            editor.putString("versionName", appVersionnew.appVersion);//表示新版本的真实版本信息。
            editor.commit();
            boolean isNoPrompt = session.getBoolean("isNoPrompt", false);
            boolean isSimplifiedChinese = false;
            // The language decides both the release-notes text and which store packages are tried.
            if (LanguageTypeUtils.initLanguageActivity(getActivity().getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
                isSimplifiedChinese = true;
            }
            //检测到新版本共同的逻辑
            if (!isNoPrompt) {
                final CustomDialog dialog = new CustomDialog(getActivity(), R.style.CommonDialogStyle, R.layout.dialog_version_update);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                dialog.show();
                final boolean isSimplifiedShinese = isSimplifiedChinese;
                // Store choice, in order: for simplified Chinese, the first installed of two store
                // packages; otherwise a third store package; if none of these is installed, the
                // download1 URL is opened with ACTION_VIEW.
                dialog.findViewById(R.id.app_update_now).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (isSimplifiedShinese
                                && UpdateUtil.isAvilible(getActivity(), "com.huawei.appmarket")) {
                            UpdateUtil.launchAppDetail(getActivity(), "com.velleno.rasa", "com.huawei.appmarket");
                        } else if (isSimplifiedShinese &&
                                UpdateUtil.isAvilible(getActivity(), "com.tencent.android.qqdownloader")) {
                            UpdateUtil.launchAppDetail(getActivity(), "com.velleno.rasa", "com.tencent.android.qqdownloader");
                        } else if (!isSimplifiedShinese &&
                                UpdateUtil.isAvilible(getActivity(), "com.android.vending")) {
                            UpdateUtil.launchAppDetail(getActivity(), "com.velleno.rasa", "com.android.vending");
                        } else {
                            Uri uri = Uri.parse(duwnloadUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    }
                });
                dialog.findViewById(R.id.app_update_later).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                final CheckBox cb_no_prompt = (CheckBox) dialog.findViewById(R.id.cb_no_prompt);
                // The checkbox starts from the saved flag; tapping the whole row flips the flag
                // and the box together, so they stay in step.
                cb_no_prompt.setChecked(session.getBoolean("isNoPrompt", false));
                dialog.findViewById(R.id.ll_no_prompt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cb_no_prompt.isChecked()) {
                            session.edit().putBoolean("isNoPrompt", false).commit();
                            cb_no_prompt.setChecked(false);
                        } else {
                            session.edit().putBoolean("isNoPrompt", true).commit();
                            cb_no_prompt.setChecked(true);
                        }
                    }
                });
                // Simplified Chinese shows the cn notes; every other language shows the en notes.
                final TextView tv_version_feature = (TextView) dialog.findViewById(R.id.tv_version_feature);
                if (isSimplifiedChinese) {
                    tv_version_feature.setText(appVersionnew.cn);
                } else {
                    tv_version_feature.setText(appVersionnew.en);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onLinkClick(int type, String url, String title) {
        // Forwards the span's type (1 terms, 2 privacy), URL and title to WebActivity as extras.
        Intent intent = new Intent(mActivity, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending timeout and any queued reply so the handler does not touch dialogs
        // after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        if (exitDialog != null)
            exitDialog.dismiss();
    }
}
