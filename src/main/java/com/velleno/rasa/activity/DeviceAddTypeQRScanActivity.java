/*
 * Draws the QR text from the previous screen as a 1000×1000 bitmap at full window brightness,
 * beside an animation loaded with Glide. The next button opens the connection screen with the key
 * and port; that screen's result decides what this one returns before it closes. Both the top back
 * arrow and the hardware back key ask for confirmation before leaving.
 */
package com.velleno.rasa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velleno.rasa.R;
import com.velleno.rasa.view.CustomDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 二维码扫描Activity
 *
 */
public class DeviceAddTypeQRScanActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_AP_CONN = 2; // 接收配网界面返回的提示

    private ImageView ivLeft;

    private ImageView ivQR;
    private ImageView gifIv;
    private TextView tvNext;
    /**
     * Both values come from the launching intent in setUpView.
     */
    private String qrStr = "";
    private String qrKey = "";

    @Override
    public void setContentView(Bundle savedInstanceState) {
        // 屏幕顶亮
        setWindowBrightness(this, 1.0f);
        setContentView(R.layout.activity_type_qr_scan);
    }

    /**
     * A value of 1.0f forces full brightness for this window only; a negative value, as used in
     * onDestroy, hands control back to the user's brightness setting.
     */
    private void setWindowBrightness(Activity a, float b){
        Window w = a.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.screenBrightness = b;
        w.setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        // 恢复顶亮前亮度
        setWindowBrightness(this, -1.0f);
        super.onDestroy();
    }

    @Override
    public void setUpView() {
        // 初始化控件
        ivQR = (ImageView) findViewById(R.id.qr_scan_qr);
        gifIv = (ImageView) findViewById(R.id.qr_scan_anim);
        tvNext = (TextView) findViewById(R.id.dev_qr_next);
        ivLeft = (ImageView) findViewById(R.id.top_iv_left);
        tvNext.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        qrStr = getIntent().getStringExtra("qrStr");
        qrKey = getIntent().getStringExtra("qrKey");
        // Without a QR text there is nothing to draw, so the screen closes before any bitmap is
        // made.
        if (qrStr == null) {
            finish();
            return;
        }

        DisplayMetrics ms = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(ms);

        Bitmap bm = generateBitmap(qrStr, 1000, 1000);
        int width = bm.getWidth();
        int height = bm.getHeight();
        int dis = ms.widthPixels;
        ivQR.setImageBitmap(bm);
        Glide.with(this).load(R.drawable.qr_can).into(gifIv);
    }

    @Override
    public void setUpListeners() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //点击返回
            case R.id.top_iv_left: {
                showBackDialog();
            }
            break;
            //点击下一项
            case R.id.dev_qr_next: {
                Intent intent = new Intent(DeviceAddTypeQRScanActivity.this,DeviceAddTypeQRConnActivity.class);
                intent.putExtra("qrKey",qrKey);
                // Passes on the port received from the previous screen, or 0 when the extra is
                // absent.
                intent.putExtra("ipPort",getIntent().getIntExtra("ipPort",0));
                startActivityForResult(intent, REQUEST_CODE_AP_CONN);
            }
        }
    }

    private void showBackDialog() {
        new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.ap_conn_quit))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Encodes the content with ZXing into a width×height module matrix and copies it pixel by
     * pixel into an RGB_565 bitmap. Returns null when encoding throws a WriterException.
     */
    public static Bitmap generateBitmap(String content, int width, int height) {
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        Map<EncodeHintType, String> hints = new HashMap<>();
        // Encodes the content as UTF-8, so SSIDs with non-ASCII characters survive.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            BitMatrix encode = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            // Fills the pixels row by row: the matrix is read at (x = j, y = i) and stored at i *
            // width + j, so with width 1000, x = 3, y = 2 lands at index 2003.
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    if (encode.get(j, i)) {
                        // Dark modules are written as 0x00000000; RGB_565 keeps no alpha, so they
                        // come out black, while all other pixels are white.
                        pixels[i * width + j] = 0x00000000;
                    } else {
                        pixels[i * width + j] = 0xffffffff;
                    }
                }
            }
            return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 接收来自配网界面的提示
            case REQUEST_CODE_AP_CONN:
                // Only a QR_SHARED result is returned as RESULT_OK, carrying QR_SHARED and canBack
                // (true when absent). Otherwise no result is set. This screen closes either way,
                // and the previous screen then passes the result on and closes too.
                if (null != data && data.getBooleanExtra("QR_SHARED", false)) {
                    Intent intent = new Intent();
                    intent.putExtra("QR_SHARED", true);
                    intent.putExtra("canBack", data.getBooleanExtra("canBack", true));
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Offers either the data roaming settings or going straight on to the connection screen. That
     * second path sends only qrKey, without ipPort.
     */
    private void showMobileNetIsConnDialog() {
        final CustomDialog dialog = new CustomDialog(this, R.style.CommonDialogStyle, R.layout.dialog_close_mobile);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.findViewById(R.id.mobile_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dataIntent= new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                startActivity(dataIntent);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.mobile_not).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceAddTypeQRScanActivity.this, DeviceAddTypeQRConnActivity.class);
                intent.putExtra("qrKey",qrKey);
                startActivityForResult(intent, REQUEST_CODE_AP_CONN);
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consumes the back key so it shows the same confirmation as the top arrow. Other keys
            // fall through to default handling.
            case KeyEvent.KEYCODE_BACK:
                showBackDialog();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
