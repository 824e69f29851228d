/*
 * Lists whole-hour offsets from -11 to 12 as tappable rows and returns the chosen one to the
 * caller. setUpView builds the rows in code. Tapping a row finishes with RESULT_OK and an int
 * extra named "zone", while the back arrow finishes without setting a result.
 */
package com.velleno.rasa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.rasa.R;

public class TimeZoneActivity extends BaseActivity {

	private LinearLayout layoutContent;

	private ImageView ivLeft;
	private TextView tvTitle;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_timezone);
	}

	@Override
	public void setUpView() {

		layoutContent = (LinearLayout) findViewById(R.id.acti_timezone_content);
		ivLeft = (ImageView) findViewById(R.id.top_iv_left);
		tvTitle = (TextView) findViewById(R.id.top_tv);
		tvTitle.setText(getString(R.string.dev_timing_local));
		ivLeft.setImageResource(R.drawable.top_back_left_selector);
		initZoneLayout();
	}

	@Override
	public void setUpListeners() {
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimeZoneActivity.this.finish();
			}
		});
	}

	private void initZoneLayout() {
		// The loop yields 24 rows, -11 through 12 inclusive, and each label is the bare offset
		// number, for example "-11".
		for (int i = -11; i < 13; i++) {
			LinearLayout layout = new LinearLayout(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Fixed height of 130 pixels, with a one-pixel bottom margin between rows.
			layoutParams.setMargins(0, 0, 0, 1);
			layoutParams.height = 130;

			LinearLayout.LayoutParams textviewLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textviewLayoutParams.setMargins(10, 0, 0, 0);
			// Gravity 16 is Gravity.CENTER_VERTICAL, which centers the label within the row's
			// height.
			textviewLayoutParams.gravity = 16;
			TextView textView = new TextView(this);
			textView.setPadding(20, 0, 0, 0);
			textView.setText(i + "");
			layout.addView(textView, textviewLayoutParams);
			layout.setBackgroundColor(getResources().getColor(R.color.white));
			layoutContent.addView(layout, layoutParams);
			// Captured as final so that each click listener returns the offset of its own row.
			final int index = i;
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("zone", index);
					TimeZoneActivity.this.setResult(RESULT_OK, intent);
					TimeZoneActivity.this.finish();
				}
			});
		}
	}
}
