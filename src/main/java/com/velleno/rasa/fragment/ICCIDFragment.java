/*
 * Shows a device's ICCID as a 400 by 400 bitmap generated from the string, plus a text line, and
 * offers two actions: saving that bitmap or opening a web page for 4G traffic. setICCID must be
 * called before initData, because initData builds the bitmap from it. The bitmap field is what the
 * save action writes, and both button handlers ignore fast repeated taps.
 */
package com.velleno.rasa.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.activity.WebViewActivity;
import com.velleno.rasa.utils.BitmapUtils;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.MediaManager;
import com.velleno.rasa.utils.ToastUtil;

public class ICCIDFragment  extends BaseFragment
        implements DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener {
    private ImageView iv_iccid;
    private TextView tv_iccid;
    private Button bt_save_to_album;
    private Button bt_query_4g_traffic;
    private String iccid;
    private int position;
    /**
     * Built in initData and reused by screenShots, so the saved image is the one on screen.
     */
    Bitmap bitmap;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ftagment_iccid, container, false);
        iv_iccid = (ImageView) view.findViewById(R.id.iv_iccid);
        tv_iccid = (TextView) view.findViewById(R.id.tv_iccid);
        bt_save_to_album = (Button) view.findViewById(R.id.bt_save_to_album);
        bt_query_4g_traffic = (Button) view.findViewById(R.id.bt_query_4g_traffic);
        return view;
    }

    @Override
    protected void initData() {
        bitmap = BitmapUtils.generateBitmap(iccid, 400, 400);
        iv_iccid.setImageBitmap(bitmap);
        // Prefixed with "ICCID:", so for example "ICCID:" followed by the set value.
        tv_iccid.setText("ICCID:" + iccid);
        bt_save_to_album.setOnClickListener(this);
        bt_query_4g_traffic.setOnClickListener(this);
    }

    @Override
    public void callback() {

    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setICCID(String iccid) {
        this.iccid=iccid;
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are ignored for both buttons.
        if (DoubleClickAble.isFastDoubleClick())
        {
            return;
        }
        switch (v.getId()) {
            case R.id.bt_save_to_album:
                screenShots(getActivity());
                break;
            case R.id.bt_query_4g_traffic:
                // The web page receives the ICCID under the "iccid" extra.
                Intent intent=new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("iccid",iccid);
                startActivity(intent);
                break;
        }
    }

    /**
     * 保存当前图像
     * @param context
     */
    private void screenShots(Context context) {
        // Saving needs mounted external storage; otherwise the user only sees the no-SD-card tip.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard).toString());
            return;
        }
        // The returned boolean alone picks the success or failure toast.
        if (MediaManager.saveScreenICCID(context, iccid, bitmap)) {
            ToastUtil.showToast(context, context.getText(R.string.save_ok).toString());
        } else {
            ToastUtil.showToast(context, context.getText(R.string.save_failed).toString());
        }
    }
}
