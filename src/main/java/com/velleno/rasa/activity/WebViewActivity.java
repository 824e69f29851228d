package com.velleno.rasa.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.rasa.R;

/**
 * Shows a 4G card's data traffic page for the "iccid" extra (ICCIDFragment's "query 4G traffic").
 * The page's address is TRAFFIC_URL followed by the ICCID; the carrier's real address is not in
 * the project, so TRAFFIC_URL is a setting (a placeholder until the real one is known).
 */
public class WebViewActivity extends BaseActivity {

	public static String TRAFFIC_URL = "https://iot.example/traffic?iccid=";

	private ImageView ivLeft;
	private TextView tvTitle;
	private WebView webView;
	private String iccid;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_web_view);
		iccid = getIntent().getStringExtra("iccid");
	}

	@Override
	public void setUpView() {
		ivLeft = (ImageView) findViewById(R.id.top_iv_left);
		tvTitle = (TextView) findViewById(R.id.top_tv);
		webView = (WebView) findViewById(R.id.web_view);
		ivLeft.setImageResource(R.drawable.top_back_left_selector);
		tvTitle.setText(getString(R.string.traffic_4g));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(TRAFFIC_URL + (iccid == null ? "" : iccid));
	}

	@Override
	public void setUpListeners() {
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					WebViewActivity.this.finish();
				}
			}
		});
	}
}
