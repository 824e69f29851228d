/*
 * Downloads one picture from a device's remote storage and shows it once the transfer ends.
 * initDatas reads the picture bean and device id from the launching intent, asks DevicesManage to
 * start a download into a local path built by MediaManager, shows a non-cancelable progress dialog
 * and arms a 10 second timeout. The broadcast receiver drives the rest: an "ok" start reply stores
 * task_id and sends the start command, and the finish broadcast closes the dialog, cancels the
 * timeout and displays the local file. onDestroy removes the timer, dialog and receiver and stops
 * any task that got an id.
 */
package com.velleno.rasa.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.RemoteImageBean;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.MediaManager;
import com.velleno.rasa.utils.ToastUtil;

import java.io.File;

/**
 *  远程回放下载图片界面
 */
public class RemoteImageDownloadActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mLeftBtn;//返回
    private TextView mTitle;//顶部标题
    private ImageView remoteImage;//远程回放图片显示
    private Button btnJumpToFileManagement;//跳转到文件管理
    /**
     * Message id for the download timeout; the same constant is used to post the delayed message
     * and to cancel it.
     */
    private static final int SEARCH_IMAGWE_FINISHED = 0x8c;
    private ProgressDialog dialog;
    private DeviceInfo curDeviceInfo;
    private String remoteImageName;
    private String did;
    /**
     * Set only when the start reply is "ok"; the finish handler and onDestroy both test it to know
     * whether a device-side task exists.
     */
    private String task_id;
    private String file_size;

    @Override
    public void setUpView() {

    }

    /**
     * Left empty; onCreate calls the layout-id overload setContentView(int) instead.
     */
    @Override
    public void setContentView(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before the layout is set, so the translucent-status flag
        // is already on the window when content is installed.
        setTitleColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_image_download);
        initViews();
        initDatas();
    }

    private void initViews() {
        mLeftBtn= (ImageView) findViewById(R.id.iv_left_back);
        mTitle= (TextView) findViewById(R.id.tv_top_title);
        remoteImage= (ImageView) findViewById(R.id.iv_remoteImage);
        btnJumpToFileManagement= (Button) findViewById(R.id.jump_to_file_management);
    }

    private void initDatas(){
        mLeftBtn.setOnClickListener(this);
        btnJumpToFileManagement.setOnClickListener(this);

        // Registered before startDownload so the START_DOWNLOAD reply cannot arrive while no
        // receiver is listening.
        regFilter();

        Intent mintent = getIntent();
        if (mintent != null) {
            RemoteImageBean mRemoteImageBean = (RemoteImageBean) mintent
                    .getSerializableExtra("remoteImageBean");
            did = mintent.getStringExtra("did");
            // Used only to build the local file name from the device's id and nickname.
            curDeviceInfo = FList.getInstance().getDeviceInfoById(did);
            remoteImageName = MediaManager.getRemoteImageName(this,curDeviceInfo.getDid(),1,curDeviceInfo.getNickName());
            mTitle.setText(mRemoteImageBean.snapshotTime);//设置顶部标题(图片时间)
            // Device-side path of the picture: for pathName "/a" and fileName "b.jpg" this gives
            // "/a/b.jpg".
            String path = mRemoteImageBean.pathName + File.separator + mRemoteImageBean.fileName;
            DevicesManage.getInstance().startDownload(did, path,"picture","0", remoteImageName);
            // Indeterminate and not cancelable, so it closes only through the timeout, the finish
            // broadcast or onDestroy.
            dialog = ProgressDialog.show(this, null, getString(R.string.now_downloading),
                    true, false);
            // Fires after 10000 ms unless the finish broadcast removes it first.
            handler.sendEmptyMessageDelayed(SEARCH_IMAGWE_FINISHED, 10000);
        }
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            // finish only schedules destruction, so the broadcast below is still sent, through the
            // application context.
            case R.id.jump_to_file_management:
                finish();
                Intent intent = new Intent();
                intent.setAction("GET_IMAGE_FRAGMENT");
                MyApplication.app.sendBroadcast(intent);
                break;
        }

    }

    @Override
    public void setUpListeners() {

    }


    /**
     * Created during construction on the UI thread, so it runs its messages on the main looper and
     * may touch the dialog and views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCH_IMAGWE_FINISHED:
                    // The isShowing check limits the timeout toast to a download that is still
                    // being waited on.
                    if (dialog.isShowing()) {
                        ToastUtil.showToast(RemoteImageDownloadActivity.this,getString(R.string.request_timeout));
                        dialog.dismiss();
                    }
                    break;
            }

        }
    };

    /**
     * 解决状态栏颜色问题
     */
    public final void setTitleColor() {
        //透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            // With a translucent status bar the layout draws beneath it, so a colored view of
            // status-bar height is pinned to the top of the decor view to fill that strip.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //布局内容需要添加 android:fitsSystemWindows="true",头部会预留出状态栏高度的空间
            ViewGroup contentView = (ViewGroup) getWindow().getDecorView();
            View statusBarView = new View(getWindow().getContext());
            int statusBarHeight = BaseActivity.getStatusBarHeight(getWindow().getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            params.gravity = Gravity.TOP;
            statusBarView.setLayoutParams(params);
            statusBarView.setBackgroundColor(ContextCompat.getColor(this,R.color.toolbar_view_landscape_bg));
            //添加 statusBarView 到布局中
            contentView.addView(statusBarView);
        }

    }

    /**
     * The receiver stays registered from initDatas until onDestroy.
     */
    private void regFilter() {
        IntentFilter mInfilter = new IntentFilter();
        mInfilter.addAction("com.welteren.gcd10000.START_DOWNLOAD");
        mInfilter.addAction("com.welteren.gcd10000.DOWNLOAD");
        mInfilter.addAction("com.welteren.gcd10000.REMOTE_IMAGE_DOWNLOAD_FINISH");
        registerReceiver(receiver, mInfilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {//广播接收者
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String result = intent.getStringExtra("result");
            switch (action) {
                case "com.welteren.gcd10000.START_DOWNLOAD"://开始下载图片命令发送结果
                    // Any other result leaves task_id null, so onDestroy sends no stop request and
                    // the finish broadcast of the file thread the SDK stops on the refusal ends the wait.
                    if ("ok".equals(result)) {
                        task_id = intent.getStringExtra("task_id");
                        file_size = intent.getStringExtra("file_size");
                        // startDownload only yields a task; the transfer begins after this second
                        // command carrying the returned task_id.
                        DevicesManage.getInstance().download(did, task_id, "start");
                    }
                    break;
                // Progress broadcasts are received but ignored.
                case "com.welteren.gcd10000.DOWNLOAD":
                    break;
                case "com.welteren.gcd10000.REMOTE_IMAGE_DOWNLOAD_FINISH":
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        handler.removeMessages(SEARCH_IMAGWE_FINISHED);
                    }
                    // Without a task id no image is shown and the file-management button stays
                    // hidden.
                    if (TextUtils.isEmpty(task_id)) {
                        break;
                    }
                    String fileName = remoteImageName;
                    ImageLoader.getInstance().displayImage("file://" + fileName, remoteImage);
                    btnJumpToFileManagement.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending timeout so it cannot fire against a destroyed activity.
        handler.removeMessages(SEARCH_IMAGWE_FINISHED);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (!TextUtils.isEmpty(task_id)) {
            // Ends the device-side task for any download that was accepted, including one still
            // running when the screen is left.
            DevicesManage.getInstance().stopDownload(did, task_id);
        }
    }
}
