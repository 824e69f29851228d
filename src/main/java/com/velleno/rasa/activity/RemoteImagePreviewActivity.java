/*
 * Downloads one remote picture for preview and deletes the local copy on exit unless the user
 * tapped save. initDatas registers the receiver, starts the download into the path from
 * MediaManager, shows a cancelable loading dialog and arms a 10 second timeout. The receiver sends
 * the start command after an "ok" reply and, on the finish broadcast, closes the dialog, cancels
 * the timeout and displays the file. The save button only sets isSaveImage; onDestroy stops any
 * task, then deletes the file when that flag is still false.
 */
package com.velleno.rasa.activity;

import android.app.Dialog;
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
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.RemoteImageBean;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.MediaManager;
import com.velleno.rasa.utils.ToastUtil;

import java.io.File;

/**
 *  远程回放图片预览界面
 */
public class RemoteImagePreviewActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mLeftBtn;//返回
    private TextView mTitle;//顶部标题
    private ImageView remoteImage;//远程回放图片显示
    private Button btnSaveImage;//保存图片到本地
    /**
     * Loading dialog, built lazily on first use in initDatas.
     */
    private Dialog exitDialog;
    private static final int SEARCH_IMAGWE_FINISHED = 0x8c;
    private DeviceInfo curDeviceInfo;
    private String remoteImageName;
    /**
     * Set only by the save button; onDestroy reads it to decide whether the downloaded file
     * survives.
     */
    private boolean isSaveImage = false;
    private String did;
    private String task_id;
    private String file_size;

    @Override
    public void setUpView() {

    }

    /**
     * Left empty; onCreate calls setContentView(int) with the layout id directly.
     */
    @Override
    public void setContentView(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_image_preview);
        initViews();
        initDatas();
    }

    private void initViews() {
        mLeftBtn= (ImageView) findViewById(R.id.iv_left_back);
        mTitle= (TextView) findViewById(R.id.tv_top_title);
        remoteImage= (ImageView) findViewById(R.id.iv_remoteImage);
        btnSaveImage= (Button) findViewById(R.id.save_image);
    }

    private void initDatas(){
        mLeftBtn.setOnClickListener(this);
        btnSaveImage.setOnClickListener(this);

        // Registered before startDownload so the START_DOWNLOAD reply is not missed.
        regFilter();

        Intent mintent = getIntent();
        if (mintent != null) {
            RemoteImageBean mRemoteImageBean = (RemoteImageBean) mintent
                    .getSerializableExtra("remoteImageBean");
            did = mintent.getStringExtra("did");
            curDeviceInfo = FList.getInstance().getDeviceInfoById(did);
            remoteImageName = MediaManager.getRemoteImageName(this,curDeviceInfo.getDid(),1,curDeviceInfo.getNickName());
            mTitle.setText(mRemoteImageBean.snapshotTime);//设置顶部标题(图片时间)
            String path = mRemoteImageBean.pathName + File.separator + mRemoteImageBean.fileName;
            DevicesManage.getInstance().startDownload(did, path, "picture", "0", remoteImageName);
            if (exitDialog == null) {
                exitDialog = new Dialog(this, R.style.CommonDialogStyle);
                exitDialog.setContentView(R.layout.dialog_layout);
                exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                // Back dismisses the dialog; the download keeps running and the timeout then stays
                // silent because the dialog is no longer showing.
                exitDialog.setCancelable(true);
            }
            exitDialog.show();
            // Timeout of 10000 ms, cancelled by the finish broadcast or onDestroy.
            handler.sendEmptyMessageDelayed(SEARCH_IMAGWE_FINISHED, 10000);
        }
    }

    /**
     * 解决状态栏颜色问题
     */
    public final void setTitleColor() {
        //透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //布局内容需要添加 android:fitsSystemWindows="true",头部会预留出状态栏高度的空间
            ViewGroup contentView = (ViewGroup) getWindow().getDecorView();
            View statusBarView = new View(getWindow().getContext());
            // A view of this height is added at the top of the decor view to color the strip under
            // the translucent status bar.
            int statusBarHeight = BaseActivity.getStatusBarHeight(getWindow().getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            params.gravity = Gravity.TOP;
            statusBarView.setLayoutParams(params);
            statusBarView.setBackgroundColor(ContextCompat.getColor(this,R.color.toolbar_view_landscape_bg));
            //添加 statusBarView 到布局中
            contentView.addView(statusBarView);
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
            case R.id.save_image:
                // Nothing is copied here: the picture already sits at remoteImageName, and the
                // flag just makes onDestroy skip the delete.
                isSaveImage = true;
                ToastUtil.showToast(RemoteImagePreviewActivity.this,getString(R.string.havesaveToloacl));
                break;
        }

    }

    @Override
    public void setUpListeners() {

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCH_IMAGWE_FINISHED:
                    // The toast appears only while the wait is still on screen.
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(RemoteImagePreviewActivity.this,getString(R.string.request_timeout));
                        exitDialog.dismiss();
                    }
                    break;
            }

        }
    };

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
                    if ("ok".equals(result)) {
                        task_id = intent.getStringExtra("task_id");
                        file_size = intent.getStringExtra("file_size");
                        // The actual transfer starts only with this command carrying the task_id
                        // from the reply.
                        DevicesManage.getInstance().download(did, task_id, "start");
                    }
                    break;
                // Progress broadcasts are ignored.
                case "com.welteren.gcd10000.DOWNLOAD":
                    break;
                case "com.welteren.gcd10000.REMOTE_IMAGE_DOWNLOAD_FINISH":
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        handler.removeMessages(SEARCH_IMAGWE_FINISHED);
                    }
                    // No task_id check here, so whatever is at the local path is displayed and the
                    // save button is shown on every finish broadcast.
                    String fileName = remoteImageName;
                    ImageLoader.getInstance().displayImage("file://" + fileName, remoteImage);
                    btnSaveImage.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending timeout so it cannot touch the destroyed activity.
        handler.removeMessages(SEARCH_IMAGWE_FINISHED);
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (!TextUtils.isEmpty(task_id)) {
            // Stops the device-side task before the local file is removed below.
            DevicesManage.getInstance().stopDownload(did, task_id);
        }
        if (remoteImageName != null) {
            // Preview-only downloads are deleted when the screen closes; tapping save at any
            // earlier point keeps the file.
            if (!isSaveImage){
                deleteImageByPath(remoteImageName);
            }
        }
    }

    /*删除下载的远程回放图片*/
    public static final void deleteImageByPath(String remoteImageName) {
        // File.delete reports failure by returning false, which is ignored, so a file that was
        // never written raises no error.
        File file = new File(remoteImageName);
        file.delete();
    }
}
