/*
 * Lets the user browse the video recordings stored on a remote device for a chosen time range and
 * open one for playback or download. A search sends, through DevicesManage.cmd902, a PUT whose XML
 * carries the range mStartTime to mEndTime, followed by a GET for page curPage. The device's reply
 * arrives later as a broadcast; its XML is parsed into RemoteRecordBean items, which are formatted
 * and appended to remoteRecordLists, the list the inner adapter shows. A waiting dialog and a
 * delayed handler message bound each search, and pull gestures on the XListView request the first
 * or the next page. Tapping a row's download icon opens a dialog that starts either the playback
 * screen or the download screen for that record.
 */
package com.velleno.rasa.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.RemoteRecordBean;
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
import java.util.Date;
import java.util.List;

/****
 * 向设备请求远程录像文件列表
 * 每页最多有15个记录
 ****/
public class RemoteRecordActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private static final String TAG = "RemoteRecordActivity";
    /**
     * Device whose records are listed, resolved from the "did" extra; its id addresses every
     * command and is also used to drop broadcasts from other devices.
     */
    private DeviceInfo curDeviceInfo;
    private ImageView mLeftBtn, mRightBtn;
    private TextView mTitle, tvSearchStartTime, tvSearchEndTime;
    private PopupWindow window;
    private XListView listView;
    private RemoteRecordAdapter remoteRecordAdapter;
    private List<RemoteRecordBean> remoteRecordLists;
    private Dialog exitDialog;
    /**
     * Date parts of the current search. Only the one-day and half-day searches fill them; the
     * custom search keeps its values in locals.
     */
    private int searchYear = 0, searchMonth = 0, searchDay = 0, searchHour = 0, searchMinute = 0;
    private Calendar calendar;
    /**
     * Handler message that stops the pull-to-refresh and load-more animations.
     */
    private static final int LV_UPDATE = 1001;

    private static final int CONVERSION = 1024 * 1024;//MB的换算
    /**
     * Request line for one page of the list; %d takes curPage, so page 2 gives "GET
     * /RecordFileList/Pages/2?Pathtype=1 HTTP/1.1".
     */
    private static final String GET_RECORD_FILELIST = "GET /RecordFileList/Pages/%d?Pathtype=1 HTTP/1.1";
    /**
     * Request line for setting the search attributes; cmd902 receives it both at the head of the
     * PUT payload and as its third argument.
     */
    private static final String PUT_RECORD_FILELIST = "PUT /RecordFileList/Attribute";
    /**
     * Handler message posted 15 seconds after a search starts, acting as its timeout.
     */
    private static final int SEARCH_RECORD_FINISHED = 140;
    private static final int REQUEST_CODE_SEARCH_CUSTOM = 150;
    /**
     * Negated sum of the zone and daylight offsets in milliseconds, for example -28,800,000 at
     * UTC+8 without daylight time; set once in setUpListeners.
     */
    private int m_timezoneOffset;//时区
    private int curPage = 1;
    /**
     * Bounds of the current search in the yyyyMMdd HHmmss form that goes into the PUT XML.
     */
    private String mStartTime, mEndTime;
    /**
     * Handles list replies and a close request. It runs on the main thread, so it can update the
     * list and dialog directly.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // 远程录像列表
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP": {
                    String deviceId = intent.getStringExtra("deviceId");
                    // Replies from every device share this action, so a reply whose deviceId
                    // differs from the current device is ignored.
                    if (!(deviceId.equals(curDeviceInfo.getDid()))) {
                        return;
                    }
                    // The raw reply travels in the "http" extra. Its XML part is extracted, and a
                    // null result ends handling without touching the list.
                    String aimResponse = HttpUtils.getResponseXML(intent.getStringExtra("http"));
                    String xmlInfo = HttpUtils.getHttpXmlInfo(aimResponse);
                    if (xmlInfo == null) {
                        break;
                    }
                    Log.e(TAG, "  xmlInfo=" + xmlInfo);
                    // Only replies whose XML mentions RecordFileList are parsed; anything else on
                    // this action leaves the list unchanged.
                    if (xmlInfo.contains("RecordFileList")) {
                        List<RemoteRecordBean> tempRecordLists = XmlUtils.parseRemoteRecord(aimResponse);
                        // Any record list reply, empty or not, closes the waiting dialog and
                        // removes the pending timeout.
                        if (exitDialog.isShowing()) {
                            exitDialog.dismiss();
                            handler.removeMessages(SEARCH_RECORD_FINISHED);
                        }
                        // An empty page only shows a toast; rows already listed stay where they
                        // are.
                        if (tempRecordLists.isEmpty()) {
                            ToastUtil.showToast(RemoteRecordActivity.this, getString(R.string.fileDesc_NoFiles));
                        } else {
                                for (RemoteRecordBean remoteRecord : tempRecordLists) {
                                    // contains relies on RemoteRecordBean.equals, so a record that
                                    // comes back again after a refresh or a repeated page is not
                                    // added twice. Display fields are computed only for new
                                    // records.
                                    if (!remoteRecordLists.contains(remoteRecord)) {
                                        // The label joins the formatted start time with stopTime
                                        // minus its first nine characters. For a stop time in the
                                        // yyyyMMdd HHmmss form used by the request, this keeps
                                        // just HHmmss.
                                        remoteRecord.recordTime = TimeUtils.long2String(TimeUtils.formatP6SToMills(remoteRecord.startTime)) + "-" + remoteRecord.stopTime.substring(9);
                                        remoteRecord.totalTime = TimeUtils.formatTotalTimeToString(TimeUtils.formatP6SToMills(remoteRecord.stopTime) - TimeUtils.formatP6SToMills(remoteRecord.startTime) + m_timezoneOffset);
                                        // Size in MB, truncated to two decimals. For example,
                                        // 1,500,000 bytes gives 150,000,000 / 1,048,576 = 143 by
                                        // integer division, then 1.43. A fileSize that is not an
                                        // integer makes parseInt throw.
                                        remoteRecord.showfileSize = Float.toString((Integer.parseInt(remoteRecord.fileSize) * 100L / CONVERSION) / 100f);
                                        /*先求出具体多少M，扩大100倍，整除后就可以有小数点了，再缩小100倍*/
                                        remoteRecordLists.add(remoteRecord);
                                    }
                                }
                                // A single notify after the loop redraws all appended rows at
                                // once.
                                remoteRecordAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                // Another screen can broadcast this action to close this one.
                case "GET_IMAGE_FRAGMENT": {
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Created during field initialization on the main thread, so its messages run there and can
     * touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LV_UPDATE: {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    // The time shown under the list is when the animation stops, not when a reply
                    // arrived.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String recordTime = format.format(new Date());
                    listView.setRefreshTime(recordTime);
                    break;
                }
                case SEARCH_RECORD_FINISHED: {
                    // The dialog is still showing only if no record list reply closed it, so the
                    // toast appears only on a real timeout.
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(RemoteRecordActivity.this, getString(R.string.request_timeout));
                        exitDialog.dismiss();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void setContentView(Bundle bundle) {
        setTitleColor();
        setContentView(R.layout.activity_record_download);
    }

    @Override
    public void setUpView() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        tvSearchStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvSearchEndTime = (TextView) findViewById(R.id.tv_end_time);
        listView = (XListView) findViewById(R.id.lv_remote_image);
    }

    @Override
    public void setUpListeners() {
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mTitle.setText(getString(R.string.video_list));
        // initCurrentTime creates calendar, which the offset computation below reads, so it has to
        // run first.
        initCurrentTime();
        listView.setPullRefreshEnable(true);//刷新开启
        listView.setPullLoadEnable(true);// 加载开启
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);
        // The adapter reads this field directly rather than holding its own copy, so the list must
        // exist before the adapter is used.
        remoteRecordLists = new ArrayList<>();
        remoteRecordAdapter = new RemoteRecordAdapter(this);
        listView.setAdapter(remoteRecordAdapter);
        // Registered before the first request is sent, so its reply is not missed.
        regFilter();

        Intent intent = getIntent();
        if (intent != null) {
            // The device id arrives in the "did" extra and is resolved through the FList
            // singleton.
            String did = intent.getStringExtra("did");
            curDeviceInfo = FList.getInstance().getDeviceInfoById(did);
        }
        m_timezoneOffset = -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
        searchRemoteRecordLists();
        // The dialog is built once and reused by every later search. Because it is cancelable,
        // Back can close it early; the timeout then finds it hidden and shows no toast.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
        exitDialog.show();
        // If no record list reply arrives within 15 seconds, the handler shows the timeout toast and
        // closes the dialog.
        handler.sendEmptyMessageDelayed(SEARCH_RECORD_FINISHED, 15000);
    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickAble reports as too quick after the previous one are ignored.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left_back: {
                finish();
                break;
            }
            case R.id.iv_right_back: {
                showSearchRecordTime();
                break;
            }
            default:
                break;
        }
    }

    /**
     * On KitKat and later, makes the status bar translucent and lays a view of exactly the status
     * bar's height at the top of the decor view. That view is painted with the toolbar color, so
     * the bar shows that color.
     */
    public final void setTitleColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decor = (ViewGroup) getWindow().getDecorView();
            View statusView = new View(getWindow().getContext());
            int statusBarHeight = BaseActivity.getStatusBarHeight(getWindow().getContext());
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            frameLayoutParams.gravity = Gravity.TOP;
            statusView.setLayoutParams(frameLayoutParams);
            statusView.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg));
            decor.addView(statusView);
        }
    }

    /***
     * 初始化当前时间
     */
    private void initCurrentTime() {
        // calendar is created lazily and shared with setUpListeners and the half-day search.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.setTimeInMillis(System.currentTimeMillis());
        searchYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to get the usual month number.
        searchMonth = calendar.get(Calendar.MONTH) + 1;
        searchDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The range covers the whole current day, 00:00:00 to 23:59:59, built once in request form
        // and once in the dashed form shown on screen.
        mStartTime = String.format("%04d%02d%02d %02d%02d%02d", searchYear, searchMonth, searchDay, 0, 0, 0);
        mEndTime = String.format("%04d%02d%02d %02d%02d%02d", searchYear, searchMonth, searchDay, 23, 59, 59);
        String startTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", searchYear, searchMonth, searchDay, 0, 0, 0);
        tvSearchStartTime.setText(startTime);
        String endTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", searchYear, searchMonth, searchDay, 23, 59, 59);
        tvSearchEndTime.setText(endTime);
    }

    /***
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Restarting from page 1 keeps the rows already shown; the receiver's duplicate check
        // stops them being added again.
        curPage = 1;
        searchRemoteRecordLists();
        // LV_UPDATE fires after a fixed 1.2 seconds whether or not the device has replied; no
        // waiting dialog or timeout is used here.
        handler.sendEmptyMessageDelayed(LV_UPDATE, 1200);
    }

    /***
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // Requests curPage, which the previous request has already advanced, so successive pulls
        // walk through the pages in order.
        searchRemoteRecordLists();
        handler.sendEmptyMessageDelayed(LV_UPDATE, 1200);
    }

    /***
     * 注册广播
     */
    private void regFilter() {
        // Both actions go to the same receiver, which onDestroy unregisters.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        intentFilter.addAction("GET_IMAGE_FRAGMENT");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * 活动页销毁时注销广播
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the timeout keeps the handler from acting on this activity after it is
        // destroyed. A dialog that is still visible is dismissed so its window is not left
        // attached.
        handler.removeMessages(SEARCH_RECORD_FINISHED);
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /***
     * searchRemoteRecordLists:通知设备依据日期范围查询录像文件列表，并请求当前页.
     */
    private void searchRemoteRecordLists() {
        // The PUT sets the range and page size, and the GET then asks for one page. Both are sent
        // for every page, so the device always sees the current range.
        String putXML = PUT_RECORD_FILELIST + "\r\n\r\n" + getPutRemoteRecordXML(mStartTime, mEndTime);/*"\r\n\r\n"是网络换行，与平台无关*/
        //需要按照HTTP包的格式先输入请求行[请求方法 请求URI HTTP版本]
        DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), putXML, PUT_RECORD_FILELIST);
        String getXml = String.format(GET_RECORD_FILELIST, curPage);
        DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), getXml, GET_RECORD_FILELIST);
        // curPage always names the next page to request. A new search or a pull-to-refresh resets
        // it to 1 before calling this method. Every request advances it.
        curPage++;
    }

    /***
     * 开始日期和结束日期
     *
     * @param recordBegin 开始日期
     * @param recordEnd   结束日期
     */
    private static final String getPutRemoteRecordXML(String recordBegin, String recordEnd) {
        // Only the two bounds vary, and every caller passes them in the yyyyMMdd HHmmss form. The
        // other elements are constant, including 15 records per page, the page size that GET
        // paging relies on.
        StringBuilder xml = new StringBuilder(350);
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
        xml.append("<RecordFileListAttribute Version=\"1.0\">\n");
        xml.append("<begin_time>")
                .append(recordBegin)
                .append("</begin_time>\n");
        xml.append("<end_time>")
                .append(recordEnd)
                .append("</end_time>\n");
        xml.append("<timezone_min_between_utc>480</timezone_min_between_utc>\n");/*东八区*/
        xml.append("<RecordFileSumCount>0</RecordFileSumCount>\n");
        xml.append("<RecordFileCountPerPage>15</RecordFileCountPerPage>\n");
        xml.append("</RecordFileListAttribute>\n");
        return xml.toString();
    }

    /***
     * 显示一天、半天和自定义的弹窗
     */
    private void showSearchRecordTime() {
        // The popup is inflated and configured once on the first tap, then reused.
        if (window == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.popwindow_search_remote_image, null);
            initPopView(view);
            window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            window.setAnimationStyle(R.style.choose_area_anim_style);
            window.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            //这使得Return键按得著．当用PopupWindow的OUTSIDE_TOUCHABLE时.可以让PopupWindow显示
            window.setFocusable(true);
            //拥有OUTSIDE_TOUCHABLE要有setBackgroundDrawable(new BitmapDrawable)响应，back才起作用
            ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
            window.setBackgroundDrawable(colorDrawable);
            window.showAtLocation(mRightBtn, Gravity.BOTTOM, 0, 0);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The whole activity is dimmed to half opacity while the popup is up; the dismiss
            // listener below restores full opacity.
            lp.alpha = .5f;
            getWindow().setAttributes(lp);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });
        } else {
            // Reuses the popup. The listener set when it was created still restores the opacity
            // when it closes.
            window.showAtLocation(mRightBtn, Gravity.BOTTOM, 0, 0);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = .5f;
            getWindow().setAttributes(lp);
        }
    }

    /***
     * 初始化控件
     *
     * @param view 内容布局
     */
    private void initPopView(View view) {
        // Each search option clears the list and notifies the adapter before requesting page 1 of
        // the new range, so rows from the old range never mix with the new ones.
        view.findViewById(R.id.tv_search_one_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                remoteRecordLists.clear();
                remoteRecordAdapter.notifyDataSetChanged();
                initCurrentTime();
                curPage = 1;
                searchRemoteRecordLists();
                exitDialog.show();
                handler.sendEmptyMessageDelayed(SEARCH_RECORD_FINISHED, 15000);
            }
        });
        view.findViewById(R.id.tv_search_half_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                remoteRecordLists.clear();
                remoteRecordAdapter.notifyDataSetChanged();
                // calendar is reset to the current time here before these fields are read.
                calendar.setTimeInMillis(System.currentTimeMillis());
                searchYear = calendar.get(Calendar.YEAR);
                searchMonth = calendar.get(Calendar.MONTH) + 1;
                searchDay = calendar.get(Calendar.DAY_OF_MONTH);
                searchHour = calendar.get(Calendar.HOUR_OF_DAY);
                searchMinute = calendar.get(Calendar.MINUTE);
                // The range runs from twelve hours ago to now, clamped to today's midnight. At
                // 15:40 it is 03:40:00 to 15:40:59; at 09:20 it is 00:00:00 to 09:20:59.
                int startHour = (searchHour - 12) < 0 ? 0 : (searchHour - 12);
                int startMinute = (searchHour - 12) < 0 ? 0 : searchMinute;

                mStartTime = String.format("%04d%02d%02d %02d%02d%02d", searchYear, searchMonth, searchDay, startHour, startMinute, 0);
                mEndTime = String.format("%04d%02d%02d %02d%02d%02d", searchYear, searchMonth, searchDay, searchHour, searchMinute, 59);
                String startTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", searchYear, searchMonth, searchDay, startHour, startMinute, 0);
                tvSearchStartTime.setText(startTime);
                String endTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", searchYear, searchMonth, searchDay, searchHour, searchMinute, 59);
                tvSearchEndTime.setText(endTime);
                curPage = 1;
                searchRemoteRecordLists();
                exitDialog.show();
                handler.sendEmptyMessageDelayed(SEARCH_RECORD_FINISHED, 15000);
            }
        });
        view.findViewById(R.id.tv_search_custom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                // The chosen range comes back through onActivityResult under
                // REQUEST_CODE_SEARCH_CUSTOM; "isRecord" is sent as true.
                Intent intent = new Intent(RemoteRecordActivity.this, RemoteImageCustomSearchActivity.class);
                intent.putExtra("isRecord", true);
                startActivityForResult(intent, REQUEST_CODE_SEARCH_CUSTOM);
            }
        });
        view.findViewById(R.id.tv_search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is the platform's RESULT_OK, so a canceled custom search leaves the current list and
        // range as they are.
        if (resultCode == -1 && requestCode == REQUEST_CODE_SEARCH_CUSTOM) {
            Bundle bundle = data.getExtras();
            // Each missing extra becomes -1, which %04d or %02d prints as "-001" or "-1" in the
            // range.
            int tempStartYear = bundle.getInt("searchStartYear", -1);
            int tempStartMonth = bundle.getInt("searchStartMonth", -1);
            int tempStartDay = bundle.getInt("searchStartDay", -1);
            int tempStartHour = bundle.getInt("searchStartHour", -1);
            int tempStartMinute = bundle.getInt("searchStartMinute", -1);
            int tempEndYear = bundle.getInt("searchEndYear", -1);
            int tempEndMonth = bundle.getInt("searchEndMonth", -1);
            int tempEndDay = bundle.getInt("searchEndDay", -1);
            int tempEndHour = bundle.getInt("searchEndHour", -1);
            int tempEndMinute = bundle.getInt("searchEndMinute", -1);
            remoteRecordLists.clear();
            remoteRecordAdapter.notifyDataSetChanged();
            //添加时间
            mStartTime = String.format("%04d%02d%02d %02d%02d%02d", tempStartYear, tempStartMonth, tempStartDay, tempStartHour, tempStartMinute, 0);
            mEndTime = String.format("%04d%02d%02d %02d%02d%02d", tempEndYear, tempEndMonth, tempEndDay, tempEndHour, tempEndMinute, 59);
            String startTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", tempStartYear, tempStartMonth, tempStartDay, tempStartHour, tempStartMinute, 0);
            tvSearchStartTime.setText(startTime);
            String endTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", tempEndYear, tempEndMonth, tempEndDay, tempEndHour, tempEndMinute, 59);
            tvSearchEndTime.setText(endTime);
            curPage = 1;
            searchRemoteRecordLists();
            exitDialog.show();
            handler.sendEmptyMessageDelayed(SEARCH_RECORD_FINISHED, 15000);
        }
    }

    /***
     * 远程录像列表适配器
     */
    public class RemoteRecordAdapter extends BaseAdapter {
        private LayoutInflater mInfalter;

        public RemoteRecordAdapter(Context mContext) {
            mInfalter = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads the activity's remoteRecordLists, so changes to it show after
            // notifyDataSetChanged; a null list counts as empty.
            return remoteRecordLists == null ? 0 : remoteRecordLists.size();
        }

        @Override
        public Object getItem(int position) {
            return remoteRecordLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change when rows are inserted before them.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            RemoteRecordBean remoteRecord;
            // A recycled row keeps its ViewHolder in the view's tag, which saves repeating the
            // findViewById lookups on every bind.
            if (convertView == null) {
                convertView = mInfalter.inflate(R.layout.item_remote_record, null);
                viewHolder = new ViewHolder();
                viewHolder.recordTime = (TextView) convertView.findViewById(R.id.tv_record_Time);
                viewHolder.totalTime = (TextView) convertView.findViewById(R.id.tv_total_time);
                viewHolder.download = (ImageView) convertView.findViewById(R.id.iv_download);
                viewHolder.showfileSize = (TextView) convertView.findViewById(R.id.tv_size);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            remoteRecord = remoteRecordLists.get(position);
            viewHolder.recordTime.setText(remoteRecord.recordTime);
            viewHolder.totalTime.setText(remoteRecord.totalTime);
            viewHolder.showfileSize.setText(remoteRecord.showfileSize);
            // The listener is set again on every bind, so a recycled row opens the dialog for its
            // current position, not the one it was first inflated for.
            viewHolder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSetDialog(remoteRecordLists.get(position));
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView recordTime;
            TextView totalTime;
            ImageView download;
            TextView showfileSize;
        }
    }

    private void showSetDialog(final RemoteRecordBean remoteRecordBean) {
        // The dialog offers cancel, playback and download for one record, with the record's time
        // label as its title. Each button dismisses it before acting.
        final CustomDialog dialog = new CustomDialog(this, R.style.CommonDialogStyle, R.layout.dialog_choose_remote_record);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        TextView tv_dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
        tv_dialog_title.setText(remoteRecordBean.recordTime);
        View tvCancel = dialog.findViewById(R.id.tv_cancel);
        View tvLiveView = dialog.findViewById(R.id.tv_liveview);
        View tvDownLoad = dialog.findViewById(R.id.tv_download);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvLiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // commit writes synchronously, so the "remote_jump_playback" flag is stored before
                // the playback screen is started.
                PreferenceManager.getDefaultSharedPreferences(RemoteRecordActivity.this).edit().putBoolean("remote_jump_playback", true).commit();
                Intent intent = new Intent(RemoteRecordActivity.this, LiveOrBackActivity.class);
                intent.putExtra("remoteRecordBean", remoteRecordBean);
                intent.putExtra("did", curDeviceInfo.getDid());
                intent.putExtra("isRemoteRecord", true);
                startActivity(intent);
            }
        });

        tvDownLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The download screen receives the whole record and the device id, the same extras
                // as playback apart from "isRemoteRecord".
                Intent intent = new Intent(RemoteRecordActivity.this, RemoteRecordDownloadActivity.class);
                intent.putExtra("remoteRecordBean", remoteRecordBean);
                intent.putExtra("did", curDeviceInfo.getDid());
                startActivity(intent);
            }
        });
    }
}
