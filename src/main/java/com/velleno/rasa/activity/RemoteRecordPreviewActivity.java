/*
 * Downloads one recording from a remote device to a local file for preview, shows a frame from it,
 * and passes the file to deleteImageByPath on exit unless the user saved it. initDatas reads the
 * record bean and device id from the Intent, registers for progress callbacks, starts the
 * download, then opens a progress dialog with a three-minute timeout. The receiver turns an "ok"
 * START_DOWNLOAD into a started task and, on REMOTE_IMAGE_DOWNLOAD_FINISH, shows the thumbnail
 * with save and play buttons. onDestroy also closes the dialog and stops any started task.
 */
package com.velleno.rasa.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.welteren.gcd10000.core.P2PInterface.IFileDownloadListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.RemoteRecordBean;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.LocalManageUtil;
import com.velleno.rasa.utils.MediaManager;
import com.velleno.rasa.utils.ToastUtil;

import java.io.File;

/**
 * 录像预览页面
 */

public class RemoteRecordPreviewActivity extends Activity implements View.OnClickListener, IFileDownloadListener {
    /**
     * Message code for the three-minute download timeout, the only message the handler handles.
     */
    private static final int SEARCH_RECORD_FINISHED = 140;
    private ImageView remoteImage;
    private ImageView image_Play;
    private TextView mTitle;
    private ImageView mLeftBtn;
    private Button btnSaveRecord;
    /**
     * Set by the first save tap; it blocks repeat captures and, in onDestroy, keeps the downloaded
     * file away from deleteImageByPath.
     */
    private boolean isSaveRecord = false;  //默认不保存到本地文件夹
    private String did;
    private DeviceInfo curDeviceInfo;
    private ProgressDialog dialog;
    private int curProgress = 0;
    /**
     * Set only by an "ok" START_DOWNLOAD broadcast; null or empty means no thumbnail is loaded and
     * there is no task to stop.
     */
    private String task_id;
    private int file_size;
    private Bitmap bitmap;
    /**
     * Local path from MediaManager.getRemoteRecordName: the download target, thumbnail source and
     * playback path, and what onDestroy hands to deleteImageByPath when unsaved.
     */
    private String remoteRecordName;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉窗口的标题栏
        super.onCreate(savedInstanceState);
        setTitleColor();
        setContentView(R.layout.activity_remote_record_preview);
        initViews();
        initDatas();
    }

    private void initViews() {
        mLeftBtn = findViewById(R.id.iv_left_back);
        mTitle = findViewById(R.id.tv_top_title);
        remoteImage = findViewById(R.id.iv_remoteImage);
        btnSaveRecord = findViewById(R.id.save_record);
        image_Play = findViewById(R.id.id_image_Play);
    }

    private void initDatas() {
        mLeftBtn.setOnClickListener(this);
        btnSaveRecord.setOnClickListener(this);
        image_Play.setOnClickListener(this);

        // Registered before startDownload so an early START_DOWNLOAD reply is not missed.
        regFilter(); // 注册广播接收器

        Intent intent = getIntent();
        if (intent != null) {
            // Both extras are required: the bean is read without a check, and did must be known to
            // FList, since curDeviceInfo supplies the nick name.
            RemoteRecordBean remoteRecordBean = (RemoteRecordBean) intent.getSerializableExtra("remoteRecordBean");
            did = intent.getStringExtra("did");
            curDeviceInfo = FList.getInstance().getDeviceInfoById(did);
            mTitle.setText(remoteRecordBean.recordTime);

            DevicesManage.getInstance().regFileDownloadListener(did, this);

            remoteRecordName = MediaManager.getRemoteRecordName(this,
                    did, 1, curDeviceInfo.getNickName(), remoteRecordBean.fileName, remoteRecordBean.startTime);

            // 开始下载
            String filePath = remoteRecordBean.pathName + File.separator + remoteRecordBean.fileName;
            // The device path is pathName + separator + fileName, and the local target is
            // remoteRecordName.
            DevicesManage.getInstance().startDownload(did, filePath, "video", "0", remoteRecordName);
            Log.e("RemoteRecord", "test_fileDownload  " + did + "  " + filePath + "  " + remoteRecordName);

            // parseInt throws NumberFormatException for a null, empty, non-decimal or over-int
            // fileSize.
            file_size = Integer.parseInt(remoteRecordBean.fileSize);
            dialog = new ProgressDialog(this);
            dialog.setTitle(getString(R.string.now_downloading));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            // The bar is full once summed progress reaches file_size, e.g. 512000 after chunks of
            // 256000 and 256000.
            dialog.setMax(file_size);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // 3 * 60 * 1000 = 180000 ms; cancelled by the finish broadcast while the dialog shows,
            // or by onDestroy.
            handler.sendEmptyMessageDelayed(SEARCH_RECORD_FINISHED, 3 * 60 * 1000);
        }
    }

    public final void setTitleColor() {
        // API 19 and up: translucent status bar, with a toolbar-coloured view of status-bar height
        // added at the top of the decor view to fill the area behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup mContentView = (ViewGroup) getWindow().getDecorView();
            View mChildView = new View(getWindow().getContext());
            int statusBarHeight = BaseActivity.getStatusBarHeight(getWindow().getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            params.gravity = Gravity.TOP;
            mChildView.setLayoutParams(params);
            mChildView.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg));
            mContentView.addView(mChildView);
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeat taps are dropped before any action.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.save_record:
                // Only the first tap captures; the toast below appears on every tap.
                if (!isSaveRecord) {
                    // screenShotsByVideo gets the thumbnail from the finish broadcast and the name
                    // after the last '/', e.g. "rec1.avi" from "/x/rec1.avi".
                    isSaveRecord = true;
                    //截图
                    LiveOrBackActivity.screenShotsByVideo(RemoteRecordPreviewActivity.this,
                            did, 1, bitmap, remoteRecordName.substring(remoteRecordName.lastIndexOf("/") + 1));
                }
                ToastUtil.showToast(this, getString(R.string.havesaveToloacl));
                break;
            case R.id.id_image_Play:
                // Playback goes through playMp4, which returns without launching anything for
                // ".prv" URIs.
                playMp4(remoteRecordName);
                break;
            default:
                break;
        }
    }

    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.START_DOWNLOAD");
        intentFilter.addAction("com.welteren.gcd10000.DOWNLOAD");
        intentFilter.addAction("com.welteren.gcd10000.REMOTE_IMAGE_DOWNLOAD_FINISH");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Bound to the main thread's looper, so the timeout runs where the dialog can be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 下载超时
                case SEARCH_RECORD_FINISHED:
                    // After 180000 ms with the dialog still up, the toast is shown and the dialog
                    // closed; if it was already dismissed, nothing happens.
                    if (dialog.isShowing()) {
                        ToastUtil.showToast(RemoteRecordPreviewActivity.this, getString(R.string.request_timeout));
                        dialog.dismiss();
                    }
                    break;

            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String result = intent.getStringExtra("result");
            switch (action) {
                case "com.welteren.gcd10000.START_DOWNLOAD":
                    // Any result but "ok" leaves task_id unset, so the finish broadcast will only
                    // close the dialog.
                    if ("ok".equals(result)) {
                        task_id = intent.getStringExtra("task_id");
                        Log.e("RemoteRecord", "test_fileDownload  task_id=" + task_id + "  file_size=" + file_size + "  ");
                        // The returned task_id goes straight back with "start"; onDestroy stops
                        // the same id.
                        DevicesManage.getInstance().download(did, task_id, "start");
                    }
                    break;
                case "com.welteren.gcd10000.DOWNLOAD":
                    break;
                case "com.welteren.gcd10000.REMOTE_IMAGE_DOWNLOAD_FINISH":
                    // Timeout removal is tied to the dialog still showing; the timeout handler
                    // checks isShowing as well.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        handler.removeMessages(SEARCH_RECORD_FINISHED);
                    }
                    // Without an accepted task, no thumbnail is loaded.
                    if (TextUtils.isEmpty(task_id)) {
                        break;
                    }
                    Log.e("RemoteRecord", "test_fileDownload 文件开始完成  remoteRecordName=" + remoteRecordName + "  " + did);
                    // A null frame from getFrameAtTime leaves the image view empty; the buttons
                    // are shown either way.
                    bitmap = getVideoThumb(remoteRecordName);
                    remoteImage.setImageBitmap(bitmap);
                    btnSaveRecord.setVisibility(View.VISIBLE);
                    image_Play.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 反注册广播接收器
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Stops a queued timeout from being delivered after destroy.
        handler.removeMessages(SEARCH_RECORD_FINISHED);
        // A dialog still attached when its activity is destroyed leaks its window, so it is closed
        // here.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (!TextUtils.isEmpty(task_id)) {
            DevicesManage.getInstance().stopDownload(did, task_id);
            Log.e("RemoteRecord", "test_fileDownload 停止下载： task_id=" + task_id + "  " + did);
        }
        // No more progress callbacks into this activity.
        DevicesManage.getInstance().unregFileDownloadListener(did, this);
        // remoteRecordName is null only if initDatas never reached MediaManager; otherwise an
        // unsaved download is handed to deleteImageByPath.
        if (remoteRecordName != null && !isSaveRecord) {
            LiveOrBackActivity.deleteImageByPath(remoteRecordName);
        }
    }

    //获取视频缩略图
    public static Bitmap getVideoThumb(String path) {
        // No catch here, unlike the download screen's version; setDataSource errors
        // propagate to the caller.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            return media.getFrameAtTime();
        } finally {
            try {
                // Runs in finally on both paths; exceptions from release itself are swallowed.
                media.release();
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * 播放视频
     *
     * @param videoPath 视频路径
     */
    private void playMp4(String videoPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        File file = new File(videoPath);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            //provider authorities
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        // A URI containing ".prv" anywhere is not opened; the method returns before any Intent is
        // started.
        if (uri.toString().contains(".prv")) {
            return;
        }
        intent.setDataAndType(uri, "video/*");
        startActivity(intent);
    }

    @Override
    public void updateFileDownProgress(String name, int progress) {
        // Progress is summed: two callbacks of 256000 put the bar at 512000 of file_size; name is
        // ignored.
        curProgress += progress;
        dialog.setProgress(curProgress);
    }
}
