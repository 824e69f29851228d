/*
 * Lists snapshot images stored on a remote device for a chosen time range, and lets the user
 * preview or download one. Each search sends a PUT with the time range and then a GET for one
 * page, both through DevicesManage.cmd902. Replies arrive as broadcasts to receiver, which parses
 * the page, converts its times, appends new entries to remoteImageLists and refreshes
 * RemoteImageAdapter. The one-day, half-day and custom searches reset the shared fields
 * mStartTime, mEndTime and curPage before calling searchRemoteImageLists. A loading dialog stays
 * up until a page reply arrives or the handler's timeout message fires.
 */
package com.velleno.rasa.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.RemoteImageBean;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.TimeUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;
import com.velleno.rasa.view.CustomDialog;
import com.velleno.rasa.view.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click listener for the back and search buttons, and its own XListView
 * listener for pull-to-refresh and load-more.
 */
public class RemoteImageActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private XListView listView;
    /**
     * Handler message id; handling it stops the list's refresh and load-more animations after a
     * pull gesture.
     */
    private static final int LV_UPDATE = 1001;
    private RemoteImageAdapter remoteImageAdapter;
    private List<RemoteImageBean> remoteImageLists;
    private Dialog exitDialog;
    /**
     * Page number for the next GET; it starts at 1 and searchRemoteImageLists advances it after
     * each request.
     */
    private int curPage = 1;
    /**
     * Substring that marks a reply as belonging to the snapshot file list; receiver ignores
     * replies without it.
     */
    private static final String GET_SNAPSHOT_FILELIST_XML = "SnapshotFileList";
    private static final String PUT_SNAPSHOT_FILELIST = "PUT /SnapshotFileList/Attribute";
    /**
     * %d takes curPage; for example, page 3 gives "GET /SnapshotFileList/Pages/3?Pathtype=1
     * HTTP/1.1".
     */
    private static final String GET_SNAPSHOT_FILELIST = "GET /SnapshotFileList/Pages/%d?Pathtype=1 HTTP/1.1";
    /**
     * Handler message id for the search timeout; it is removed once a page reply dismisses the
     * loading dialog.
     */
    private static final int SEARCH_IMAGWE_FINISHED = 140;
    private TextView mTitle;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    /**
     * Request code that onActivityResult matches to read the range picked in
     * RemoteImageCustomSearchActivity.
     */
    private static final int REQUEST_CODE_SEARCH_CUSTOM = 150;
    private DeviceInfo curDeviceInfo;
    private Calendar calendar;
    private int searchYear = 0;
    private int searchMonth = 0;
    private int searchDay = 0;
    private int searchHour = 0;
    private int searchMinute = 0;
    private TextView tvSearchStartTime;
    private TextView tvSearchEndTime;
    /**
     * Range sent to the device in "yyyyMMdd HHmmss" form; the two TextViews show the same range
     * with dashes and colons.
     */
    private String mStartTime;
    private String mEndTime;
    private PopupWindow window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the translucent status flag and the coloured bar are in
        // place before any layout is set.
        setTitleColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_image);
        // initViews must run first, because initDatas sets listeners and text on the views it
        // finds.
        initViews();
        initDatas();
    }

    /**
     * These BaseActivity hooks are left empty; onCreate does the setup itself through
     * setContentView(int), initViews and initDatas.
     */
    @Override
    public void setContentView(Bundle savedInstanceState) {
    }


    @Override
    public void setUpView() {

    }

    @Override
    public void setUpListeners() {

    }

    private void initViews() {
        mLeftBtn = findViewById(R.id.iv_left_back);
        mRightBtn = findViewById(R.id.iv_right_back);
        mTitle = findViewById(R.id.tv_top_title);
        listView = (XListView) findViewById(R.id.lv_remote_image);
        tvSearchStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvSearchEndTime = (TextView) findViewById(R.id.tv_end_time);
    }

    private void initDatas() {
        //返回键
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        //初始化标题
        mTitle.setText(getString(R.string.remoteImage));
        // Both pull gestures are on, and they reach onRefresh and onLoadMore through the listener
        // set below.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);

        //adapter初始化
        remoteImageLists = new ArrayList<>();
        remoteImageAdapter = new RemoteImageAdapter(this);
        listView.setAdapter(remoteImageAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked list position is one ahead of the data index, so position 1 maps to
                // the first entry of remoteImageLists.
                final RemoteImageBean remoteImageBean = remoteImageLists.get(position - 1);
                showSetDialog(remoteImageBean);
            }
        });

        // The receiver is registered before the first search is sent, so the device's reply
        // broadcast can be received.
        regFilter();

        Intent intent = getIntent();
        if (intent != null) {
            String did = intent.getStringExtra("did");
            // The device is looked up by the "did" extra; every later cmd902 call and the
            // receiver's deviceId check use its did.
            curDeviceInfo = FList.getInstance().getDeviceInfoById(did);
            // Sets today's full-day range, so the first search lists today's snapshots.
            initCurrentTime();
            searchRemoteImageLists();
        }
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }

        // Shows the loading dialog and queues the timeout message; if no page reply dismisses the
        // dialog within 15 seconds, the handler shows a timeout toast.
        exitDialog.show();
        handler.sendEmptyMessageDelayed(SEARCH_IMAGWE_FINISHED, 15000);
    }

    @Override
    public void onClick(View v) {
        //防止双击
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.iv_right_back:
                showChooseArea();
                break;
        }
    }

    public final void setTitleColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Adds a view at the top of the decor view, one status bar high, coloured with
            // toolbar_view_landscape_bg. It fills the area the translucent flag leaves behind the
            // status bar.
            ViewGroup mContentView = (ViewGroup) getWindow().getDecorView();
            View statusBarView = new View(getWindow().getContext());
            int statusBarHeight = getStatusBarHeight(getWindow().getContext());
            FrameLayout.LayoutParams frameLayoutParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            frameLayoutParams.gravity = Gravity.TOP;
            statusBarView.setLayoutParams(frameLayoutParams);
            statusBarView.setBackgroundColor(ContextCompat.getColor(this,
                    R.color.toolbar_view_landscape_bg));
            mContentView.addView(statusBarView);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh restarts at page 1 but does not clear the list; entries already present are
        // skipped by the contains check in receiver.
        curPage = 1;
        searchRemoteImageLists();
        // The animation is stopped after a fixed 1200 ms, whether or not the device has replied by
        // then.
        handler.sendEmptyMessageDelayed(LV_UPDATE, 1200);
    }

    @Override
    public void onLoadMore() {
        // Requests whatever page curPage holds now, which the previous search already advanced.
        searchRemoteImageLists();
        handler.sendEmptyMessageDelayed(LV_UPDATE, 1200);
    }

    /**
     * Binds each entry of the outer remoteImageLists to one row that shows only its snapshot time.
     */
    public class RemoteImageAdapter extends BaseAdapter {
        private LayoutInflater mInfalter;

        public RemoteImageAdapter(Context mContext) {
            mInfalter = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Returns 0 before remoteImageLists exists, so the list can be drawn safely while
            // initDatas is still running.
            return remoteImageLists == null ? 0 : remoteImageLists.size();
        }

        @Override
        public Object getItem(int position) {
            return remoteImageLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                // On first use the row is inflated and its TextView is cached in a ViewHolder tag;
                // recycled rows reuse that holder and skip the findViewById call.
                convertView = mInfalter.inflate(R.layout.item_remote_image, null);
                holder = new ViewHolder();
                holder.imageTime = (TextView) convertView.findViewById(R.id.tv_imageTime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // snapshotTime is the display string that receiver rewrote from mSnapshotTime, not the
            // raw device value.
            holder.imageTime.setText(remoteImageLists.get(position).snapshotTime);
            return convertView;
        }

        private class ViewHolder {
            TextView imageTime;
        }
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that builds the activity, so
     * the list and dialog updates run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LV_UPDATE:
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    // Records when the refresh finished, as the header's last-refresh text.
                    listView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(new Date()));
                    break;

                case SEARCH_IMAGWE_FINISHED:
                    // The toast appears only if the dialog is still up; a page reply that arrived
                    // first has already dismissed it and removed this message.
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(RemoteImageActivity.this, getString(R.string.request_timeout));
                        exitDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Shows the snapshot time as the dialog title and offers cancel, preview or download. Preview
     * and download both pass the bean and the current did to their activity.
     */
    private void showSetDialog(final RemoteImageBean remoteImageBean) {
        final CustomDialog dialog = new CustomDialog(RemoteImageActivity.this,
                R.style.CommonDialogStyle, R.layout.dialog_choose_remote_image);
        // Touching outside the dialog does not close it, but the back key does, because
        // setCancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();

        TextView dialog_title = dialog.findViewById(R.id.dialog_title);
        dialog_title.setText(remoteImageBean.snapshotTime);

        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.tv_liveview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(RemoteImageActivity.this, RemoteImagePreviewActivity.class);
                intent.putExtra("remoteImageBean", remoteImageBean);
                intent.putExtra("did", curDeviceInfo.getDid());
                startActivity(intent);
            }
        });

        dialog.findViewById(R.id.tv_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(RemoteImageActivity.this, RemoteImageDownloadActivity.class);
                intent.putExtra("remoteImageBean", remoteImageBean);
                intent.putExtra("did", curDeviceInfo.getDid());
                startActivity(intent);
            }
        });

    }

    private void regFilter() {
        //监听http返回数据
        IntentFilter itFilter = new IntentFilter();
        // One action carries device HTTP replies and the other a request to close this screen, and
        // receiver handles each of them.
        itFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        itFilter.addAction("GET_IMAGE_FRAGMENT");
        registerReceiver(receiver, itFilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":

                    // Broadcasts for other devices are ignored, so replies from several devices
                    // cannot mix into this list.
                    if (!intent.getStringExtra("deviceId").equals(curDeviceInfo.getDid()))
                        return;

                    final String http = intent.getStringExtra("http");
                    // The raw reply is reduced to its XML body, and XmlUtils then extracts the
                    // info string that decides how the reply is handled.
                    final String content = HttpUtils.getResponseXML(http);
                    final String xmlInfo = XmlUtils.getMyHttpXmlInfo(content);
                    if (xmlInfo == null) return;

                    Log.e("RemoteImageActivity", "  xmlInfo=" + xmlInfo + " " + http);

                    // Only snapshot file list replies pass here; the reply to the attribute PUT
                    // ("/SnapshotFileList/Attribute") is skipped, and only the page reply to the
                    // GET is parsed.
                    if (xmlInfo.contains(GET_SNAPSHOT_FILELIST_XML)) {
                        if (!xmlInfo.equals("/SnapshotFileList/Attribute")) {
                            // Only a reply with status 200 is parsed, so an error status leaves
                            // the list and the loading dialog as they are.
                            if (200 == HttpUtils.getResponseCode(http)) {
                                List<RemoteImageBean> list = XmlUtils.parseRemoteImage(content);
                                // The first good page reply ends the wait: the dialog closes and
                                // the pending timeout message is removed, so no timeout toast
                                // follows.
                                if (exitDialog.isShowing()) {
                                    exitDialog.dismiss();
                                    handler.removeMessages(SEARCH_IMAGWE_FINISHED);
                                }
                                if (list != null && !list.isEmpty()) {

                                    // A reply whose only entry has this exact file name is treated
                                    // as an empty result: the no-files toast is shown and the list
                                    // is left unchanged.
                                    if (list.size() == 1 && list.get(0).fileName.equals("T_19700101000000.jpg")) {
                                        ToastUtil.showToast(RemoteImageActivity.this, getString(R.string.fileDesc_NoFiles));
                                        return;
                                    }

                                    for (RemoteImageBean remoteImageBean : list) {
                                        //时间转换
                                        remoteImageBean.mSnapshotTime = TimeUtils.formatP6SToMills(remoteImageBean.snapshotTime);
                                        remoteImageBean.snapshotTime = TimeUtils.long2String(remoteImageBean.mSnapshotTime);
                                        // Skips entries already in the list, so refreshes and
                                        // repeated pages do not add the same row twice.
                                        if (!remoteImageLists.contains(remoteImageBean)) {
                                            remoteImageLists.add(remoteImageBean);
                                        }
                                    }
                                    remoteImageAdapter.notifyDataSetChanged();

                                } else {
                                    // An empty or unparsable page shows the no-files toast, and
                                    // rows already in the list stay.
                                    ToastUtil.showToast(RemoteImageActivity.this, getString(R.string.fileDesc_NoFiles));
                                }
                            }
                        }
                    }
                    break;
                case "GET_IMAGE_FRAGMENT":
                    // Closes this screen and sends GET_FILE_FRAGMENT through the application
                    // context, so the broadcast goes out even though this activity is finishing.
                    finish();
                    Intent newIntent = new Intent();
                    newIntent.setAction("GET_FILE_FRAGMENT");
                    MyApplication.app.sendBroadcast(newIntent);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so the handler cannot touch the dialog after the activity is
        // gone.
        handler.removeMessages(SEARCH_IMAGWE_FINISHED);
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        // Pairs with regFilter in initDatas, which registers the same receiver once.
        if (receiver != null) unregisterReceiver(receiver);
    }

    /**
     * Each call sends the search attribute first and then asks for page curPage, so the page
     * request uses the new time range. Every call moves on one page. A new search or a refresh
     * resets curPage to 1 first.
     */
    private void searchRemoteImageLists() {
        // The blank line ("\r\n\r\n") separates the request line from the XML body. The PUT is
        // sent before the GET, so the device holds the new range when the page is requested.
        String putXml = PUT_SNAPSHOT_FILELIST + "\r\n\r\n" + getPutRemoteImageXML(mStartTime, mEndTime);
        DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), putXml, "");
        String getXml = String.format(GET_SNAPSHOT_FILELIST, curPage);
        DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), getXml, "");
        // After the first search, curPage is 2, so the next load-more fetches page 2.
        curPage++;
    }

    /**
     * Builds the attribute body with the given begin and end times. The offset, sum count and page
     * size are fixed values, with 15 entries asked for per page.
     */
    private final static String getPutRemoteImageXML(String startTime, String endTime) {

        StringBuilder RemoteImageXml = new StringBuilder(350);
        RemoteImageXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
        RemoteImageXml.append("<SnapshotFileListAttribute Version=\"1.0\">\n");
        RemoteImageXml.append("<begin_time>").append(startTime).append("</begin_time>\n");
        RemoteImageXml.append("<end_time>").append(endTime).append("</end_time>\n");
        RemoteImageXml.append("<timezone_min_between_utc>").append(480).append("</timezone_min_between_utc>\n");
        RemoteImageXml.append("<SnapshotFileSumCount>").append(0).append("</SnapshotFileSumCount>\n");
        RemoteImageXml.append("<SnapshotFileCountPerPage>").append(15).append("</SnapshotFileCountPerPage>\n");
        RemoteImageXml.append("</SnapshotFileListAttribute>\n");
        return RemoteImageXml.toString();
    }

    private void initCurrentTime() {
        // The Calendar is created once and kept, and the half-day search reuses it.
        if (calendar == null) calendar = Calendar.getInstance();//取得当前时间的年、月、日、小时、分、秒
        calendar.setTimeInMillis(System.currentTimeMillis());
        searchYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the month number used in the strings.
        searchMonth = calendar.get(Calendar.MONTH) + 1;
        searchDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The range covers the whole current day, from "000000" to "235959" on today's date.
        mStartTime = String.format("%04d%02d%02d %02d%02d%02d", searchYear, searchMonth, searchDay, 0, 0, 0);
        mEndTime = String.format("%04d%02d%02d %02d%02d%02d", searchYear, searchMonth, searchDay, 23, 59, 59);
        String startTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", searchYear, searchMonth, searchDay, 0, 0, 0);
        tvSearchStartTime.setText(startTime);
        String endTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", searchYear, searchMonth, searchDay, 23, 59, 59);
        tvSearchEndTime.setText(endTime);
    }

    private void showChooseArea() {
        // The popup is built once and reused. Later taps only show it again and dim the window.
        if (window == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View chooseAreaView = inflater.inflate(R.layout.popwindow_search_remote_image, null);
            initPopView(chooseAreaView);
            window = new PopupWindow(chooseAreaView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setAnimationStyle(R.style.choose_area_anim_style);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            // Each setSoftInputMode call replaces the mode set before it, so ADJUST_RESIZE is the
            // mode that applies.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0xffffffff);
            window.setBackgroundDrawable(dw);
            window.showAtLocation(mRightBtn, Gravity.BOTTOM, 0, 0);

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Dims the activity to half opacity while the popup is open.
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);

            // This listener is set only when the popup is created, and it stays attached, so every
            // later dismissal also restores full opacity.
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });
        } else {
            // The popup already exists, so it is only shown again and the window dimmed; the
            // dismiss listener from creation restores opacity.
            window.showAtLocation(mRightBtn, Gravity.BOTTOM, 0, 0);

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
        }
    }

    private void initPopView(View chooseAreaView) {
        // Searches the current day: clears the shown rows, resets the range to today, restarts at
        // page 1 and waits up to 10 seconds.
        chooseAreaView.findViewById(R.id.tv_search_one_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                // The list is cleared and redrawn before the new search, so rows from the old
                // range are gone while the new pages load.
                remoteImageLists.clear();
                remoteImageAdapter.notifyDataSetChanged();
                initCurrentTime();
                curPage = 1;
                searchRemoteImageLists();
                exitDialog.show();
                handler.sendEmptyMessageDelayed(SEARCH_IMAGWE_FINISHED, 10000);
            }
        });

        // Searches from twelve hours before now up to the current minute, within today only.
        chooseAreaView.findViewById(R.id.tv_search_half_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                remoteImageLists.clear();
                remoteImageAdapter.notifyDataSetChanged();
                // calendar is reset to the current time here before these fields are read.
                calendar.setTimeInMillis(System.currentTimeMillis());
                searchYear = calendar.get(Calendar.YEAR);
                searchMonth = calendar.get(Calendar.MONTH) + 1;
                searchDay = calendar.get(Calendar.DAY_OF_MONTH);
                searchHour = calendar.get(Calendar.HOUR_OF_DAY);
                searchMinute = calendar.get(Calendar.MINUTE);
                // For example, at 15:20 h is 3, giving 03:20:00 to 15:20:59. At 09:30 h is -3, so
                // the start is clamped to 00:00:00 and the range is 00:00:00 to 09:30:59.
                int h = searchHour - 12;
                int min = searchMinute;

                if (h < 0) {
                    h = 0;
                    min = 0;
                }
                mStartTime = String.format("%04d%02d%02d %02d%02d%02d", searchYear, searchMonth, searchDay, h, min, 0);
                // The end time uses second 59, so snapshots taken during the current minute are
                // included.
                mEndTime = String.format("%04d%02d%02d %02d%02d%02d", searchYear, searchMonth, searchDay, searchHour, searchMinute, 59);
                String startTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", searchYear, searchMonth, searchDay, h, min, 0);
                tvSearchStartTime.setText(startTime);
                String endTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", searchYear, searchMonth, searchDay, searchHour, searchMinute, 59);
                tvSearchEndTime.setText(endTime);

                curPage = 1;
                searchRemoteImageLists();
                exitDialog.show();
                handler.sendEmptyMessageDelayed(SEARCH_IMAGWE_FINISHED, 10000);
            }
        });

        // Opens the custom range picker; its result comes back in onActivityResult under
        // REQUEST_CODE_SEARCH_CUSTOM.
        chooseAreaView.findViewById(R.id.tv_search_custom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                Intent intent = new Intent(RemoteImageActivity.this, RemoteImageCustomSearchActivity.class);
                // isRecord false asks the picker for a snapshot search.
                intent.putExtra("isRecord", false);
                startActivityForResult(intent, REQUEST_CODE_SEARCH_CUSTOM);
            }
        });

        chooseAreaView.findViewById(R.id.tv_search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns without RESULT_OK, and the current list and range stay as
        // they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SEARCH_CUSTOM:
                    Bundle resultBundle = data.getExtras();
                    // Each field that the picker did not return reads as -1, and that value goes
                    // into the range strings as it is.
                    int begin_year = resultBundle.getInt("searchStartYear", -1);
                    int begin_month = resultBundle.getInt("searchStartMonth", -1);
                    int begin_day = resultBundle.getInt("searchStartDay", -1);
                    int begin_hour = resultBundle.getInt("searchStartHour", -1);
                    int begin_minute = resultBundle.getInt("searchStartMinute", -1);
                    int end_year = resultBundle.getInt("searchEndYear", -1);
                    int end_month = resultBundle.getInt("searchEndMonth", -1);
                    int end_day = resultBundle.getInt("searchEndDay", -1);
                    int end_hour = resultBundle.getInt("searchEndHour", -1);
                    int end_minute = resultBundle.getInt("searchEndMinute", -1);

                    remoteImageLists.clear();
                    remoteImageAdapter.notifyDataSetChanged();
                    // Start seconds are 0 and end seconds are 59. For example, a start of 08:05
                    // gives "080500" and an end of 17:45 gives "174559" after the date.
                    mStartTime = String.format("%04d%02d%02d %02d%02d%02d", begin_year, begin_month, begin_day, begin_hour, begin_minute, 0);
                    mEndTime = String.format("%04d%02d%02d %02d%02d%02d", end_year, end_month, end_day, end_hour, end_minute, 59);

                    String startTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", begin_year, begin_month, begin_day, begin_hour, begin_minute, 0);
                    tvSearchStartTime.setText(startTime);
                    String endTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", end_year, end_month, end_day, end_hour, end_minute, 59);
                    tvSearchEndTime.setText(endTime);

                    curPage = 1;
                    searchRemoteImageLists();
                    exitDialog.show();
                    handler.sendEmptyMessageDelayed(SEARCH_IMAGWE_FINISHED, 15000);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Orders beans by mSnapshotTime with the newest first, because a later time compares as
     * smaller.
     */
    public class RemoteImageComparatorUp implements Comparator<RemoteImageBean> {
        @Override
        public int compare(RemoteImageBean o1, RemoteImageBean o2) {
            final long datas1 = o1.mSnapshotTime;
            final long datas2 = o2.mSnapshotTime;
            // For example, o1 at 2000 ms and o2 at 1000 ms returns -1, so o1 sorts ahead of o2;
            // equal times return 0.
            if (datas1 > datas2) {
                return -1;
            } else if (datas1 == datas2) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
