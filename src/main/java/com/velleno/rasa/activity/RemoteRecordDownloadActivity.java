/*
 * Downloads one recording from a remote device to a local file, then shows a frame from it with
 * buttons to play it or open file management. initDatas reads the record bean and device id from
 * the launching Intent, opens a progress dialog, arms a ten-minute timeout message, registers for
 * progress callbacks and asks DevicesManage to start the download. The broadcast receiver drives
 * the rest: an "ok" START_DOWNLOAD reply supplies task_id and starts the transfer, and
 * REMOTE_IMAGE_DOWNLOAD_FINISH closes the dialog and loads the thumbnail. onDestroy removes the
 * receiver, the timeout and the listener, and stops the task if one was started.
 */
package com.velleno.rasa.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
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
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.RemoteRecordBean;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.LocalManageUtil;
import com.velleno.rasa.utils.MediaManager;
import com.velleno.rasa.utils.ToastUtil;

import java.io.File;

/**
 * 下载的远程录像
 */

public class RemoteRecordDownloadActivity extends Activity implements View.OnClickListener, IFileDownloadListener {
    /**
     * Message code for the download timeout; it is the only what value the handler acts on, so any
     * int works while it stays unique on that handler.
     */
    private static final int SEARCH_RECORD_FINISHED = 140;
    private ImageView remoteImage;
    private ImageView image_Play;
    private TextView mTitle;
    private ImageView mLeftBtn;
    private Button btnJumpToFileManagement;
    /**
     * Device id from the Intent; it keys the FList lookup, the listener registration and every
     * DevicesManage call.
     */
    private String did;
    private DeviceInfo curDeviceInfo;
    private RemoteRecordBean remoteRecordBean;
    private ProgressDialog dialog;
    /**
     * Running sum of the values passed to updateFileDownProgress; it starts at 0 and is not reset,
     * so it counts one download per activity instance.
     */
    private int curProgress = 0;
    /**
     * Set only by an "ok" START_DOWNLOAD broadcast; while it is null or empty the finish broadcast
     * skips the thumbnail and onDestroy has no task to stop.
     */
    private String task_id;
    /**
     * Parsed from the bean's fileSize string and used as the dialog's maximum.
     */
    private int file_size;
    private Bitmap bitmap;
    /**
     * Local file path from MediaManager.getRemoteRecordName; it is the download target, the
     * thumbnail source, the playback path and the source of the file name for screenShotsByVideo2.
     */
    private String remoteRecordName;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources resolved by this activity, such as the getString calls, go through the context
        // LocalManageUtil.setLocal returns.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to come before any content is added, so this stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉窗口的标题栏
        super.onCreate(savedInstanceState);
        // Runs before setContentView; it adds the status-bar strip straight to the decor view
        // rather than to the layout.
        setTitleColor();
        setContentView(R.layout.activity_remote_record_download);
        initViews();
        // initViews must come first, since initDatas attaches listeners to the views it finds.
        initDatas();
    }

    private void initViews() {
        mLeftBtn = findViewById(R.id.iv_left_back);
        mTitle = findViewById(R.id.tv_top_title);
        remoteImage = findViewById(R.id.iv_remoteImage);
        btnJumpToFileManagement = findViewById(R.id.jump_to_file_management);
        image_Play = findViewById(R.id.id_image_Play);
    }

    private void initDatas() {
        mLeftBtn.setOnClickListener(this);
        btnJumpToFileManagement.setOnClickListener(this);
        image_Play.setOnClickListener(this);

        // Registered before startDownload is issued so the START_DOWNLOAD reply cannot arrive
        // before anything listens for it.
        regFilter(); // 注册广播接收器

        Intent intent = getIntent();
        if (intent != null) {
            // The caller must supply both extras: the bean and did are read without defaults, and
            // did must name a device FList knows, because curDeviceInfo supplies the nick name
            // below.
            remoteRecordBean = (RemoteRecordBean) intent.getSerializableExtra("remoteRecordBean");
            did = intent.getStringExtra("did");
            curDeviceInfo = FList.getInstance().getDeviceInfoById(did);
            mTitle.setText(remoteRecordBean.recordTime);

            // Integer.parseInt throws NumberFormatException for a null, empty or non-decimal
            // fileSize, or one above 2147483647.
            file_size = Integer.parseInt(remoteRecordBean.fileSize);
            dialog = new ProgressDialog(this);
            dialog.setTitle(getString(R.string.now_downloading));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            // The bar is full once the summed progress reaches file_size; with file_size 1048576
            // and chunks of 262144 that takes four callbacks.
            dialog.setMax(file_size);
            dialog.setCanceledOnTouchOutside(false);
            // Back dismisses the dialog but a touch outside does not; once dismissed, the timeout
            // and finish handlers both see isShowing as false.
            dialog.setCancelable(true);
            dialog.show();
            // 10 * 60 * 1000 = 600000 ms; the finish broadcast removes this message only when it
            // arrives while the dialog is showing.
            handler.sendEmptyMessageDelayed(SEARCH_RECORD_FINISHED, 10 * 60 * 1000);

            // Lets DevicesManage call updateFileDownProgress on this activity; the matching
            // unregister is in onDestroy.
            DevicesManage.getInstance().regFileDownloadListener(did, this);

            remoteRecordName = MediaManager.getRemoteRecordName(this,
                    did, 1, curDeviceInfo.getNickName(), remoteRecordBean.fileName, remoteRecordBean.startTime);

            // 开始下载
            String filePath = remoteRecordBean.pathName + File.separator + remoteRecordBean.fileName;
            // The device-side path is pathName + separator + fileName, e.g. "/rec" and "a.avi"
            // give "/rec/a.avi"; the receiver then waits for a START_DOWNLOAD broadcast carrying
            // task_id.
            DevicesManage.getInstance().startDownload(did, filePath, "video", "0", remoteRecordName);
        }
    }

    public final void setTitleColor() {
        // On API 19 and up the status bar turns translucent so content draws beneath it, and the
        // added view fills that area with the toolbar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup mContentView = (ViewGroup) getWindow().getDecorView();
            View mChildView = new View(getWindow().getContext());
            // The strip is sized to BaseActivity.getStatusBarHeight and pinned to the top of the
            // decor view.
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
        // Taps that DoubleClickAble reports as too fast are dropped, so one burst cannot finish
        // twice or send two broadcasts.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.jump_to_file_management:
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // commit writes synchronously, so the flag is stored before GET_IMAGE_FRAGMENT
                // goes out to whoever reads it.
                editor.putBoolean("jump_to_file_management", true);
                editor.commit();
                // finish only schedules closing; the broadcast below is still sent.
                finish();
                Intent intent = new Intent();
                intent.setAction("GET_IMAGE_FRAGMENT");
                MyApplication.app.sendBroadcast(intent);
                break;
            case R.id.id_image_Play:
                // Only a name containing ".avi" is played here; any other name takes the same
                // route as the file-management button.
                if (remoteRecordName.contains(".avi")) {
                    playMp4(remoteRecordName);
                } else {
                    SharedPreferences sharedPreferences1 = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                    editor1.putBoolean("jump_to_file_management", true);
                    editor1.commit();
                    finish();
                    Intent intent1 = new Intent();
                    intent1.setAction("GET_IMAGE_FRAGMENT");
                    MyApplication.app.sendBroadcast(intent1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * All three actions share one receiver, and onReceive switches on the action string.
     */
    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.START_DOWNLOAD");
        intentFilter.addAction("com.welteren.gcd10000.DOWNLOAD");
        intentFilter.addAction("com.welteren.gcd10000.REMOTE_IMAGE_DOWNLOAD_FINISH");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Created on the main thread with no looper argument, so it binds to that thread's looper and
     * handleMessage runs where the dialog can be read.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 下载超时
                case SEARCH_RECORD_FINISHED:
                    // After 600000 ms with the dialog still up, only a toast is shown and the
                    // dialog stays open; a dialog already dismissed by Back or by the finish
                    // broadcast means no toast.
                    if (dialog.isShowing()) {
                        ToastUtil.showToast(RemoteRecordDownloadActivity.this, getString(R.string.request_timeout));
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
                    // Only result "ok" yields a task; any other result leaves task_id unset, and
                    // the dialog waits for Back or the finish broadcast.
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
                    // Dismiss and timeout removal happen together, and only while the dialog is
                    // showing; if Back closed it earlier, the queued timeout stays but finds
                    // isShowing false.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        handler.removeMessages(SEARCH_RECORD_FINISHED);
                    }
                    // A finish broadcast that arrives before any "ok" START_DOWNLOAD only closes
                    // the dialog.
                    if (TextUtils.isEmpty(task_id)) {
                        break;
                    }

                    // getVideoThumb returns null when the file cannot be read, so the two branches
                    // below show the same buttons and differ only in the image.
                    bitmap = getVideoThumb(remoteRecordName);
                    if (bitmap != null) {
                        remoteImage.setImageBitmap(bitmap);
                        btnJumpToFileManagement.setVisibility(View.VISIBLE);
                        // The capture call passes only the text after the last '/', e.g.
                        // "/sdcard/x/rec1.avi" gives "rec1.avi"; with no '/', lastIndexOf is -1
                        // and the whole string is kept.
                        image_Play.setVisibility(View.VISIBLE);
                        //截图
                        LiveOrBackActivity.screenShotsByVideo2(RemoteRecordDownloadActivity.this,
                                did, 1, bitmap, remoteRecordName.substring(remoteRecordName.lastIndexOf("/") + 1), remoteRecordBean.startTime);
                    } else {
                        // Fallback image from resources, so the screen and screenShotsByVideo2
                        // still get a non-null bitmap.
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.device_bg_default);
                        remoteImage.setImageBitmap(bitmap);
                        btnJumpToFileManagement.setVisibility(View.VISIBLE);
                        image_Play.setVisibility(View.VISIBLE);
                        //截图
                        LiveOrBackActivity.screenShotsByVideo2(RemoteRecordDownloadActivity.this,
                                did, 1, bitmap, remoteRecordName.substring(remoteRecordName.lastIndexOf("/") + 1), remoteRecordBean.startTime);
                    }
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
            // Pairs with regFilter, which initDatas calls on every onCreate, so the receiver is
            // registered by the time this runs.
            unregisterReceiver(receiver);
        }
        // Without this, a queued timeout would still be delivered after the activity is destroyed.
        handler.removeMessages(SEARCH_RECORD_FINISHED);
        // stopDownload is skipped when no task_id ever arrived.
        if (!TextUtils.isEmpty(task_id)) {
            DevicesManage.getInstance().stopDownload(did, task_id);
            Log.e("RemoteRecord", "test_fileDownload 停止下载： task_id=" + task_id + "  " + did);
        }
        // Stops further updateFileDownProgress calls into this activity's dialog.
        DevicesManage.getInstance().unregFileDownloadListener(did, this);
    }

    //获取视频缩略图
    public static Bitmap getVideoThumb(String path) {
        // getFrameAtTime with no argument lets the retriever pick the frame; a RuntimeException
        // from either call, such as an unusable path in setDataSource, yields null.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            return media.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Runs in finally, so the retriever is released on both the success path and the
                // null path; errors from release itself are ignored.
                media.release();
            } catch (RuntimeException | java.io.IOException e) {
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
            // Lets the receiving player read the content URI; setFlags replaces any flags already
            // set.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "video/*");
        startActivity(intent);
    }

    @Override
    public void updateFileDownProgress(String name, int progress) {
        // Progress arrives as increments: callbacks of 4096 and 2048 move the bar to 6144; name is
        // not checked, so any callback for this did counts.
        curProgress += progress;
        dialog.setProgress(curProgress);
    }
}
