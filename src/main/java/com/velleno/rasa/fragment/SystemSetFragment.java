/*
 * Shows a settings screen whose rows mostly open DeviceConfigActivity. The "tag" extra picks which
 * page it shows: unbinding, language, PTZ or about. The super password row instead starts
 * ScanActivity for a result. When a non-empty "content" string comes back, it is shown in a
 * dialog.
 */
package com.velleno.rasa.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velleno.rasa.R;
import com.velleno.rasa.activity.ScanActivity;
import com.velleno.rasa.activity.DeviceConfigActivity;

public class SystemSetFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to recognise
     * the scan reply.
     */
    private static final int REQUEST_CODE_RETRIEVE_SUPER_PASSWORD = 1002;
    private RelativeLayout system_about;
    private LinearLayout dev_unbinding_layout;
    private Context mContext;
    /**
     * 本地云台
     */
    private LinearLayout local_ptz;
    private LinearLayout system_language;
    private LinearLayout mSuperPassword;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so layout parameters from the root's container are not
        // applied.
        View view = inflater.inflate(R.layout.frag_system_set, null, false);
        system_language = view.findViewById(R.id.system_language);
        local_ptz = view.findViewById(R.id.local_ptz);
        system_about = view.findViewById(R.id.system_about);
        mSuperPassword = view.findViewById(R.id.super_password_ll);
        dev_unbinding_layout = view.findViewById(R.id.dev_unbinding_layout);

        return view;
    }

    @Override
    protected void initData() {
        // The host activity is kept so showPasswordDialog can build its AlertDialog with it.
        mContext = getActivity();
        system_language.setOnClickListener(this);
        local_ptz.setOnClickListener(this);
        system_about.setOnClickListener(this);
        mSuperPassword.setOnClickListener(this);
        dev_unbinding_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dev_unbinding_layout:
                Intent intent = new Intent(getActivity(), DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_device_unbinding");
                startActivity(intent);
                break;

            case R.id.system_language:

                Intent intent1 = new Intent(mActivity, DeviceConfigActivity.class);
                intent1.putExtra("tag", "tag_language_selection");
                startActivity(intent1);
                break;
            //本地云台
            case R.id.local_ptz:
                startActivity(new Intent(mActivity, DeviceConfigActivity.class).putExtra("tag","tag_ptz"));
                break;
            case R.id.system_about:
                Intent intent3 = new Intent(mActivity, DeviceConfigActivity.class);
                intent3.putExtra("tag", "tag_about");
                startActivity(intent3);

                break;
            case R.id.super_password_ll:
                // ScanActivity receives "extra" = "retrieve_password". Its reply comes back
                // through onActivityResult with the request code above.
                startActivityForResult(new Intent(mActivity,ScanActivity.class).putExtra("extra","retrieve_password")
                        ,REQUEST_CODE_RETRIEVE_SUPER_PASSWORD);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A dialog opens only when the result code is exactly 200, the request code matches, data
        // is present and "content" is non-empty. Any other reply is ignored.
        if (resultCode == 200) {
            if (requestCode == REQUEST_CODE_RETRIEVE_SUPER_PASSWORD && data != null) {
                if (!TextUtils.isEmpty(data.getStringExtra("content"))) {
                    showPasswordDialog(data.getStringExtra("content"));
                }
            }
        }

    }


    /**
     * Not cancelable, so the message closes only through the OK button.
     */
    private void showPasswordDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(getString(R.string.app_name))
                .setCancelable(false).setMessage(msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }
}
