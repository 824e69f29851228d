package com.velleno.rasa.activity;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.fragment.LiveChooseFragment;
import com.velleno.rasa.fragment.PlayBackChooseFragment;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.utils.ToastUtil;

public class FourWayPreviewActivity extends BaseActivity implements IAVListener, OnClickListener {

	/**
	 * Indexed by the position passed to switchItem: 0 is live, 1 is playback.
	 */
	private static final String TAGS[] = { "LIVEVIEW", "PLAYBACK" };

	private RelativeLayout showPtz, land_showPtz;
	private CheckBox ptz_auto, ptz_zoom;
	private CheckBox ptz_focus, ptz_watch, ptz_cruise;
	private CheckBox land_ptz_zoom, land_ptz_focus, land_ptz_watch, land_ptz_cruise;
	private LinearLayout land_layoutPtzZoom, land_layoutPtzFocus, land_layoutPtzWatch, land_layoutPtzCruise;
	private LinearLayout layoutPtzZoom, layoutPtzFocus, layoutPtzWatch, layoutPtzCruise;

	private int mLastPosition;
	private Fragment mLastFragment;
	private SharedPreferences session;
	private LiveChooseFragment liveChooseFragment;
	private PlayBackChooseFragment playBackChooseFragment;
	private PopupWindow ptzPop;
	private boolean fullScreen = false;
	private MonitorInfo curSelectedMonitor;
	private LinearLayout monitorContent;

	private Handler handler;

