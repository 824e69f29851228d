/*
 * Builds one single-choice row per channel from the count it is given, marks the current channel,
 * and returns the chosen channel number as soon as a row is tapped. No other state is kept.
 */
package com.velleno.rasa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.rasa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An NVR's channel picker. Takes "channelSize" (a String) and "index" (the zero-based current
 * channel, shown checked); a tapped row returns the Integer extra "channel", 1-based, with
 * RESULT_OK. Back returns no data, so the caller keeps its channel.
 */
public class HVRChannelsActivity extends BaseActivity {

	private ImageView ivLeft;
	private TextView tvTitle;
	private ListView lvChannels;
	private int channelSize;
	private int index;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_hvr_channels);
		Intent intent = getIntent();
		try {
			// Integer.parseInt throws NumberFormatException both for a missing (null) extra and
			// for text that is not a number. Both cases leave channelSize at 0, and the list then
			// shows no rows.
			channelSize = Integer.parseInt(intent.getStringExtra("channelSize"));
		} catch (NumberFormatException e) {
			channelSize = 0;
		}
		index = intent.getIntExtra("index", 0);
	}

	@Override
	public void setUpView() {
		ivLeft = (ImageView) findViewById(R.id.top_iv_left);
		tvTitle = (TextView) findViewById(R.id.top_tv);
		lvChannels = (ListView) findViewById(R.id.lv_channels);
		tvTitle.setText(getString(R.string.ple_select_channel));
		ivLeft.setImageResource(R.drawable.top_back_left_selector);
		List<String> names = new ArrayList<>();
		// Rows are numbered from 1: with channelSize "4" the four rows read the channel_CH text
		// followed by 1, 2, 3 and 4.
		for (int i = 1; i <= channelSize; i++) {
			names.add(getString(R.string.channel_CH) + i);
		}
		lvChannels.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
		lvChannels.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// An index outside 0..channelSize-1 leaves every row unchecked instead of failing; index 2
		// checks the third row.
		if (index >= 0 && index < channelSize) {
			lvChannels.setItemChecked(index, true);
		}
	}

	@Override
	public void setUpListeners() {
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without setResult, so the caller gets RESULT_CANCELED with a null
				// Intent.
				HVRChannelsActivity.this.finish();
			}
		});
		lvChannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position is zero-based, so tapping the third row returns channel 3.
				intent.putExtra("channel", Integer.valueOf(position + 1));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
