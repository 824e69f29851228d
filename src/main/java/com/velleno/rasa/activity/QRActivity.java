/*
 * Shows a QR code for the device id passed in the "did" intent extra; the bitmap is generated once
 * on setup and a back arrow closes the screen.
 */
package com.velleno.rasa.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.rasa.R;
import com.velleno.rasa.utils.BitmapUtils;

/**
 * 二维码分享
 */
public class QRActivity extends BaseActivity {

	private ImageView ivQR;
	private ImageView ivBack;
	private TextView tvTitle;
	
	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_qr);
	}

	@Override
	public void setUpView() {
		ivQR = (ImageView) findViewById(R.id.acti_qr_iv);
		ivBack = (ImageView) findViewById(R.id.iv_left_back);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
	}

	@Override
	public void setUpListeners() {
		// The title and back icon are set here, so they rely on setUpView having already found the
		// views.
		tvTitle.setText(getString(R.string.share_qr));
		ivBack.setImageResource(R.drawable.top_back_left_selector);
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QRActivity.this.finish();
			}
		});
		String did = getIntent().getStringExtra("did");
		// Encodes the device id into a 600 by 600 pixel bitmap, which the image view then
		// displays.
		Bitmap qrcodeBitmap = BitmapUtils.generateBitmap(did, 600, 600);
		ivQR.setImageBitmap(qrcodeBitmap);
	}

}
