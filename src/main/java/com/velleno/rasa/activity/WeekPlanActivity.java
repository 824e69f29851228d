/*
 * Turns the seven-character mask into seven checkboxes in setUpView. On OK it reads the boxes back
 * in the same index order to rebuild the mask and the label, so weekNames must keep the mask's
 * order.
 */
package com.velleno.rasa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.rasa.R;

/**
 * Picks the weekdays of automatic maintenance. Takes "WeekDayMask", seven '0'/'1' characters with
 * Sunday first (e.g. "0100010" = Monday and Friday); OK returns the new mask as "WeekDayMask" and
 * its label ("Mon,Fri") as "result" with RESULT_OK. Back returns no data, so the caller keeps its
 * plan.
 */
public class WeekPlanActivity extends BaseActivity {

	private ImageView ivLeft;
	private TextView tvTitle;
	private TextView tvOk;
	/**
	 * Index 0 is Sunday, matching both the mask and weekNames.
	 */
	private final CheckBox[] cbDays = new CheckBox[7];
	private String weekDayMask;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_week_plan);
		weekDayMask = getIntent().getStringExtra("WeekDayMask");
		// A mask that is not exactly seven characters, such as "010", falls back to no days
		// selected.
		if (weekDayMask == null || weekDayMask.length() != 7) {
			weekDayMask = "0000000";
		}
	}

	@Override
	public void setUpView() {
		ivLeft = (ImageView) findViewById(R.id.top_iv_left);
		tvTitle = (TextView) findViewById(R.id.top_tv);
		tvOk = (TextView) findViewById(R.id.week_plan_ok);
		ivLeft.setImageResource(R.drawable.top_back_left_selector);
		tvTitle.setText(getString(R.string.week_plan));
		LinearLayout days = (LinearLayout) findViewById(R.id.week_plan_days);
		String[] week = weekNames();
		for (int i = 0; i < 7; i++) {
			cbDays[i] = new CheckBox(this);
			cbDays[i].setText(week[i]);
			// Only '1' checks a box; any other character leaves that day unchecked.
			cbDays[i].setChecked(weekDayMask.charAt(i) == '1');
			days.addView(cbDays[i]);
		}
	}

	@Override
	public void setUpListeners() {
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeekPlanActivity.this.finish();
			}
		});
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] week = weekNames();
				StringBuilder mask = new StringBuilder();
				StringBuilder label = new StringBuilder();
				for (int i = 0; i < 7; i++) {
					mask.append(cbDays[i].isChecked() ? "1" : "0");
					if (cbDays[i].isChecked()) {
						// Commas go only between names: Monday and Friday give "Mon,Fri", and no
						// selection gives "".
						label.append(label.length() > 0 ? "," : "").append(week[i]);
					}
				}
				Intent intent = new Intent();
				intent.putExtra("result", label.toString());
				intent.putExtra("WeekDayMask", mask.toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/** Sunday first, the order of the mask. */
	private String[] weekNames() {
		return new String[]{getString(R.string.Sun), getString(R.string.Mon), getString(R.string.Tue), getString(R.string.Wed), getString(R.string.Thu), getString(R.string.Fri), getString(R.string.Sat)};
	}
}