	/**
	 * Shows a numeric pad for preset positions 1..256 on the selected monitor, with Set and Goto.
	 */
	private void showPopPtzPointer() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_live_ptz_position, null);
		LinearLayout ll = (LinearLayout) layout.findViewById(R.id.ptz_pointer_layout);
		TextView ptz_pointer_set = (TextView) layout.findViewById(R.id.ptz_pointer_set);
		TextView ptz_pointer_goto = (TextView) layout.findViewById(R.id.ptz_pointer_goto);
		TextView live_ptz_dialog_delete = (TextView) layout.findViewById(R.id.live_ptz_dialog_delete);
		TextView live_ptz_dialog_0 = (TextView) layout.findViewById(R.id.live_ptz_dialog_0);
		TextView live_ptz_dialog_1 = (TextView) layout.findViewById(R.id.live_ptz_dialog_1);
		TextView live_ptz_dialog_2 = (TextView) layout.findViewById(R.id.live_ptz_dialog_2);
		TextView live_ptz_dialog_3 = (TextView) layout.findViewById(R.id.live_ptz_dialog_3);
		TextView live_ptz_dialog_4 = (TextView) layout.findViewById(R.id.live_ptz_dialog_4);
		TextView live_ptz_dialog_5 = (TextView) layout.findViewById(R.id.live_ptz_dialog_5);
		TextView live_ptz_dialog_6 = (TextView) layout.findViewById(R.id.live_ptz_dialog_6);
		TextView live_ptz_dialog_7 = (TextView) layout.findViewById(R.id.live_ptz_dialog_7);
		TextView live_ptz_dialog_8 = (TextView) layout.findViewById(R.id.live_ptz_dialog_8);
		TextView live_ptz_dialog_9 = (TextView) layout.findViewById(R.id.live_ptz_dialog_9);
		// In full screen the pad uses the transparent background so the video stays visible behind
		// it.
		if (fullScreen) {
			ll.setBackgroundResource(R.drawable.ptz_position_shape_trans);
		} else {
			ll.setBackgroundResource(R.drawable.ptz_position_shape);
		}
		final EditText etPointer = (EditText) layout.findViewById(R.id.ptz_pointer_et);
		// This one buffer is shared by every key in the pad and by Set/Goto. The text field only
		// mirrors it and is rewritten after each key.
		final StringBuffer ptzStr = new StringBuffer();
		ptz_pointer_set.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The buffer only ever holds digits, so once it is non-empty the parse below
				// cannot throw.
				if (ptzStr.toString().length() == 0) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ptz_point_tips).toString());
					return;
				}
				// Zero is refused because it would go out as preset -1. Inputs like "00" also
				// parse to zero and are refused here.
				if (Integer.parseInt(ptzStr.toString()) == 0) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ptz_point_tips).toString());
					return;
				}
				// The device path numbers channels from 1, so the 0-based channel gets one added.
				// The preset is sent as the entered number minus one, so entries 1..256 go out as
				// 0..255. For example, channel 0 with entry 5 sends "PUT /PTZ/1/Presets/Set", a
				// blank line, then "Param1=4".
				String cmd = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Set\r\n\r\n"
						+ "Param1=" + (Integer.parseInt(ptzStr.toString()) - 1);
				DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "");
				handler.sendEmptyMessage(130);
			}
		});
		ptz_pointer_goto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ptzStr.toString().length() == 0) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_tips));
					return;
				}
				if (Integer.parseInt(ptzStr.toString()) == 0) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_tips));
					return;
				}
				// Goto builds the same request as Set, with the same channel and preset offsets.
				String cmd = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Goto\r\n\r\n"
						+ "Param1=" + (Integer.parseInt(ptzStr.toString()) - 1);
				DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "");
				handler.sendEmptyMessage(130);
			}
		});
		live_ptz_dialog_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ptzStr.toString().length() > 0) {
					// Delete does nothing on an empty buffer, so repeated presses are harmless.
					ptzStr.deleteCharAt(ptzStr.length() - 1);
					etPointer.setText(ptzStr.toString());
				}
			}
		});
		live_ptz_dialog_0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ptzStr.append("0");
				// Each digit is appended first and removed again if the value would pass 256, so
				// the buffer never holds more than 256. For example, "25" followed by "7" gives
				// 257, which is refused, and "25" stays.
				if (Integer.parseInt(ptzStr.toString()) > 256) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
					ptzStr.deleteCharAt(ptzStr.length() - 1);
				}
				etPointer.setText(ptzStr.toString());
			}
		});
		live_ptz_dialog_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ptzStr.append("1");
				if (Integer.parseInt(ptzStr.toString()) > 256) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
					ptzStr.deleteCharAt(ptzStr.length() - 1);
				}
				etPointer.setText(ptzStr.toString());
			}
		});
		live_ptz_dialog_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ptzStr.append("2");
				if (Integer.parseInt(ptzStr.toString()) > 256) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
					ptzStr.deleteCharAt(ptzStr.length() - 1);
				}
				etPointer.setText(ptzStr.toString());
			}
		});
		live_ptz_dialog_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ptzStr.append("3");
				if (Integer.parseInt(ptzStr.toString()) > 256) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
					ptzStr.deleteCharAt(ptzStr.length() - 1);
				}
				etPointer.setText(ptzStr.toString());
			}
		});
		live_ptz_dialog_4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ptzStr.append("4");
				if (Integer.parseInt(ptzStr.toString()) > 256) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
					ptzStr.deleteCharAt(ptzStr.length() - 1);
				}
				etPointer.setText(ptzStr.toString());
			}
		});
		live_ptz_dialog_5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ptzStr.append("5");
				if (Integer.parseInt(ptzStr.toString()) > 256) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
					ptzStr.deleteCharAt(ptzStr.length() - 1);
				}
				etPointer.setText(ptzStr.toString());
			}
		});
		live_ptz_dialog_6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ptzStr.append("6");
				if (Integer.parseInt(ptzStr.toString()) > 256) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
					ptzStr.deleteCharAt(ptzStr.length() - 1);
				}
				etPointer.setText(ptzStr.toString());
			}
		});
		live_ptz_dialog_7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ptzStr.append("7");
				if (Integer.parseInt(ptzStr.toString()) > 256) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
					ptzStr.deleteCharAt(ptzStr.length() - 1);
				}
				etPointer.setText(ptzStr.toString());
			}
		});
		live_ptz_dialog_8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ptzStr.append("8");
				if (Integer.parseInt(ptzStr.toString()) > 256) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
					ptzStr.deleteCharAt(ptzStr.length() - 1);
				}
				etPointer.setText(ptzStr.toString());
			}
		});
		live_ptz_dialog_9.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ptzStr.append("9");
				if (Integer.parseInt(ptzStr.toString()) > 256) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
					ptzStr.deleteCharAt(ptzStr.length() - 1);
				}
				etPointer.setText(ptzStr.toString());
			}
		});
		ptzPop = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take key input, including back. The transparent background is
		// what lets touches outside the popup dismiss it.
		ptzPop.setFocusable(true);
		ColorDrawable cd = new ColorDrawable(0x00ffffff);
		ptzPop.setBackgroundDrawable(cd);
		ptzPop.showAtLocation(monitorContent, Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		// Alpha is set to 1.0 both here and on dismiss, so the window is never dimmed while the
		// pad is open.
		wmlp.alpha = 1.0f;
		getWindow().setAttributes(wmlp);
		ptzPop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams wmlp = getWindow().getAttributes();
				wmlp.alpha = 1.0f;
				getWindow().setAttributes(wmlp);
				// Cleared so the next call always builds a fresh popup.
				ptzPop = null;
				ptz_auto.setSelected(false);

				// The PTZ panel is chosen by the current orientation, because portrait and
				// landscape have separate controls.
				if (isScreenOriatationPortrait(FourWayPreviewActivity.this)) {
					ptzControl(0x04);
				} else {
					ptzControlLand(0x04);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1002 returns here. The jump flag is cleared before finishing so a later return
		// does not jump again. commit() writes it synchronously.
		if (requestCode == 1002) {
			if (session.getBoolean("jump_to_file_management", false)) {
				session.edit().putBoolean("jump_to_file_management", false).commit();
				// finish() does not stop this method, and the broadcast goes out through the
				// application, which outlives this activity.
				finish();

				//jump to file fragment
				Intent intent1 = new Intent();
				intent1.setAction("GET_FILE_FRAGMENT");
				MyApplication.app.sendBroadcast(intent1);
			} else {
				// Without a jump to file management, only the remote playback flag is reset.
				session.edit().putBoolean("remote_jump_playback", false).commit();
			}
		}
	}

	/**
	 * Collapses every portrait PTZ sub-panel and clears their selected states.
	 */
	private void closeOperateFocus() {
		layoutPtzZoom.setVisibility(View.GONE);
		ptz_zoom.setSelected(false);
		layoutPtzFocus.setVisibility(View.GONE);
		ptz_focus.setSelected(false);
		showPtz.setVisibility(View.GONE);
		showPtz(false);
		layoutPtzWatch.setVisibility(View.GONE);
		ptz_watch.setSelected(false);
		layoutPtzCruise.setVisibility(View.GONE);
		ptz_cruise.setSelected(false);
	}

	/**
	 * Landscape counterpart of closeOperateFocus, acting on the land_ views.
	 */
	private void closeOperateFocusLand() {
		land_layoutPtzZoom.setVisibility(View.GONE);
		land_ptz_zoom.setSelected(false);
		land_layoutPtzFocus.setVisibility(View.GONE);
		land_ptz_focus.setSelected(false);
		land_showPtz.setVisibility(View.GONE);
		showPtz(false);
		land_layoutPtzWatch.setVisibility(View.GONE);
		land_ptz_watch.setSelected(false);
		land_layoutPtzCruise.setVisibility(View.GONE);
		land_ptz_cruise.setSelected(false);
	}

	/**
	 * This reuses a fragment already registered under its tag and only shows it. Otherwise it adds
	 * one under that tag, so the next switch finds it. The previous fragment is hidden, not
	 * removed.
	 */
	private void switchItem(int position) {
		mLastPosition = position;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fTransaction = fragmentManager.beginTransaction();
		Fragment fragment = fragmentManager.findFragmentByTag(TAGS[position]);
		if (fragment == null) {
			switch (position) {
			case 0:
				fragment = liveChooseFragment;
				break;
			case 1:
				fragment = playBackChooseFragment;
				break;
			}
			if (!fragment.isAdded()) {
				fTransaction.hide(mLastFragment).add(R.id.content_frame_layout, fragment, TAGS[position]).commit();
			}
		} else {
			if (fragment.isAdded()) {
				fTransaction.hide(mLastFragment).show(fragment).commit();
			}
		}
		mLastFragment = fragment;
	}

	@Override
	public void setContentView(Bundle savedInstanceState) {
	}

	@Override
	public void setUpView() {
	}

	@Override
	public void setUpListeners() {
	}

	private void controlSound() {
	}

	private void controlPlay() {
	}

	@Override
	public void updateAVInfo(String did, int channelId, int avType, int value, String event) {
	}

	@Override
	public void updateMoreDataAVInfo(String did, int channelId, byte[] frameBuf, int length, int frameType, int width, int height, int frameRate, int timestamp) {
	}

	@Override
	public void updateMoreYUVFrame(String did, int channelID, byte[] yuvBytes, int yuvwidth, int yuvheight, int h264type, String chankey) {
	}

	@Override
	public void updateMoreVFrame(String did, int channelId, Bitmap frame) {
	}

	private void cutMonitorByInitMode(int mode) {
	}

	private void hideOrShowLandscape() {
	}
}
