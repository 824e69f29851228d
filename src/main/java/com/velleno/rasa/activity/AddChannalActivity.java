/*
 * Screen offering four ways to add a channel to the device whose DID arrives in the starting
 * intent: manual entry, camera QR scan, LAN search, and reading a QR code from a gallery image.
 * Each row tap starts the matching activity for a result. Scan, search and gallery results are
 * reduced to one DID and handed to AddChannalByHandActivity along with this screen's did and ch.
 * The page closes when the manual screen returns its result code or when the
 * RET_SET_CODEC_CFG_SUCCESS broadcast arrives. The receiver for that broadcast is registered on
 * row taps and released in onDestroy.
 */
package com.velleno.rasa.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.core.entity.ChannalInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velleno.rasa.R;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.RGBLuminanceSource;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.widget.XListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * 添加通道界面
 */
public class AddChannalActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, XListView.IXListViewListener, View.OnClickListener {

    /**
     * Optional value from the starting intent; when non-null, it and did are also put in a Bundle
     * on each hand-off to AddChannalByHandActivity.
     */
    private String ch;

    private XListView mListView;
    private SearchAdapter searchAdapter;
    private Context mContext;
    private ImageView mLeftBtn, mRightBtn;
    private TextView mTitle;
    /**
     * Row labels filled by initList; their order matches imageId and the cases in onItemClick.
     */
    public List<String> searchList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Channel list from the starting intent, passed unchanged to DeviceLanSearchActivity; it is
     * null when the extra is absent.
     */
    public List<ChannalInfo> selectList;
    private Activity mActivity;
    /**
     * Set by regFilter so that onDestroy unregisters receiver only after it was registered.
     */
    private boolean isRegFilter = false;
    /**
     * Action the receiver listens for; on it this page finishes.
     */
    private String RET_SET_CODEC_CFG_SUCCESS = "AddChannalByHandActivity_RET_SET_CODEC_CFG_SUCCESS";
    private String did; //从上一级界面传过来的DID
    /**
     * Row icons indexed by adapter position, one for each of the four labels.
     */
    private int[] imageId = new int[]{R.drawable.add_manual_icon_sel,R.drawable.add_scan_icon_sel,R.drawable.add_network_icon_sel,R.drawable.add_qrcode_icon_sel};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_channal);
        initList(); //initList方法一定要放到前面
        //获取控件
        initView();

        //初始化数据
        initDatas();
    }

    private void initList() {
        String[] mIDs ={getString(R.string.add_device_manual), getString(R.string.scan), getString(R.string.add_new_Lan), getString(R.string.btnSearchByImage)};
        Collections.addAll(searchList, mIDs);
    }

    private void initView() {
        mListView = findViewById(R.id.lv_cha_manager);
        mLeftBtn = findViewById(R.id.iv_left_back);
        mRightBtn = findViewById(R.id.iv_right_back);
        mTitle = findViewById(R.id.tv_top_title);
        mContext = this;
        searchAdapter = new SearchAdapter(mContext);
        mActivity = this;

    }


    private void initDatas() {
        mTitle.setText(R.string.add_new_device);
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mRightBtn.setBackgroundResource(R.drawable.device_add_selector);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(false);
        mListView.setXListViewListener(this);
        mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        mListView.setAdapter(searchAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setVisibility(View.INVISIBLE);
        Intent intent1 = getIntent();
        // Any of the three extras may be absent, leaving ch, did or selectList null.
        if (intent1 != null) {
            ch = intent1.getStringExtra("ch");
            did = intent1.getStringExtra("did");
            selectList = (List<ChannalInfo>) intent1.getSerializableExtra("list");
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    public void setContentView(Bundle bundle) {

    }

    @Override
    public void setUpView() {

    }

    @Override
    public void setUpListeners() {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is ignored, and each later position p runs case p-1; for example, tapping
        // position 2 runs case 1 and opens ScanActivity.
        if (position == 0) {
            return;
        } else {
            switch (position - 1) {
                case 0:
                    Intent intent = new Intent(mContext, AddChannalByHandActivity.class);
                    intent.putExtra("mydid", did);
                    // mydid is put directly on the intent, and when ch is non-null a Bundle
                    // repeats it alongside ch.
                    if (ch != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("ch", ch);
                        bundle.putString("mydid", did);
                        intent.putExtras(bundle);
                    }
                    startActivityForResult(intent, REQUEST_CODE_CAMERA_ADD_BY_HAND);
                    break;
                case 1:
                    Intent intent1 = new Intent(mActivity, ScanActivity.class);
                    // ScanActivity is expected to reply with result code 200 and a content extra,
                    // handled in onActivityResult.
                    intent1.putExtra("SCAN_MODE", "QR_CODE_MODE");
                    startActivityForResult(intent1, REQUEST_CODE_QUCODE_ADD_DEV);
                    mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                case 2:
                    Intent i = new Intent(mContext, DeviceLanSearchActivity.class);
                    // The list is cast to Serializable so it can travel as an intent extra.
                    i.putExtra("list", (Serializable) selectList);
                    startActivityForResult(i, REQUEST_CODE_LAN_SEARCH_DEV);
                    break;
                case 3:
                    Intent intent3 = new Intent();
                    // The picked image returns under CHOOSE_PIC and is handled whenever data is
                    // non-null, whatever the result code.
                    intent3.setAction(Intent.ACTION_PICK);
                    // 开启Pictures画面Type设定为image
                    intent3.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent3,getString(R.string.choose_album)), CHOOSE_PIC);
                    mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
            }
        }
        // Reached on every tap except position 0, which returns above; before the first such tap
        // the close broadcast is not heard.
        regFilter();
    }
    /**
     * Adapter over searchList; getView pairs each label with the imageId entry at the same index.
     */
    private class SearchAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public SearchAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list gives zero rows instead of throwing.
            return (searchList == null ? 0 : searchList.size());
        }

        @Override
        public Object getItem(int position) {
            return searchList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String object = searchList.get(position);
            ViewHolder holder = null;
            // A row is inflated only when no recycled view is offered; its TextView and ImageView
            // are cached in a ViewHolder tag and reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.search_item, null);
                holder = new ViewHolder();
                holder.search = convertView.findViewById(R.id.tv_ser_title);
                holder.mImageView = convertView.findViewById(R.id.iv_dev_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder != null) {
                holder.search.setText(object);
                holder.mImageView.setImageResource(imageId[position]);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView search;
            ImageView mImageView;
        }
    }

    /**
     * Used by goAddEquipment; onActivityResult has no branch for it.
     */
    private static final int REQUEST_CODE_MANUALLY_ADD_DEV = 1000;  //手动添加
    private static final int REQUEST_CODE_LAN_SEARCH_DEV = 1003;   //局域网搜索
    private static final int REQUEST_CODE_QUCODE_ADD_DEV = 1002;  //扫一扫
    /**
     * Used for the manual row; a return with
     * AddChannalByHandActivity.RESULT_CODE_CAMERA_ADD_BY_HAND finishes this page.
     */
    private static final int REQUEST_CODE_CAMERA_ADD_BY_HAND = 10002;
    /**
     * Gallery pick code, matched in onActivityResult without checking resultCode.
     */
    private static final int CHOOSE_PIC = 0x00;  //相册选择
    /**
     * File path of the last picked image, read from MediaStore in onActivityResult.
     */
    private String imgPath = null;

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickAble reports as too fast are dropped.
        if (DoubleClickAble.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each check is a separate if and the request codes differ, so at most one branch acts on
        // a given result.
        if (requestCode == REQUEST_CODE_CAMERA_ADD_BY_HAND && resultCode == AddChannalByHandActivity.RESULT_CODE_CAMERA_ADD_BY_HAND) {
            finish();
        }
        // Scan results arrive with result code 200 and the decoded text in content; empty text
        // shows add_fial.
        if (requestCode == REQUEST_CODE_QUCODE_ADD_DEV && resultCode == 200) {
            if (data != null) {
                String result = data.getStringExtra("content");
                if (!TextUtils.isEmpty(result)) {
                    goAddEquipment(result);
                } else
                    ToastUtil.showToast(mActivity, getString(R.string.add_fial));
            }
        }
        // LAN search returns the chosen DID in the DID extra, with the standard RESULT_OK code.
        if (requestCode == REQUEST_CODE_LAN_SEARCH_DEV && resultCode == RESULT_OK) {
            if (data != null) {
                String result = data.getStringExtra("DID");
                if (!TextUtils.isEmpty(result)) {
                    goAddEquipment(result);
                } else
                    ToastUtil.showToast(mActivity, getString(R.string.add_fial));
            }
        }
        if (requestCode == CHOOSE_PIC && data != null) {
            // The picked URI is resolved to a file path through a MediaStore DATA query, and the
            // file is then decoded as a QR code. Any exception on the way, such as a null cursor
            // or an unreadable file, is caught below and shows the QR load error.
            try {
                // 获得图片的uri
                Uri originalUri = geturi(data);

                String[] proj = {MediaStore.Images.Media.DATA};

                Cursor cursor = mActivity.getContentResolver().query(originalUri, proj, null,
                        null, null);

                // With no row, imgPath stays null.
                imgPath = null;
                if (cursor.moveToFirst()) {

                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    imgPath = cursor.getString(column_index);

                }
                cursor.close();
                // 从file路径中读取二维码信息  返回的是扫描结果
                Result parseQRcodeBitmap = parseQRcodeBitmap(imgPath);
                // A null Result means no QR code was found and shows load_two_dimensional_error.
                if (parseQRcodeBitmap != null) {
                    // Result.toString() gives the decoded text.
                    String str = parseQRcodeBitmap.toString();
                    // Only the text before the first comma is length-checked against 17, 19 or 20
                    // and passed on. For example, "ABC...,x" is checked as "ABC...".
                    if(str.contains(","))
                        str = str.split(",")[0];
                    // Text of any other length shows did_error and the page stays open.
                    if (str.length() == 17 || str.length() == 19 || str.length() == 20)
                        goAddEquipment(str);
                    else
                        ToastUtil.showToast(this, getString(R.string.did_error));
                }
                else
                    ToastUtil.showToast(mActivity, getString(R.string.load_two_dimensional_error));
            } catch (Exception e) {
                Log.e("AddChannalActivity", "图片解析异常:" + e.toString());
                ToastUtil.showToast(mActivity, getString(R.string.load_two_dimensional_error));
            }
        }
    }

    /**
     * 跳转手动添加设备页
     */
    private void goAddEquipment(String... did) {
        // The NVR's did always goes along; the other extras only when ch is non-null. Only the
        // first vararg is used.
        Intent intent = new Intent(mActivity, AddChannalByHandActivity.class);
        intent.putExtra("mydid", this.did);
        if(did != null && did.length != 0)
            intent.putExtra("did", did[0]);
        if (ch != null) {
            Bundle bundle = new Bundle();
            bundle.putString("ch", ch);
            if(did != null && did.length != 0)
                bundle.putString("did", did[0]);
            bundle.putString("mydid", this.did);
            intent.putExtras(bundle);
        }
        // Opens the manual-add page with the DID filled in and fades between the screens.
        startActivityForResult(intent, REQUEST_CODE_MANUALLY_ADD_DEV); //跳转后返回结束本页
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Registers receiver for the close action each time it is called and records that in
     * isRegFilter.
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RET_SET_CODEC_CFG_SUCCESS);
        registerReceiver(receiver, intentFilter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the same string the filter was built with, so any delivery here finishes the
            // page.
            if (intent.getAction().equals(RET_SET_CODEC_CFG_SUCCESS)) {
                // 接收到手动添加成功广播，本页退出
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared before unregistering so a second onDestroy path cannot unregister twice.
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(receiver);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false, so a long press is not consumed and does nothing else here.
        return false;
    }


    /**
     * 解析二维码图片
     * @param bitmapPath 二维码图片路径
     * @return 返回二维码图片里的内容 或 null
     */
    private Result parseQRcodeBitmap(String bitmapPath) {
        // 解析转换类型UTF-8
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        // Tells ZXing to read byte-mode content as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // 获取到待解析的图片
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 如果我们把inJustDecodeBounds设为true，那么BitmapFactory.decodeFile(String path, Options opt)
        // 并不会真的返回一个Bitmap给你，它仅仅会把它的宽，高取回来给你
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns no Bitmap and only fills outWidth and
        // outHeight.
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, options);
        // 想要缩放的目标尺寸
        int inSampleSize = options.outHeight / 400;
        if (inSampleSize <= 0) {
            inSampleSize = 1; // 防止其值小于或等于0
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // 目标尺寸对应的图片
        bitmap = BitmapFactory.decodeFile(bitmapPath, options);
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap);
        // HybridBinarizer turns the luminance data into black and white for QRCodeReader.
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        Result re = null;
        try {
            // Decode failures, such as no QR code being found, are logged and leave re null.
            re = reader.decode(bitmap1, hints);
        } catch (Exception e) {
            Log.e("AddChannalActivity", "图片解析异常:" + e.toString());
        }
        return re;

    }

    /**
     * For a file: URI with an image type or no type, this looks up the MediaStore _ID for the
     * decoded path and builds a content URI from it. In every other case the original URI is
     * returned.
     */
    public Uri geturi(android.content.Intent intent) {
        Uri uri = intent.getData();
        String type = intent.getType();
        if (uri.getScheme().equals("file") && (type == null || type.contains("image/"))) {
            String path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = mActivity.getContentResolver();
                StringBuffer buff = new StringBuffer();
                // 路径作为查询参数传入，避免拼接进查询语句
                buff.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=")
                        .append("?").append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, buff.toString(), new String[]{path}, null);
                int index = 0;
                // If several rows match, the last row's _ID is kept; with no match, index stays 0
                // and the original URI is returned.
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    index = cur.getInt(index);
                }
                cur.close();
                if (index != 0) {
                    Uri u = Uri.parse("content://media/external/images/media/" + index);
                    if (u != null) {
                        return u;
                    }
                }
            }
        }
        return uri;
    }
}
