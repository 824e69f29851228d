/*
 * Lists the alarm push messages for one device, whose id arrives as the "did" intent extra,
 * reading them from the local database. Each full load reverses the device's rows, puts the first
 * 20 into showList (which backs the adapter) and keeps the rest in historyList, and pulling down
 * or up either prepends rows queried from the top entry's DBID or moves the next 20 from
 * historyList. An edit mode lets the user pick rows into the adapter's deleteMap and delete their
 * database rows and snapshot files, or mark everything read. Tapping a row marks it read and
 * either opens its snapshot or offers a jump to playback. After each pull request, a Handler stops
 * both list animations 1200 ms later.
 */
package com.velleno.rasa.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.database.DatabaseManager;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.PushBean;
import com.velleno.rasa.utils.MediaManager;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.widget.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.welteren.gcd10000.global.Constants;

/**
 * 报警消息界面
 */
public class PushImgActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private PushAdapter adapter;
	XListView listView;
	/**
	 * Name of the preferences file that caches the last channel number shown for each device.
	 */
	private static final String SESSION_ALARM_CHANNEL = "alarm_channel";
	/**
	 * Suffix appended to a device id to form its key in that file, so device "X" is stored under
	 * "XCH".
	 */
	private static final String SESSION_ALARM_CHANNEL_NAME = "CH";
	/**
	 * Message code that tells mHandler to end the pull-to-refresh and load-more animations.
	 */
	private static final int LV_UPDATE = 1001;
	/**
	 * Rows whose readed field is "1" are painted in this color; any other value uses COLOR_READED.
	 */
	private static final String COLOR_UNREADED = "#f37f4c";
	private static final String COLOR_READED = "#FF888888";
	private ImageView ivBack;
	private TextView tvTitle;
	private ImageView ivEdit;
	private LinearLayout layoutSelect;
	private LinearLayout layoutDelete;
	private ImageView ivSelectAll;
	private Button btnDelte;
	private Button btnReadAll;
	/**
	 * Rows bound to the adapter, in reversed database order; index 0 supplies the DBID that
	 * getDateFromNew queries from.
	 */
	private List<PushBean> showList = new ArrayList<PushBean>();
	private String curDid = "";
	private DatabaseManager dm;
	/**
	 * Rows already loaded but not yet shown, in the same order as showList; each load-more moves
	 * up to 20 of them across.
	 */
	private List<PushBean> historyList = new ArrayList<PushBean>();
	/**
	 * True while the select and delete bars are visible; getView reads it to choose the row's
	 * record icon and click behaviour.
	 */
	private boolean isEdit = false;
	/**
	 * Set when every row in showList was selected in one step; the delete handler then takes the
	 * bulk path instead of deleting key by key.
	 */
	private boolean isSelectAll = false;
	private SharedPreferences session;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_push_img);
	}

	@Override
	public void setUpView() {
		// Must be set before the adapter binds any row, because getView reads and writes the
		// cached channel labels through it.
		session = getSharedPreferences(SESSION_ALARM_CHANNEL, Context.MODE_PRIVATE);
		listView = (XListView) findViewById(R.id.push_img_lv);
		ivBack = (ImageView) findViewById(R.id.iv_left_back);
		ivEdit = (ImageView) findViewById(R.id.iv_right_back);
		ivBack.setBackgroundResource(R.drawable.top_back_left_selector);
		ivEdit.setBackgroundResource(R.drawable.images_edit);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		layoutSelect = ( LinearLayout) findViewById(R.id.push_iv_select_all_layout);
		layoutDelete = ( LinearLayout) findViewById(R.id.push_iv_delete_layout);
		ivSelectAll = (ImageView) findViewById(R.id.push_iv_select_all);
		btnDelte = (Button) findViewById(R.id.push_delete_btn);
		btnReadAll = (Button) findViewById(R.id.push_read_btn);

		tvTitle.setText(getString(R.string.main_message));
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		// Load-more runs only on an explicit pull-up, never automatically on reaching the end of
		// the list.
		listView.setAutoLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new PushAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void setUpListeners() {
		ivBack.setOnClickListener(this);
		ivEdit.setOnClickListener(this);
		layoutSelect.setOnClickListener(this);
		btnDelte.setOnClickListener(this);
		btnReadAll.setOnClickListener(this);

		dm = new DatabaseManager(this);
		curDid = getIntent().getStringExtra("did");
		// The second argument 0 is the same one every full reload passes, so the screen always
		// starts from the device's whole stored set.
		historyList = dm.getPushDataByDid(curDid, 0);
		Collections.reverse(historyList);
		// Example: 45 rows give showList 20 and historyList 25; two load-mores then bring showList
		// to 40 and 45 and empty historyList. Exactly 20 rows take the else branch and are all
		// shown at once.
		if (historyList.size() > 20) {
			for (int i = 0; i < 20; i++) {
				showList.add(historyList.get(i));
			}
			for (int i = 0; i < 20; i++) {
				// Removing index 0 twenty times drops exactly the rows just copied, so historyList
				// then starts with the next unshown row.
				historyList.remove(0);
			}
		} else {
			showList.addAll(historyList);
			historyList.clear();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_back:
			finish();
			break;
		case R.id.iv_right_back:
			// Leaving edit mode discards any selection, so a later delete cannot act on rows
			// picked in an earlier session.
			if (isEdit) {
				isEdit = false;
				ivEdit.setBackgroundResource(R.drawable.images_edit);
				layoutSelect.setVisibility(View.GONE);
				layoutDelete.setVisibility(View.GONE);
				adapter.deleteMap.clear();
				ivSelectAll.setSelected(false);
				isSelectAll = false;
			} else {
				isEdit = true;
				ivEdit.setBackgroundResource(R.drawable.image_cancel);
				layoutSelect.setVisibility( View.VISIBLE);
				layoutDelete.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.push_delete_btn:
			// With nothing selected, the button does nothing and no confirm dialog appears.
			if (adapter.deleteMap.size() == 0) {
				return;
			}
			new AlertDialog.Builder(this)
					.setMessage(getText(R.string.confirm_delete))
					.setTitle(getText(R.string.tips_warning))
					.setPositiveButton(getText(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int position) {
									// Only showList rows are touched here; rows still waiting in
									// historyList keep their snapshot files on this path.
									if (isSelectAll) {
										for (PushBean pb : showList) {
											dm.removePushData(curDid);
											// The snapshot path is root + "/rasa/alarm/" + did +
											// "/" + url + DBID + ".jpg", the same formula getView
											// and the image pager use; all of them must change
											// together.
											String fileName = MediaManager.getRootPath(PushImgActivity.this)
													+ "/rasa/alarm/"+pb.did+"/"+pb.url + pb.DBID + ".jpg";
											File file = new File(fileName);
											if (file.exists() && file.isFile()) {
												file.delete();
											}
										}
										showList.clear();
									} else {
										// Database rows and files are removed first while showList
										// is left intact, so every key can still be matched to its
										// bean.
										for (String key : adapter.deleteMap.keySet()) {
											dm.removePushData(curDid, key, key);
											for (PushBean pb : showList) {
												if (pb.DBID.equals(key)) {
													String fileName = MediaManager.getRootPath(PushImgActivity.this)
															+ "/rasa/alarm/"+pb.did+"/"+pb.url + pb.DBID + ".jpg";
													File file = new File(
															fileName);
													if (file.exists() && file.isFile()) {
														file.delete();
													}
													break;
												}
											}
										}
										for (String key : adapter.deleteMap.keySet()) {
											for (PushBean pb : showList) {
												if (pb.DBID.equals(key)) {
													// The break right after remove ends iteration before
													// the for-each iterator advances again, which would
													// otherwise throw ConcurrentModificationException.
													showList.remove(pb);
													break;
												}
											}
										}
									}
									// Broadcasts the number of rows still shown, as a decimal
									// string, so other screens can refresh their alarm counters.
									Intent msgIntent = new Intent();
									msgIntent.setAction("UPDATE_ALARM_MSG_BY_ALARM");
									msgIntent.putExtra("msg", showList.size() + "");
									MyApplication.app.sendBroadcast(msgIntent);
									isEdit = false;
									ivEdit.setBackgroundResource(R.drawable.images_edit);
									layoutSelect.setVisibility(View.GONE);
									layoutDelete.setVisibility( View.GONE);
									adapter.deleteMap.clear();
									ivSelectAll.setSelected(false);
									isSelectAll = false;
									adapter.notifyDataSetChanged();
									dialog.dismiss();
									// If the deletion emptied the visible page, the next stored
									// rows are pulled in at once so the list does not stay blank
									// while history remains.
									if (showList.size() == 0) {
										historyList.clear();
										historyList = dm.getPushDataByDid(curDid, 0);
										Collections.reverse(historyList);
										if (historyList.size() > 20) {
											for (int i = 0; i < 20; i++) {
												showList.add(historyList.get(i));
											}
											for (int i = 0; i < 20; i++) {
												historyList.remove(0);
											}
										} else {
											showList.addAll(historyList);
											historyList.clear();
										}
										adapter.notifyDataSetChanged();
									}
								}
							})
					.setNegativeButton(getText(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
			break;
		case R.id.push_iv_select_all_layout:
			if (!isSelectAll) {
				isSelectAll = true;
				ivSelectAll.setSelected(true);
				for (PushBean push : showList) {
					adapter.deleteMap.put(push.DBID, true);
				}
			} else {
				isSelectAll = false;
				ivSelectAll.setSelected(false);
				adapter.deleteMap.clear();
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.push_read_btn:
			// A single bulk update marks the whole device as read, so the loop stops at the first
			// unread row and does nothing when every row is already read.
			for (PushBean pb : showList) {
				if (!pb.readed.equalsIgnoreCase("0")) {
					dm.updateAllPushDataReaded("0", pb.did);
					break;
				}
			}
			isEdit = false;
			ivEdit.setBackgroundResource(R.drawable.images_edit);
			layoutSelect.setVisibility(layoutSelect.GONE);
			layoutDelete.setVisibility(layoutDelete.GONE);
			adapter.deleteMap.clear();
			ivSelectAll.setSelected(false);
			isSelectAll = false;
			// The in-memory beans still hold their old readed values, so both lists are rebuilt
			// from the database to repaint the colors.
			historyList.clear();
			showList.clear();
			historyList = dm.getPushDataByDid(curDid, 0);
			Collections.reverse(historyList);
			if (historyList.size() > 20) {
				for (int i = 0; i < 20; i++) {
					showList.add(historyList.get(i));
				}
				for (int i = 0; i < 20; i++) {
					historyList.remove(0);
				}
			} else {
				showList.addAll(historyList);
				historyList.clear();
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onRefresh() {
		// With an empty list there is no top DBID for getDateFromNew, so the first page is
		// reloaded instead.
		if (showList.size() > 0) {
			getDateFromNew();
		} else {
			historyList.clear();
			historyList = dm.getPushDataByDid(curDid, 0);
			Collections.reverse(historyList);
			if (historyList.size() > 20) {
				for (int i = 0; i < 20; i++) {
					showList.add(historyList.get(i));
				}
				for (int i = 0; i < 20; i++) {
					historyList.remove(0);
				}
			} else {
				showList.addAll(historyList);
				historyList.clear();
			}
			adapter.notifyDataSetChanged();
		}
		// The 1200 ms delay keeps the refresh indicator visible briefly even when the query
		// returns at once.
		mHandler.sendEmptyMessageDelayed(LV_UPDATE, 1200);
	}

	@Override
	public void onLoadMore() {
		getDateFromHistory();
		// When historyList is already empty the adapter is still notified and the animation ends
		// after the same delay.
		mHandler.sendEmptyMessageDelayed(LV_UPDATE, 1200);
	}

	/**
	 * Runs on the thread that created the activity, so stopRefresh and stopLoadMore touch the list
	 * from the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LV_UPDATE:
				listView.stopRefresh();
				listView.stopLoadMore();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 刷新获取更新数据
	 */
	private void getDateFromNew() {
		// The new rows are collected in a separate list and showList is then rebuilt in place, so
		// the adapter keeps the same list object.
		List<PushBean> newList = new ArrayList<PushBean>();
		// Precondition: showList is non-empty (onRefresh checks this) and DBID is a decimal
		// number. Otherwise parseLong throws. Rows returned are reversed like the rest of the
		// list, then prepended.
		newList.addAll(dm.getPushDataByDid(curDid, Long.parseLong(showList.get(0).DBID)));
		Collections.reverse(newList);
		newList.addAll(showList);
		showList.clear();
		showList.addAll(newList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 拉取获取历史数据
	 */
	private void getDateFromHistory() {
		// Moves the next page of up to 20 from historyList to the end of showList, the same split
		// the full reloads use.
		if (historyList.size() > 20) {
			for (int i = 0; i < 20; i++) {
				showList.add(historyList.get(i));
			}
			for (int i = 0; i < 20; i++) {
				historyList.remove(0);
			}
		} else {
			showList.addAll(historyList);
			historyList.clear();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 消息列表Adapter
	 */
	class PushAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Selected rows, keyed by DBID; a key counts as selected only while its value is true, and
		 * removal is how a row is deselected.
		 */
		private Map<String, Boolean> deleteMap = new HashMap<String, Boolean>();
		private Context context;

		public PushAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return showList.size();
		}

		@Override
		public Object getItem(int position) {
			return showList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 获取当前View
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Device info can be null when the id is not in the device list; the channel label and
			// the playback jump both need it.
			final PushBean bean = showList.get(position);
			final DeviceInfo info = FList.getInstance().getDeviceInfoById(bean.did);
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_lv_push_img, null, false);
				viewHolder.tvShow = (TextView) convertView.findViewById(R.id.push_tv_show);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.push_tv_time);
				viewHolder.ivSnap = (ImageView) convertView.findViewById(R.id.push_iv);
				viewHolder.ivRecord = (ImageView) convertView.findViewById(R.id.push_iv_record);
				viewHolder.pushLayout = (LinearLayout) convertView.findViewById(R.id.push_layout);
				viewHolder.tvLayout = (LinearLayout) convertView.findViewById(R.id.push_img_tv_layout);
				viewHolder.ivLayout = (LinearLayout) convertView.findViewById(R.id.push_iv_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String channel = "";
			if (info != null) {
				// The cached label is used first, so offline devices still show the last channel
				// recorded for them.
				String sessionChannel = session.getString(info.getDid()+ SESSION_ALARM_CHANNEL_NAME, "");
				if (sessionChannel.length() > 0) {
					channel = "[" + getString(R.string.channel_CH) + sessionChannel + "]";
				}
			}
			if (info != null) {
				if (info.getStatus() == Constants.DeviceState.ONLINE) {
					if (info.getChannelSize() > 1) {
						if(bean.channel != null && bean.channel.length()>0) {
							// bean.channel must be a decimal integer; it is zero-based while the
							// label is one-based, so "2" is shown as CH3 and "3" is cached for the
							// device.
							int selectdChannel = Integer.parseInt(bean.channel);
							String ch = selectdChannel + 1 + "";
							channel = "[" + getString(R.string.channel_CH) + ch+ "]";
							session.edit().putString(info.getDid()+ SESSION_ALARM_CHANNEL_NAME,ch).apply();
						}
					} else if (info.getChannelSize() == 1) {
						// A single-channel device is always labelled CH1, whatever channel the
						// message carries.
						channel = "[" + getString(R.string.channel_CH) + 1 + "]";
						session.edit().putString(info.getDid() + SESSION_ALARM_CHANNEL_NAME, 1 + "").apply();
					}
				}
			}
			viewHolder.ivLayout.setVisibility(View.VISIBLE);
			// Rows with a snapshot url, or from "NGLAIP" devices, show only the event text; others
			// build their text from the show field and hide the image area.
			if (bean.url.length() > 0) {
				viewHolder.tvShow.setText(channel+bean.event);
			} else if (bean.did.startsWith("NGLAIP")) {
				viewHolder.tvShow.setText(channel+bean.event);
			} else {
				if ((bean.show).contains("&")) {
					// Only the part after the first "&" is kept, so "a&b" with event "E" shows
					// "bE".
					String msg = bean.show.split("&")[1];
					viewHolder.tvShow.setText(channel+msg+bean.event);
				} else {
					viewHolder.tvShow.setText(channel+bean.show);
				}
				viewHolder.ivLayout.setVisibility(View.GONE);
			}
			viewHolder.tvTime.setText(bean.time);
			// The read state is stored as a string flag, and marking a row read writes "0" to both
			// the bean and the database.
			if ((bean.readed).equalsIgnoreCase("1")) {
				viewHolder.tvShow.setTextColor(Color.parseColor(COLOR_UNREADED));
				viewHolder.tvTime.setTextColor(Color.parseColor(COLOR_UNREADED));
			} else {
				viewHolder.tvShow.setTextColor(Color.parseColor(COLOR_READED));
				viewHolder.tvTime.setTextColor(Color.parseColor(COLOR_READED));
			}
			viewHolder.ivSnap.setVisibility(View.VISIBLE);
			// The same path formula as in the delete handler is wrapped as a file URI for the
			// image loader.
			if (bean.url.length() > 0) {
				String fileName = MediaManager.getRootPath(PushImgActivity.this)
						+ "/rasa/alarm/"+bean.did+"/"+bean.url + bean.DBID + ".jpg";
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(fileName), viewHolder.ivSnap);
			} else if (bean.did.startsWith("NGLAIP")) {
				viewHolder.ivSnap.setImageResource(R.drawable.pictures_no);
			} else {
				viewHolder.ivSnap.setVisibility(View.GONE);
			}
			// Selection state is drawn from deleteMap on each bind, so recycled views show the
			// right checkmark when scrolled.
			if (isEdit) {
				viewHolder.ivRecord.setBackgroundResource(R.drawable.sub_selector);
				if (deleteMap.get(bean.DBID) != null&& deleteMap.get(bean.DBID)) {
					viewHolder.ivRecord.setSelected(true);
				} else {
					viewHolder.ivRecord.setSelected(false);
				}
			} else {
				viewHolder.ivRecord.setBackgroundResource(R.drawable.live_recording);
			}
			// Listeners are replaced on every bind, so the captured bean and holder always match
			// the row currently shown in this view.
			viewHolder.ivRecord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isEdit) {
						if (deleteMap.get(bean.DBID) != null&& deleteMap.get(bean.DBID)) {
							// Deselecting any single row clears the all-selected flag, so the
							// delete handler falls back to deleting only the keys left in
							// deleteMap.
							if (isSelectAll)
								isSelectAll = false;
							viewHolder.ivRecord.setSelected(false);
							deleteMap.remove(bean.DBID);
						} else {
							viewHolder.ivRecord.setSelected(true);
							deleteMap.put(bean.DBID, true);
						}
					} else {
						if (info != null && info.getStatus() == Constants.DeviceState.ONLINE) {
							String time = bean.time;
							String msg = bean.show;
							if ((bean.show).contains("&")) {
								msg = bean.show.split("&")[1];
							}
							msg += time;
							String message = getString(R.string.will_Play) + msg + getString(R.string.will_Play_continue);
							new AlertDialog.Builder(PushImgActivity.this)
							.setTitle(getString(R.string.push_alarm_jump)).setMessage(message)
									.setPositiveButton(getText(R.string.ok),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,int which) {
													Intent intent = new Intent(PushImgActivity.this,LiveOrBackActivity.class);
													intent.putExtra("did", bean.did);
													// Single-channel devices are always opened on
													// channel "0"; others use the channel recorded with
													// the alarm, and the alarm time is passed as the
													// playback point.
													if (info.getChannelSize() == 1) {
														intent.putExtra("channel", "0");
													} else {
														intent.putExtra("channel", bean.channel);
													}
													intent.putExtra("isPlayBack",true);
													intent.putExtra("playback_data",bean.time);
													PushImgActivity.this.startActivity(intent);
													dialog.dismiss();
												}
											})
									.setNegativeButton(getText(R.string.cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int which) {
													dialog.dismiss();
												}
											}).create().show();
						} else {
							ToastUtil.showToast(PushImgActivity.this,getString(R.string.device_offline));
						}
					}
				}
			});
			// Tapping the snapshot marks the row read before opening it, even when no image exists
			// and only a toast is shown.
			viewHolder.ivSnap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!bean.readed.equalsIgnoreCase("0")) {
						bean.readed = "0";
						dm.updatePushDataReaded("0", bean.DBID);
						viewHolder.tvShow.setTextColor(Color.parseColor(COLOR_READED));
						viewHolder.tvTime.setTextColor(Color.parseColor(COLOR_READED));
					}
					if (bean.url.length() > 0) {
						Intent imgIntent = new Intent(context, ImagePagerActivity.class);
						ArrayList<String> images = new ArrayList<String>();
						// The image pager gets a one-item list holding this alarm's snapshot path.
						String path = MediaManager.getRootPath(PushImgActivity.this)+ "/rasa/alarm/"+ bean.did+"/"+ bean.url + bean.DBID + ".jpg";
						images.add(path);
						imgIntent.putExtra("image_urls", images);
						imgIntent.putExtra("alarm", "true");
						startActivity(imgIntent);
					} else {
						ToastUtil.showToast(PushImgActivity.this,getString(R.string.no_data));
					}
				}
			});
			// Tapping the text area marks the row read and offers the same playback jump as the
			// record icon outside edit mode.
			viewHolder.tvLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!(bean.readed).equalsIgnoreCase("0")) {
						bean.readed = "0";
						dm.updatePushDataReaded("0", bean.DBID);
						viewHolder.tvShow.setTextColor(Color.parseColor(COLOR_READED));
						viewHolder.tvTime.setTextColor(Color.parseColor(COLOR_READED));
					}
					if (info != null && info.getStatus() == Constants.DeviceState.ONLINE) {
						String time = bean.time;
						String msg = bean.show;
						if ((bean.show).contains("&")) {
							msg = bean.show.split("&")[1];
						}
						msg += time;
						String message = getString(R.string.will_Play) + msg + getString(R.string.will_Play_continue);
						new AlertDialog.Builder(PushImgActivity.this).setTitle(getString(R.string.push_alarm_jump)).setMessage(message)
								.setPositiveButton(getText(R.string.ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which) {
												Intent intent = new Intent(PushImgActivity.this,LiveOrBackActivity.class);
												intent.putExtra("did", bean.did);
												if (info.getChannelSize() == 1) {
													intent.putExtra("channel", "0");
												} else {
													intent.putExtra("channel", bean.channel);
												}
												intent.putExtra("isPlayBack",true);
												intent.putExtra("playback_data",bean.time);
												PushImgActivity.this.startActivity(intent);
												dialog.dismiss();
											}
										})
								.setNegativeButton(getText(R.string.cancel),new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,int which) {
														dialog.dismiss();
													}
												}).create().show();
					} else {
						ToastUtil.showToast(PushImgActivity.this, getString(R.string.device_offline));
					}
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's child views in the convertView tag so recycled rows skip findViewById.
		 */
		class ViewHolder {
			public TextView tvShow;
			public TextView tvTime;
			public ImageView ivSnap;
			public ImageView ivRecord;
			public LinearLayout pushLayout;
			public LinearLayout tvLayout;
			public LinearLayout ivLayout;
		}
	}

	/**
	 * Returns null for a null array; otherwise it decodes the whole array, passing opts only when
	 * given.
	 */
	public static Bitmap byte2Bitmap(byte[] bitmapByte,BitmapFactory.Options opts) {
		if (null != bitmapByte) {
			if (null == opts) {
				return BitmapFactory.decodeByteArray(bitmapByte, 0,bitmapByte.length);
			} else {
				return BitmapFactory.decodeByteArray(bitmapByte, 0,bitmapByte.length, opts);
			}
		}
		return null;
	}
}
