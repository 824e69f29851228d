/*
 * Shows a device's SD card name, size, free space and state, and lets the user format the card.
 * initData registers a receiver for two reply broadcasts, asks DevicesManage for the card info and
 * shows a blocking dialog. The receiver fills the views from the reply, and the handler's TIME_OUT
 * message ends a wait that lasts too long. A format goes through a confirm alert, then
 * FORMAT_PREPARE on the handler, then the format request, and ends with a reply or a 10 s timeout.
 * setPosition must run before initData, because initData uses it to pick the device from FList.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.utils.ToastUtil;

import java.math.BigDecimal;

public class DeviceSDCardFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Message codes for the handler: TIME_OUT ends a pending wait, and FORMAT_PREPARE starts a
	 * format.
	 */
	private static final int TIME_OUT = 0;
	private static final int FORMAT_PREPARE = 1;
	/**
	 * Values of the reply's "result" extra, compared with equals, so a missing extra matches none
	 * of them.
	 */
	private final static String RESULT_OK = "ok";
	private final static String RESULT_AUTH_FAIL = "auth_failure";
    private final static String RESULT_NOT_ALLOW = "notallowed";
    private final static String RESULT_OTHER = "other error";
	
	/**
	 * Values of the info reply's "status" extra; any other value leaves tvStatus unchanged.
	 */
	private final static String STATUS_RW = "rw";
	private final static String STATUS_RO = "ro";
	private final static String STATUS_FORMAT = "formatting";
	
	private TextView tvName;
	private TextView tvTotal;
	private TextView tvUse;
	private TextView tvStatus;
	private Button btnFormat;
	private int position;
	
	private DeviceInfo dev;
	private Activity mAcitivity;
	/**
	 * Non-cancelable dialog shown while the info request is pending; formatDialog does the same
	 * for a format, and once it exists it also changes what TIME_OUT does.
	 */
	private Dialog exitDialog;
	private Dialog formatDialog;
	
	/**
	 * Registered without a Handler, so onReceive runs on the main thread and never overlaps
	 * initData or handleMessage.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "com.welteren.gcd10000.RET_GET_SDCARD_INFO":
				String result = intent.getStringExtra("result");
				// Only an ok reply dismisses the waiting dialog; any other result leaves it
				// showing, so the 8 s check in initData later sends TIME_OUT.
				if (RESULT_OK.equals(result)) {
					exitDialog.dismiss();
					tvName.setText(intent.getStringExtra("sdcard_name"));
					try {
						// Example: a total of "5000000" gives 5000000 / 1048576 = 4.768..., which
						// rounds half-up to 4.77 and shows as "4.77 G". A missing extra makes
						// parseDouble throw NullPointerException, and bad text makes it throw
						// NumberFormatException; both are caught, the old text stays, and a
						// failure on total also skips available.
						double totle = Double.parseDouble(intent.getStringExtra("total"))/(1024*1024);
						BigDecimal b = new BigDecimal(totle);
						double  f1 = b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();  
						tvTotal.setText(f1+" G");
						double available = Double.parseDouble(intent.getStringExtra("available"))/(1024*1024);
						b = new BigDecimal(available);
						f1 = b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
						tvUse.setText(f1+" G");
					} catch (NumberFormatException | NullPointerException e) {
						e.printStackTrace();
					}
					// Status is read outside the try, so it is still applied when the sizes fail
					// to parse.
					String status = intent.getStringExtra("status");
					if (STATUS_RW.equals(status)) {
						tvStatus.setText(getString(R.string.sdcard_set_status_rw));
					} else if (STATUS_RO.equals(status)) {
						tvStatus.setText(getString(R.string.sdcard_set_status_ro));
					}else if (STATUS_FORMAT.equals(status)) {
						tvStatus.setText(getString(R.string.sdcard_set_status_format));
					}
					
				}
				break;
			case "com.welteren.gcd10000.RET_FORMAT_SDCARD":
				result = intent.getStringExtra("result");
				// The format dialog closes for every result, before any toast.
				formatDialog.dismiss();
				if (RESULT_OK.equals(result)) {
					ToastUtil.showToast(getActivity(), getString(R.string.tips_format_sdcard_success));
				} else if(RESULT_AUTH_FAIL.equals(result)) {
                    ToastUtil.showToast(getActivity(), getString(R.string.tips_format_sdcard_failed));
                } else if(RESULT_NOT_ALLOW.equals(result)) {
                    ToastUtil.showToast(getActivity(), getString(R.string.tips_format_sdcard_failed));
                } else if(RESULT_OTHER.equals(result)) {
                    ToastUtil.showToast(getActivity(), getString(R.string.modify_fail));
                }
				break;
			default:
				break;
			}
		}
	};
	private Handler handler = new Handler(){
		// The 10 s check for the current format, kept so that a new format can remove it before
		// arming its own.
		private Runnable formatTimeoutCheck;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Once a format has started, formatDialog is non-null and only the dialogs close; a
			// timeout on the first info request, before any format, finishes the activity.
			case TIME_OUT:
				ToastUtil.showToast(mAcitivity, getString(R.string.request_timeout));
				exitDialog.dismiss();
				if(formatDialog!=null){
					formatDialog.dismiss();
				}else{
					getActivity().finish();
				}
				
				break;
			case FORMAT_PREPARE:
				if(formatDialog==null){
					formatDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
					formatDialog.setContentView(R.layout.dialog_layout);
					formatDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
					formatDialog.setCancelable(false);
				}
				formatDialog.show();
				// Sent once the dialog shows, so a quick reply finds the dialog to dismiss.
				DevicesManage.getInstance().formatSDcard(dev.getDid());
				// Without this, an older check could fire while a repeated format is still waiting
				// and cut it short.
				handler.removeCallbacks(formatTimeoutCheck);
				formatTimeoutCheck = new Runnable() {
					
					@Override
					public void run() {
						if(formatDialog.isShowing()){
							handler.sendEmptyMessage(TIME_OUT);
						}
					}
				};
				handler.postDelayed(formatTimeoutCheck, 10000);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set_sdcard, container, false);
		tvName = (TextView) view.findViewById(R.id.frag_sdcard_name);
		tvTotal = (TextView) view.findViewById(R.id.frag_sdcard_total);
		tvUse = (TextView) view.findViewById(R.id.frag_sdcard_use);
		tvStatus = (TextView) view.findViewById(R.id.frag_sdcard_status);
		btnFormat = (Button) view.findViewById(R.id.frag_sdcard_format);
		return view;
	}

	@Override
	protected void initData() {
		// mAcitivity must be set before regFilter, which registers on it, and the receiver is
		// registered before the request so the reply has a listener.
		mAcitivity = getActivity();
		btnFormat.setOnClickListener(this);
		dev = FList.getInstance().get(position);
		
		regFilter();
		DevicesManage.getInstance().getSDcardInfo(dev.getDid());
		
		if(exitDialog==null){
			exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(false);
		}
		
		exitDialog.show();
		
		// Sends TIME_OUT only if no ok reply has dismissed the dialog within 8 s.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(exitDialog.isShowing()){
					handler.sendEmptyMessage(TIME_OUT);
				}
			}
		}, 8000);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag_sdcard_format:
			// A confirmation alert guards the format; Cancel only closes the alert.
			new AlertDialog.Builder(mActivity)
					.setTitle(getString(R.string.tips_format_sdcard_confirm))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The runnable queues FORMAT_PREPARE, so the dialog is built
									// and the request is sent from the handler after the alert's
									// click handling returns.
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											handler.sendEmptyMessage(FORMAT_PREPARE);
										}
									});
								}

							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			break;
		}
	}
	
	private void regFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.welteren.gcd10000.RET_GET_SDCARD_INFO");
		intentFilter.addAction("com.welteren.gcd10000.RET_FORMAT_SDCARD");
		// From Android 13 the receiver is registered as not exported, so broadcasts from other
		// apps don't reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mAcitivity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mAcitivity.registerReceiver(receiver, intentFilter);
		}
	}

	/**
	 * Index into FList of the device shown; it is read once, in initData.
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing every callback and message stops a pending timeout check from firing after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		if (exitDialog != null)
			exitDialog.dismiss();
		if (formatDialog != null)
			formatDialog.dismiss();
		// The receiver field is set at construction and never reassigned, so this branch always
		// unregisters it.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}
}
