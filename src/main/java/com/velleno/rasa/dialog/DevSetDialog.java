/*
 * Builds a device settings menu as a grid of three-cell rows, each cell an icon over a label, and
 * sends a tap to the listener registered for that action. onCreate always puts delete first, then
 * adds share, 4G traffic, Wi-Fi setup and album cells only when the DeviceInfo flags and the
 * stored login mode allow them. The counter views and the current row ll_view are shared by
 * addLineView, addView, setView and the padding code: a new row starts whenever views%3 is 1,
 * otherwise the cell joins the current row. A short last row is filled with empty cells, and a
 * blank row is appended when every item fits in the first row.
 */
package com.velleno.rasa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welteren.core.utils.PublicFunction;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;

public class DevSetDialog extends Dialog implements View.OnClickListener{
    /**
     * Used for resources, preferences and creating views; it is the same context handed to the
     * Dialog constructor.
     */
    private Context context;
    private DeviceInfo device;
    private IOnShareListener iOnShareListener;
    private IOnDeleteListener iOnDeleteListener;
    private IOnWiFiListener iOnWiFiListener;
    private IOnPicListener iOnPicListener;
    private IOnCloudStorageListener iOnCloudStorageListener;//云存储
    private IOn4GListener iOn4GListener;
    private LinearLayout ll_content;
    /**
     * Row currently receiving cells. addLineView replaces it with a fresh row, and addView, the
     * padding code and setView append to it.
     */
    LinearLayout ll_view;
    private Button bt_cancel,bt_ok;
    /**
     * Read from the "cloud_local" preference, with "" when the key is absent. The share cell needs
     * it to equal "cloud".
     */
    private String loginMode;
    private SharedPreferences session;
    /**
     * 1-based position of the next cell across the whole grid, raised once per added item. views%3
     * equal to 1 means the next cell opens a new row. After onCreate's items, it equals the item
     * count plus one.
     */
    int views = 1;
    public DevSetDialog(@NonNull Context context, DeviceInfo deviceInfo) {
        super(context);
        this.context=context;
        device=deviceInfo;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.custom_dialog2);
        ll_content  = (LinearLayout) this.findViewById(R.id.ll_content);
        session = PreferenceManager.getDefaultSharedPreferences(context);
        loginMode= session.getString("cloud_local","");

        // Reset so that the first cell opens row one and addLineView draws the horizontal divider
        // under that row.
        views=1;
        //删除设备 分享管理 4G流量
        //云端登陆 才分享  删除设备

       addLineView(context.getResources().getString(R.string.delete_device),context.getResources().getDrawable(R.drawable.dev_dialog_delete));

        if (device.isDeviceShared&&"cloud".equals(loginMode)) {
            // Share management also needs attr3 to be a number of 0 or more. An attr3 that is
            // non-empty, not the text "null" and not numeric makes Integer.parseInt throw
            // NumberFormatException.
            if (device.isDeviceShared&&!TextUtils.isEmpty(device.getAttr3())&&!"null".equals(device.getAttr3())&& Integer.parseInt(device.getAttr3()) >= 0) {
                // Every optional item follows this pattern: at positions 1, 4 and so on it opens a
                // new row, otherwise it joins the current one.
                if (views%3==1){
                    addLineView(context.getResources().getString(R.string.share_management),context.getResources().getDrawable(R.drawable.dev_dialog_share));
                }else {
                    addView(context.getResources().getString(R.string.share_management),context.getResources().getDrawable(R.drawable.dev_dialog_share));
                }
            }
        }

        // The 4G cell appears for any device with is4gcard set or a non-empty iccid, whatever the
        // login mode or sharing state.
        if (device.is4gcard||!TextUtils.isEmpty(device.iccid)) {
            if (views%3==1){
                addLineView(context.getResources().getString(R.string.traffic_4g),context.getResources().getDrawable(R.drawable.dev_dialog_4g));
            }else {
                addView(context.getResources().getString(R.string.traffic_4g),context.getResources().getDrawable(R.drawable.dev_dialog_4g));
            }
        }

