/*
 * A camera screen that decodes QR codes, either live through the ZXingView delegate or from a
 * picture picked in the gallery, and routes the decoded text. Live results arrive in
 * onScanQRCodeSuccess and go to one of three places: the temporary password screen, a browser, or
 * back to the caller as a "content" extra with result code 200. Gallery results go through
 * onActivityResult, parseQRcodeBitmap and the same comma and length check. On API 23+ the camera
 * permission is checked at creation. A denial shows a dialog that can open the app settings, and
 * returning from settings reruns the check. The camera opens in onStart and closes in onStop, so
 * scanning restarts each time the screen becomes visible again.
 */
package com.velleno.rasa.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velleno.rasa.R;
import com.velleno.rasa.scan.decoding.CaptureActivityHandler;
import com.velleno.rasa.utils.LocalManageUtil;
import com.velleno.rasa.utils.PermissionUtils;
import com.velleno.rasa.utils.RGBLuminanceSource;
import com.velleno.rasa.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ScanActivity extends FragmentActivity implements QRCodeView.Delegate {

    protected ImageView iv_return;
    private CaptureActivityHandler handler;
    private static final int CHOOSE_PIC = 0;
    private String imgPath = null;

    private TextView tv_image;
    private Activity mActivity;

    private ZXingView mZXingView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale from LocalManageUtil, so resources on this screen
        // resolve in that language.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, which is why this call
        // comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        iv_return = (ImageView) findViewById(R.id.iv_left_back);
        iv_return.setBackgroundResource(R.drawable.top_back_left_selector);
        iv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mActivity = this;

        // This right-hand title view acts as the album button. It only opens the picker once
        // storage permission is granted.
        tv_image = findViewById(R.id.iv_right_back);
        tv_image.setText(getString(R.string.album));
        tv_image.setTextColor(getResources ().getColor (R.color.white));
        tv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //校验读写权限
                PermissionUtils.checkStoragePermission((FragmentActivity) mActivity, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        // A denied storage permission leaves the screen as it is, with no message.
                        if(granted){
                            Intent innerIntent = new Intent();
                            innerIntent.setAction(Intent.ACTION_PICK);
                            innerIntent.setType("image/*");
                            Intent wrapperIntent = Intent.createChooser(innerIntent,getResources().getString(R.string.choose_album));
                            // The pick result comes back to onActivityResult under request code
                            // CHOOSE_PIC (0).
                            startActivityForResult(wrapperIntent, CHOOSE_PIC);
                            mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }
                });
            }
        });


        // When true, codes with the temporary password prefix skip that branch in
        // onScanQRCodeSuccess and are handled by the later branches.
        isAddMode = getIntent().getBooleanExtra("SCAN_ADD_MODE", false);


        mZXingView = findViewById(R.id.zxingview);
        mZXingView.setDelegate(this);
        // Limits decoding to the drawn scan box, so codes visible elsewhere in the preview are
        // ignored.
        mZXingView.getScanBoxView().setOnlyDecodeScanBoxArea(true);

        // On API 23+ this starts the camera permission check. A grant calls startScan, in addition
        // to the call from onStart.
        setUpListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Portrait is forced on every resume. It is only requested when the current request
        // differs.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        startScan();
    }

    /**
     * Opens the camera and starts continuous detection with the scan box drawn. Each decoded code
     * is delivered to onScanQRCodeSuccess.
     */
    private void startScan() {
        mZXingView.startCamera();
        mZXingView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // Releases the camera while the screen is hidden. onStart reopens it through startScan.
        mZXingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.handler != null) {
            this.handler.quitSynchronously();
            this.handler = null;
        }
    }

    // 处理返回和拍照事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: it sets result code 0 and closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(0);
            finish();
            return true;
        }
        // Focus and camera hardware keys are consumed, so they have no effect on this screen.
        if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // 禁止拍照
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case CHOOSE_PIC:
                // Null data means the picker returned nothing, and the screen simply stays open.
                if(null != data){
                    // geturi turns a file Uri into a MediaStore content Uri where it can, so the
                    // DATA column query below returns a file path.
                    Uri uri = geturi(data);
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = mActivity.getContentResolver().query(uri,proj, null ,null,null);
                    // If no row comes back, imgPath keeps its earlier value (null at first), and
                    // decoding then fails with the toast below.
                    if(cursor.moveToFirst()){
                        imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    }
                    cursor.close();

                    Result rawResult = parseQRcodeBitmap(imgPath);
                    if (rawResult != null) {
                        Intent intent = new Intent();
                        String resultString = rawResult.toString();
                        // Keeps only the text before the first comma, e.g. "ABC,1" becomes "ABC".
                        // Only lengths 17, 19 or 20, or text containing "QRCode", are returned to
                        // the caller. Anything else shows an error toast and closes.
                        if(resultString.contains(",")){
                            resultString=resultString.split(",")[0];
                        }
                        if (resultString.length() == 17||resultString.length() == 19||resultString.length() == 20|| resultString.contains("QRCode")) {
                            intent.putExtra("content", resultString);
                            setResult(200, intent);
                            finish();
                        } else {
                            ToastUtil.showToast(this, getString(R.string.did_error));
                            finish();
                        }

                    }else{
                        // On a failed decode the screen stays open, so the user can scan or pick
                        // again.
                        ToastUtil.showToast(mActivity, "加载二维码失败");
                    }
                }
                break;
            // Back from the app settings page: the guard is cleared so settings can be opened
            // again, then the camera permission is rechecked.
            case REQUEST_SETTING:
                isGoSetttings = false;
                startCheckPermission ();
                break;
        }
    }


    /**
     * Decodes a QR code from a file path in two passes. The first reads only the image size; the
     * second decodes a downsampled bitmap, which is binarized and read by QRCodeReader with a
     * UTF-8 hint. Returns null if the file cannot be decoded or no code is found, since any decode
     * exception is swallowed.
     */
    private Result parseQRcodeBitmap(String bitmapPath) {
        Hashtable<DecodeHintType, String> hints2 = new Hashtable<DecodeHintType, String>();
        hints2.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码

        BitmapFactory.Options opt = new BitmapFactory.Options();

        // This pass only fills outWidth and outHeight, without allocating pixel memory.
        opt.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(bitmapPath, opt);

        // The sample size is the height divided by 400. A 4000-pixel-tall image gives 10; anything
        // under 400 pixels gives 0, which is raised to 1 for full size.
        int sampleSize = opt.outHeight / 400;
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        opt.inSampleSize = sampleSize;
        opt.inJustDecodeBounds = false;
        Bitmap scanBitmap = BitmapFactory.decodeFile(bitmapPath, opt);
        if (scanBitmap == null) {
            return null;
        }
        RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();

        try {
            Result result = reader.decode(binaryBitmap, hints2);
            return result;
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * A file-scheme Uri with an image type, or no type, is swapped for a content Uri. It is built
     * from the _ID of the MediaStore image row whose DATA equals the decoded path. Every other Uri
     * is returned unchanged.
     */
    public Uri geturi(android.content.Intent intent) {
        Uri uri = intent.getData();
        String type = intent.getType();
        if (uri.getScheme().equals("file") && (type == null || type.contains("image/"))) {
            String path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = mActivity.getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=")
                        .append("?")
                        .append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, buff.toString(), new String[]{path}, null);
                int index = 0;
                // When several rows match, the last _ID wins. An index of 0 means no match, and
                // the original Uri is kept.
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                }
                cur.close();
                if (index != 0) {
                    Uri uri_temp = Uri.parse("content://media/external/images/media/" + index);
                    if (uri_temp != null) {
                        uri = uri_temp;
                    }
                }
            }
        }
        return uri;
    }


    private List<String> noPermissionList = new ArrayList<> ();

    private String[] requestPermissionArray = new String[]{Manifest.permission.CAMERA};

    /**
     * This request code separates the return from app settings from the gallery pick (CHOOSE_PIC,
     * 0) in onActivityResult.
     */
    private static final int REQUEST_SETTING = 1006;
    /**
     * 判断当前系统是否为Android 6.0 以及以上版本
     */
    public void setUpListeners() {

        // Below API 23 there is no runtime check, so the camera is started only by onStart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startCheckPermission();
        }
    }
    /**
     * Asks PermissionUtils for camera access. A grant starts scanning; a denial shows the tips
     * dialog.
     */
    private void startCheckPermission() {
        PermissionUtils.checkPermissionForCamera(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if(granted){
                    startScan();
                }else{
                    showPermissionTipsDialog();;
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Set once the tips dialog has been shown and never cleared, so later denials on this screen
     * show no dialog.
     */
    private boolean isShowTips=false;
    private void showPermissionTipsDialog() {
        if(!isShowTips){
            new AlertDialog.Builder (ScanActivity.this)
                    .setTitle (getString (R.string.permission_title))
                    .setMessage (getString (R.string.permission_detail1))
                    .setNegativeButton (getString (R.string.cancel), new DialogInterface.OnClickListener () {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss ();
                            // Cancel closes the screen, since scanning needs the camera.
                            finish ();
                        }
                    })
                    .setPositiveButton (getString (R.string.set), new DialogInterface.OnClickListener () {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss ();
                            startAppSettings ();
                        }
                    }).show ();
            isShowTips=true;
        }
    }

    /**
     * Stops a second settings page from being launched before the first returns. onActivityResult
     * clears it under REQUEST_SETTING.
     */
    private boolean isGoSetttings = false;
    private void startAppSettings() {
        if(!isGoSetttings){
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package:" Uri with this app's package name opens this app's own details page.
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent,REQUEST_SETTING);
            isGoSetttings = true;
        }

    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Outside add mode, codes with the fixed prefix are temporary password codes. They need
        // the "isLogin" preference set to true; otherwise a toast is shown and the screen closes.
        // On success this screen stays open under the new one.
        if(!isAddMode&&result.startsWith("p6scloud://superpw/")){
            SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(ScanActivity.this);
            boolean isLogin = session.getBoolean("isLogin", false);
            if(isLogin){
                // Everything after the prefix is passed on as "sec", e.g. the prefix followed by
                // "abc" yields "abc".
                String sec=result.substring(new String("p6scloud://superpw/").length(),result.length());
                Intent intent=new Intent(ScanActivity.this,TmpPwdByQRCodeActivity.class);
                intent.putExtra("sec",sec);
                startActivity(intent);
            }else{
                ToastUtil.showToast(this, getString(R.string.is_not_login));
                finish();
            }
        }else if(result.startsWith("http://")&&!result.contains("QRCode")){
            Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW);
            openBrowserIntent.setData(Uri.parse(result));
            startActivity(openBrowserIntent);
        }else{
            Intent intent = new Intent();
            // Same rule as the gallery path: keep the text before the first comma, then accept
            // only lengths 17, 19 or 20 or text containing "QRCode".
            if(result.contains(",")){
                result=result.split(",")[0];
            }
            if (result.length() == 17||result.length() == 19||result.length() == 20|| result.contains("QRCode")) {
                intent.putExtra("content", result);
                setResult(200, intent);
                finish();
            } else {
                ToastUtil.showToast(this, getString(R.string.did_error));
                finish();
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    private boolean isAddMode = false;

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
}
