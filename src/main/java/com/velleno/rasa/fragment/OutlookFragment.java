/*
 * Shows seven email-provider rows and starts the email binding flow for whichever one is tapped.
 * Each tap opens DeviceConfigActivity with the bind-email tag, the stored position and a provider
 * type string, and waits for a result under request code 902. When that activity returns data, the
 * EMAIL object it carries under "mEmail" is handed back to this fragment's host as RESULT_OK, and
 * the host then finishes. setPosition has to be called before any tap, because otherwise the
 * default position 0 is what gets sent.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.model.xmlconfig.EMAIL;
import com.velleno.rasa.utils.DoubleClickAble;

public class OutlookFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener , View.OnClickListener{
    private Intent setIntent;
    /**
     * Device index sent as the "position" extra. It stays 0 unless setPosition is called.
     */
    private int position;
    private LinearLayout ll_qq_email; //QQ邮箱绑定
    private LinearLayout ll_yahu_email; //雅虎邮箱绑定
    private LinearLayout ll_gmail_email; //Gmail 邮箱绑定
    private LinearLayout ll_hotmail_email; //HotMail 邮箱绑定
    private LinearLayout ll_163_email; //163邮箱绑定
    private LinearLayout ll_sina_email; //新浪 邮箱绑定
    private LinearLayout ll_other_email; //其他 邮箱绑定
    /**
     * Lets onActivityResult recognise the replies to launches made in onClick and ignore other
     * request codes.
     */
    private static final int REQUEST_CODE_SET_EMAIL = 902;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ftagment_out_look, container, false);
        ll_qq_email = (LinearLayout) rootView.findViewById(R.id.ll_qq_email);
        ll_yahu_email = (LinearLayout) rootView.findViewById(R.id.ll_yahu_email);
        ll_gmail_email = (LinearLayout) rootView.findViewById(R.id.ll_gmail_email);
        ll_hotmail_email = (LinearLayout) rootView.findViewById(R.id.ll_hotmail_email);
        ll_163_email = (LinearLayout) rootView.findViewById(R.id.ll_163_email);
        ll_sina_email = (LinearLayout) rootView.findViewById(R.id.ll_sina_email);
        ll_other_email = (LinearLayout) rootView.findViewById(R.id.ll_other_email);
        return rootView;
    }

    @Override
    protected void initData() {
        // Uses the rows found in initView. All seven rows share this fragment as their listener,
        // so onClick tells them apart only by view id.
        ll_qq_email.setOnClickListener(this);
        ll_yahu_email.setOnClickListener(this);
        ll_gmail_email.setOnClickListener(this);
        ll_hotmail_email.setOnClickListener(this);
        ll_163_email.setOnClickListener(this);
        ll_sina_email.setOnClickListener(this);
        ll_other_email.setOnClickListener(this);
    }

    @Override
    public void callback() {

    }

    @Override
    public void onClick(View view) {
        // Drops a tap that DoubleClickAble reports as too quick, so a double tap cannot open the
        // config screen twice.
        if(DoubleClickAble.isFastDoubleClick()){
            return;
        }
        // The intent is built before the switch and carries the shared extras, and each case adds
        // only "type". For example, the Gmail row sends type "gmail" with tag "tag_bind_email". A
        // view id that matches no case builds the intent but launches nothing.
        setIntent = new Intent(getActivity(), DeviceConfigActivity.class);
        setIntent.putExtra("position", position);
        setIntent.putExtra("tag", "tag_bind_email");
        switch (view.getId()) {
            case R.id.ll_qq_email:
                setIntent.putExtra("type", "qq");
                startActivityForResult(setIntent, REQUEST_CODE_SET_EMAIL);
                break;
            case R.id.ll_yahu_email:
                setIntent.putExtra("type", "yahu");
                startActivityForResult(setIntent, REQUEST_CODE_SET_EMAIL);
                break;
            case R.id.ll_gmail_email:
                setIntent.putExtra("type", "gmail");
                startActivityForResult(setIntent, REQUEST_CODE_SET_EMAIL);
                break;
            case R.id.ll_hotmail_email:
                setIntent.putExtra("type", "hotmail");
                startActivityForResult(setIntent, REQUEST_CODE_SET_EMAIL);
                break;
            case R.id.ll_163_email:
                setIntent.putExtra("type", "163");
                startActivityForResult(setIntent, REQUEST_CODE_SET_EMAIL);
                break;
            case R.id.ll_sina_email:
                setIntent.putExtra("type", "sina");
                startActivityForResult(setIntent, REQUEST_CODE_SET_EMAIL);
                break;
            case R.id.ll_other_email:
                setIntent.putExtra("type", "other");
                startActivityForResult(setIntent, REQUEST_CODE_SET_EMAIL);
                break;
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any reply to 902 with non-null data is forwarded, even a
        // canceled one. A null data intent leaves the host open.
        if (requestCode == REQUEST_CODE_SET_EMAIL && data != null) {
            EMAIL email = (EMAIL) data.getSerializableExtra("mEmail");
            Intent finishIntent = new Intent();
            finishIntent.putExtra("mEmail", email);
            // Passes the same EMAIL object on under the same "mEmail" key, so whoever started the
            // host reads it exactly as the config screen wrote it.
            mActivity.setResult(Activity.RESULT_OK, finishIntent);
            mActivity.finish();
        }
    }
}