        //AP设备：非共享设备，或共享设备且attr3为"0"
        if (device.isAPDevice) {
            if (!device.isDeviceShared ||(!TextUtils.isEmpty(device.getAttr3())&&"0".equals(device.getAttr3()))) {
                if (views%3==1){
                    addLineView(context.getResources().getString(R.string.dev_wifi_set),context.getResources().getDrawable(R.drawable.dev_dialog_wifi));
                }else {
                    addView(context.getResources().getString(R.string.dev_wifi_set),context.getResources().getDrawable(R.drawable.dev_dialog_wifi));
                }
            }
        }

        //sd 卡相册：非共享设备，或共享设备且attr3为"0"
        if (device.isSDCard) {
            if (!device.isDeviceShared ||(!TextUtils.isEmpty(device.getAttr3())&&"0".equals(device.getAttr3()))) {
                if (views%3==1){
                    addLineView(context.getResources().getString(R.string.equipment_album),context.getResources().getDrawable(R.drawable.dev_dialog_picture));
                }else {
                    addView(context.getResources().getString(R.string.equipment_album),context.getResources().getDrawable(R.drawable.dev_dialog_picture));
                }
            }
        }

        // fill the rest of the last row with empty cells
        if (views%3!=1){
            // A views%3 of 2 means the last row holds one item, so two empty cells are added. A
            // value of 0 means two items, so one empty cell is added.
            if (views%3==2){
                // Empty cells get weight 1 like real cells, so the row's weightSum of 3 keeps all
                // widths equal. Only the first gets a divider after it, following the divider
                // addLineView already placed after the single real cell.
                for (int i=0;i<=1;i++) {
                    RelativeLayout re = new RelativeLayout(context);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    lp.weight=1;
                    re.setLayoutParams(lp);
                    re.setGravity(Gravity.CENTER);
                    ll_view.addView(re);
                    if (i==0){
                        View line = new View(context);
                        line.setLayoutParams(new LinearLayout.LayoutParams(PublicFunction.dip2px(context,1), ViewGroup.LayoutParams.MATCH_PARENT));
                        line.setBackgroundColor(context.getResources().getColor(R.color.window_bg));
                        ll_view.addView(line);
                    }
                }
            }else {
                // Example: delete and 4G alone leave views at 3, and 3%3 is 0, so this one empty
                // cell completes the row.
                RelativeLayout re = new RelativeLayout(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                re.setLayoutParams(lp);
                re.setGravity(Gravity.CENTER);
                ll_view.addView(re);
            }
        }
        // views below 5 means at most three items, all in the first row, so a second row of empty
        // cells with dividers is added and the menu keeps two rows. Example: delete alone gives
        // views 2. The first row is padded to three cells, then this blank row follows.
        if (views < 5){
            ll_view =new LinearLayout(context);
            LinearLayout.LayoutParams llm =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,PublicFunction.dip2px(context,100));
            ll_view.setWeightSum(3);
            ll_view.setLayoutParams(llm);
            ll_view.setOrientation(LinearLayout.HORIZONTAL);
            ll_view.setBackgroundColor(context.getResources().getColor(R.color.white));
            RelativeLayout re = new RelativeLayout(context);
            LinearLayout.LayoutParams llp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            llp.weight=1;
            re.setLayoutParams(llp);
            re.setGravity(Gravity.CENTER);
            ll_view.addView(re);
            ll_content.addView(ll_view);
            View line = new View(context);
            line.setLayoutParams(new LinearLayout.LayoutParams(PublicFunction.dip2px(context,1), ViewGroup.LayoutParams.MATCH_PARENT));
            line.setBackgroundColor(context.getResources().getColor(R.color.window_bg));
            ll_view.addView(line);
            // Adds the other two empty cells to the row just built, which already holds one empty
            // cell and a divider.
            setView();
        }
    }

    /**
     * Appends two equal-weight empty cells to ll_view with a vertical divider between them, so
     * ll_view must already exist.
     */
    private void setView() {
        for (int i=0;i<=1;i++) {
            RelativeLayout re = new RelativeLayout(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight=1;
            re.setLayoutParams(lp);
            re.setGravity(Gravity.CENTER);
            ll_view.addView(re);
            if (i==0){
                View line = new View(context);
                line.setLayoutParams(new LinearLayout.LayoutParams(PublicFunction.dip2px(context,1), ViewGroup.LayoutParams.MATCH_PARENT));
                line.setBackgroundColor(context.getResources().getColor(R.color.window_bg));
                ll_view.addView(line);
            }
        }
    }

    /**
     * Adds an item cell to the existing row ll_view, so it is reached only when views%3 is not 1
     * and a row exists. The cell's click handler passes its label to myOnClick. Callers come here
     * only when views%3 is 2 or 0, so a vertical divider follows every such cell, the third in a
     * row included. Example: views 3 gives a divider, then views becomes 4 and the next item opens
     * a new row.
     */
    private void addView(String text, Drawable drawable){
        RelativeLayout re = new RelativeLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        re.setLayoutParams(lp);
        re.setGravity(Gravity.CENTER);
        LinearLayout ll = new LinearLayout(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(llp);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(context.getResources().getColor(R.color.white));
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams ms = new LinearLayout.LayoutParams(PublicFunction.dip2px(context,30),PublicFunction.dip2px(context,30));
        ms.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(ms);
        imageView.setBackground(drawable);
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        l.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(l);
        textView.setIncludeFontPadding(false);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setText(text);
        textView.setTextSize(12);
        ll.addView(imageView);
        ll.addView(textView);
        re.addView(ll);
        ll_view.addView(re);
        re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myOnClick(text);
            }
        });
        if (views%3!=1) {
            View line = new View(context);
            line.setLayoutParams(new LinearLayout.LayoutParams(PublicFunction.dip2px(context,1), ViewGroup.LayoutParams.MATCH_PARENT));
            line.setBackgroundColor(context.getResources().getColor(R.color.window_bg));
            ll_view.addView(line);
        }
        views++;
    }

    /**
     * Starts a new white row, 100dp high with weightSum 3, and adds it to ll_content with the item
     * as its first cell. It also makes this row the current ll_view for later addView calls.
     */
    private void addLineView(String text,Drawable drawable){
        ll_view =new LinearLayout(context);
        LinearLayout.LayoutParams llm =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,PublicFunction.dip2px(context,100));
        ll_view.setWeightSum(3);
        ll_view.setLayoutParams(llm);
        ll_view.setOrientation(LinearLayout.HORIZONTAL);
        ll_view.setBackgroundColor(context.getResources().getColor(R.color.white));
        RelativeLayout re = new RelativeLayout(context);
        LinearLayout.LayoutParams llp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        llp.weight=1;
        re.setLayoutParams(llp);
        re.setGravity(Gravity.CENTER);
        LinearLayout ll = new LinearLayout(context);
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(l);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(context.getResources().getColor(R.color.white));
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams ms = new LinearLayout.LayoutParams(PublicFunction.dip2px(context,30),PublicFunction.dip2px(context,30));
        ms.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(ms);
        imageView.setBackground(drawable);
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams lm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lm.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setIncludeFontPadding(false);
        textView.setLayoutParams(lm);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setText(text);
        textView.setTextSize(12);
        re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myOnClick(text);
            }
        });
        ll.addView(imageView);
        ll.addView(textView);
        re.addView(ll);
        ll_view.addView(re);
        ll_content.addView(ll_view);
        // Only the very first row gets a full-width 1dp horizontal divider under it in ll_content;
        // later rows are added without one.
        if (views==1){
            View line = new View(context);
            line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,PublicFunction.dip2px(context,1)));
            line.setBackgroundColor(context.getResources().getColor(R.color.window_bg));
            ll_content.addView(line);
        }
        // Incremented before the check. This method runs only at positions where views%3 is 1, so
        // the new value has views%3 of 2 and the vertical divider after the cell is always added,
        // e.g. 1 becomes 2 and 4 becomes 5.
        views++;
        if (views%3!=1) {
            View line = new View(context);
            line.setLayoutParams(new LinearLayout.LayoutParams(PublicFunction.dip2px(context,1), ViewGroup.LayoutParams.MATCH_PARENT));
            line.setBackgroundColor(context.getResources().getColor(R.color.window_bg));
            ll_view.addView(line);
        }
    }

    /**
     * Picks the action by comparing the tapped label with each string resource in turn, so two
     * actions with identical text would both go to the first matching branch. The dialog is
     * dismissed before the listener runs. Each listener field is used directly, so the matching
     * setter must be called before that cell can be tapped. A label matching no resource does
     * nothing.
     */
    public void myOnClick(String label){
        if (context.getResources().getString(R.string.share_management).equals(label)){
            this.dismiss();
            iOnShareListener.onShare(this, device);
        }else if (context.getResources().getString(R.string.traffic_4g).equals(label)) {
            this.dismiss();
            iOn4GListener.on4G(this, device);
        }else if (context.getResources().getString(R.string.equipment_album).equals(label)) {
            this.dismiss();
            iOnPicListener.onPic(this, device);
        }else if (context.getResources().getString(R.string.delete_device).equals(label)) {
            this.dismiss();
            iOnDeleteListener.onDelete(this, device);
        }else if (context.getResources().getString(R.string.dev_wifi_set).equals(label)) {
            this.dismiss();
            iOnWiFiListener.onWiFi(this, device);
        }else if (context.getResources().getString(R.string.obs).equals(label)) {
            this.dismiss();
            iOnCloudStorageListener.onCloudShare(this, device);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Each action has its own single-method interface, and each callback receives the dialog and
     * the DeviceInfo it was built with.
     */
    public interface IOnShareListener {
        void onShare(DevSetDialog dialog, DeviceInfo deviceInfo);
    }
    public interface IOn4GListener {
        void on4G(DevSetDialog dialog, DeviceInfo deviceInfo);
    }

    public interface IOnDeleteListener{
        void onDelete(DevSetDialog dialog, DeviceInfo deviceInfo);
    }

    public interface IOnWiFiListener {
        void onWiFi(DevSetDialog dialog, DeviceInfo deviceInfo);
    }

    public interface IOnPicListener {
        void onPic(DevSetDialog dialog, DeviceInfo device);
    }

    public interface IOnCloudStorageListener {
        void onCloudShare(DevSetDialog dialog, DeviceInfo deviceInfo);
    }

    /**
     * Each setter is a plain field assignment, so setting a listener replaces any earlier one for
     * that action.
     */
    public void setShare(IOnShareListener iOnShareListener) {
        this.iOnShareListener=iOnShareListener;
    }

    public void set4G(IOn4GListener iOn4GListener) {
        this.iOn4GListener=iOn4GListener;
    }

    public void setDelete(IOnDeleteListener iOnDeleteListener) {
        this.iOnDeleteListener=iOnDeleteListener;
    }

    public void setWiFi(IOnWiFiListener iOnWiFiListener) {
        this.iOnWiFiListener = iOnWiFiListener;
    }
    public void setPic(IOnPicListener iOnPicListener) {
        this.iOnPicListener = iOnPicListener;
    }
    public void setCloudStorage(IOnCloudStorageListener iOnCloudStorageListener) {
        this.iOnCloudStorageListener = iOnCloudStorageListener;
    }
}
