/*
 * Lists the device's captured photos and videos as groups of ImageBean entries and lets the user
 * share, save to the gallery, delete or select all of the selected items. Loading runs on a
 * DevicesManage pool thread through GetMediaInfo; the result is copied into mPhotos on the main
 * thread, and an UPDATE_IMG message then toggles the empty view and broadcasts the group count.
 * Edit mode comes from SET_IMAFE_CHECKED_SUCCESS broadcasts, which show or hide the bottom action
 * bar. The receiver registered in initData is removed in onDestroy. mPhotos is the list handed to
 * FileAdapter, and the code redraws through notifyDataSetChanged or setPhotoData after changing
 * it.
 */
package com.velleno.rasa.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.ProtocolPlayActivity;
import com.velleno.rasa.adapter.FileAdapter;
import com.velleno.rasa.helper.media.GetMediaInfo;
import com.velleno.rasa.model.ComparatorImageBean;
import com.velleno.rasa.model.ImageBean;
import com.velleno.rasa.model.ImageStateBean;
import com.velleno.rasa.utils.CaptureDelete;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.MediaManager;
import com.velleno.rasa.utils.NetworkUtils;
import com.velleno.rasa.utils.PermissionUtils;
import com.velleno.rasa.utils.TimeUtils;
import com.velleno.rasa.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment whose selection state lives in the ImageStateBean.isSelected flags inside mPhotos;
 * every action below reads those flags rather than keeping its own selection list.
 */
public class FileManagerByTimesFragment extends MyBaseFragment implements View.OnClickListener {
    /**
     * Message code for uiHandler, sent after each load has filled mPhotos; handleMessage ignores
     * any other what value.
     */
    private final static int UPDATE_IMG = 10;
    private LinearLayout bottomFrame;
    private LinearLayout ll_share_photo;
    private LinearLayout ll_collection_photo;
    private LinearLayout ll_del_photo;
    private LinearLayout ll_multi_photo;
    private ListView mGroupListView;
    /**
     * Action this fragment listens for: its isEditPhoto extra turns edit mode on or off, and
     * collection_is_not_show hides the collect button while editing.
     */
    public static final String SET_IMAFE_CHECKED_SUCCESS = "FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS";
    private String wifiName;
    private FileAdapter fileAdapter;
    /**
     * Broadcast only when a delete leaves mPhotos empty; its mPhotosSize extra is then 0.
     */
    public static final String SET_IMAFE_DELETED_SUCCESS = "FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS";
    /**
     * Broadcast after every load by setImageSize; mPhotosSize counts ImageBean groups in mPhotos,
     * not individual files.
     */
    public static final String GET_IMAFE_TOTAL_SUCCESS = "FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS";
    private ImageView iv_multi_photo;
    /**
     * Filled anew on each share press; the single-item share helpers read only its first entry.
     */
    private ArrayList<Uri> uriList;
    private ArrayList<String> videoList;
    /**
     * Starts true on each share press and turns false once any selected path contains "video".
     */
    private boolean isAllImage;
    private boolean tag = false;
    private LinearLayout noImageLayout;

    /**
     * Groups of ImageStateBean; each selection loop walks imageStateBeanLists inside every group.
     */
    private List<ImageBean> mPhotos = new ArrayList<>();

    /**
     * Follows the last edit-mode broadcast and is reset to false when a delete empties the list or
     * the fragment is shown again.
     */
    private boolean isEditPhoto = false;
    /**
     * Set by regFilter and cleared in onDestroy, so unregisterReceiver runs only once and only
     * after a registration.
     */
    private boolean isRegFilter = false;

    private List<String> times = new ArrayList<>();
    /**
     * Tracks onHiddenChanged; while true the receiver drops every broadcast it gets.
     */
    private boolean isHide = false;

    public FileManagerByTimesFragment() {
    }

    /**
     * The tag is kept in the arguments too, so a fragment the system recreates through the
     * no-argument constructor gets it back in initView. tag is only passed on to GetMediaInfo
     * when the list is loaded.
     */
    @SuppressLint("ValidFragment")
    public FileManagerByTimesFragment(boolean tag) {
        this.tag = tag;
        Bundle args = new Bundle();
        args.putBoolean("tag", tag);
        setArguments(args);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read back from the arguments so a recreated fragment gets the same value; with no
        // arguments tag becomes false.
        tag = getArguments() != null && getArguments().getBoolean("tag");
        View view1 = inflater.inflate(R.layout.fragment_file_manager_by_times, container, false);
        mGroupListView = (ListView) view1.findViewById(R.id.datalist);
        noImageLayout = (LinearLayout) view1.findViewById(R.id.no_photo_layout);
        // 隐藏和现在
        bottomFrame = (LinearLayout) view1.findViewById(R.id.fl_bottom);
        ll_share_photo = (LinearLayout) view1.findViewById(R.id.ll_share_photo);
        ll_collection_photo = (LinearLayout) view1.findViewById(R.id.ll_collection_photo);
        ll_del_photo = (LinearLayout) view1.findViewById(R.id.ll_del_photo);
        ll_multi_photo = (LinearLayout) view1.findViewById(R.id.ll_multi_photo);
        iv_multi_photo = (ImageView) view1.findViewById(R.id.iv_multi_photo);
        return view1;
    }


    @Override
    protected void initData() {
        // Without storage permission nothing loads and the list stays empty. The load result is
        // posted to uiHandler, so it reaches fileAdapter only in a later main-thread step, after
        // the adapter below is set.
        checkImagesWithPermission(mActivity);
        // 设置适配器
        fileAdapter = new FileAdapter(getActivity(), mPhotos, false);
        mGroupListView.setAdapter(fileAdapter);
        // The receiver goes live only after the adapter exists, since its handlers call into
        // fileAdapter.
        regFilter();
        ll_collection_photo.setOnClickListener(this);
        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        ll_multi_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Presses arriving too soon after the previous one are dropped, so a double tap does not
        // open two choosers or dialogs.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_share_photo: {//分享照片/视频
                // First pass only checks whether any item is selected; with none, a toast is shown
                // and nothing is shared.
                boolean isChecked = false;
                for (ImageBean imageBean : mPhotos) {
                    for (ImageStateBean imageStateBean : imageBean.imageStateBeanLists) {
                        if (imageStateBean.isSelected) {
                            isChecked = true;
                        }
                    }
                }
                if (!isChecked) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }
                // Second pass builds the Uri list: a path containing "video" contributes the Uri
                // from getVideoUri, any other path its imageUri. Example: one photo and one video
                // selected gives two Uris with isAllImage false.
                uriList = new ArrayList<>();
                videoList = new ArrayList<>();
                isAllImage = true;
                for (ImageBean imageBean : mPhotos) {
                    for (ImageStateBean imageStateBean : imageBean.imageStateBeanLists) {
                        if (imageStateBean.isSelected) {
                            String imagePath = imageStateBean.imagePath;
                            videoList.add(imagePath);
                            if (imagePath.contains("video")) {
                                String fileName = imagePath.substring(imagePath.lastIndexOf("video_") + 6, imagePath.lastIndexOf("."));
                                isAllImage = false;
                                uriList.add(imageStateBean.getVideoUri());
                            } else {
                                uriList.add(imageStateBean.imageUri);
                            }
                        }
                    }
                }

                if (!isAllImage) {
                    if (videoList.size() == 1) {
                        String vPath = videoList.get(0);
                        String fileMp4Name = vPath.substring(vPath.lastIndexOf("video_") + 6, vPath.lastIndexOf("."));
                        int dotIndex = fileMp4Name.lastIndexOf(".");
                        String fileName = (dotIndex >= 0 ? fileMp4Name.substring(0, dotIndex) : fileMp4Name) + ".mp4";
                    }
                }

                // More than one Uri with any video shows the single-video toast; more than one
                // image shows the nine-picture toast above 9, otherwise calls share. Exactly one
                // Uri goes to the image or video single-share helper. Example: 10 photos give the
                // toast, 3 photos open the chooser.
                if (uriList.size() > 1) {
                    if (!isAllImage) {
                        if (uriList.size() > 1) {
                            ToastUtil.showToast(mActivity, getResources().getString(R.string.video_only_supports_single_sharing));
                        } else if (uriList.size() > 9) {
                            ToastUtil.showToast(mActivity, getResources().getString(R.string.Share_pictures_9));
                        } else {
                            share();
                        }
                    } else if (uriList.size() > 9) {
                        ToastUtil.showToast(mActivity, getResources().getString(R.string.Share_pictures_9));
                    } else {
                        share();
                    }
                } else { //只有一个
                    if (isAllImage) { //是图片
                        ShareImageToWeiXin();
                    } else {
                        ShareFileToWeiXin();//分享单个视频
                    }
                }
                break;
            }
            case R.id.ll_collection_photo: {
                // Collecting is refused, with a toast, while the current Wi-Fi name starts with
                // "ZWAP_"; an empty or null name passes this check.
                wifiName = NetworkUtils.getWifiName(mActivity.getApplicationContext());
                if (!TextUtils.isEmpty(wifiName)) {
                    if (wifiName.startsWith("ZWAP_")) {
                        ToastUtil.showToast(getActivity(), getString(R.string.ap_tips_enabel_share));
                        return;
                    }
                }
                boolean isChecked = false;
                for (ImageBean imageBean : mPhotos) {
                    for (ImageStateBean imageStateBean : imageBean.imageStateBeanLists) {
                        if (imageStateBean.isSelected) {
                            isChecked = true;
                        }
                    }
                }
                if (!isChecked) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }
                // Each selected item is saved through MediaManager.saveScreenShot with one toast
                // per success; the first failed save, or external storage not mounted, ends the
                // loop, and items saved before it stay saved.
                for (ImageBean imageBean : mPhotos) {
                    for (ImageStateBean imageStateBean : imageBean.imageStateBeanLists) {
                        if (imageStateBean.isSelected) {
                            String imagePath = imageStateBean.imagePath;
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                if (MediaManager.saveScreenShot(getActivity(), imagePath, imageStateBean.imageUri)) {
                                    ToastUtil.showToast(getActivity(), getString(R.string.collect_tip));
                                } else {
                                    return;
                                }
                            } else {
                                ToastUtil.showToast(getActivity(),
                                        getActivity().getText(R.string.tips_no_sdcard)
                                                .toString());
                                return;
                            }
                        }
                    }
                }
                break;
            }
            case R.id.ll_del_photo: {//删除照片/视频
                // The break leaves only the inner loop; the outer loop keeps scanning, which does
                // not change the outcome.
                boolean isChecked = false;
                for (ImageBean imageBean : mPhotos) {
                    for (ImageStateBean imageStateBean : imageBean.imageStateBeanLists) {
                        if (imageStateBean.isSelected) {
                            isChecked = true;
                            break;
                        }
                    }
                }
                if (!isChecked) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }

                // Nothing is removed until the user confirms; cancel only closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.confirm_delete)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        dialog.dismiss();
                                        // hide holds one group's selected entries and is cleared
                                        // at the start of each group, so removeAll touches only
                                        // that group.
                                        List<ImageStateBean> hide = new ArrayList<>();
                                        List<ImageBean> remove = new ArrayList<>();
                                        List<String> delPhotoNames = new ArrayList<>();
                                        List<String> delVideoNames = new ArrayList<>();
                                        List<Uri> delUris = new ArrayList<>();
                                        for (ImageBean imageBean : mPhotos) {
                                            hide.clear();
                                            List<ImageStateBean> list = imageBean.imageStateBeanLists;
                                            for (ImageStateBean imageStateBean : list) {
                                                if (imageStateBean.isSelected) {
                                                    hide.add(imageStateBean);
                                                    // Every selected item adds its image Uri and the
                                                    // text after the last slash as a name; video items
                                                    // add a second Uri and name when getVideoUri is not
                                                    // null. Example: a Uri ending in "/media/42" gives
                                                    // the name "42".
                                                    String imageUri = imageStateBean.imageUri.toString();
                                                    delUris.add(Uri.parse(imageUri));
                                                    String fileName = imageUri.substring(imageUri.lastIndexOf("/") + 1);
                                                    delPhotoNames.add(fileName);
                                                    String imagePath = imageStateBean.imagePath;
                                                    if (imagePath.contains("video")) {
                                                        Uri uri = imageStateBean.getVideoUri();
                                                        if (uri != null) {
                                                            delUris.add(uri);
                                                            String videoUri = uri.toString();
                                                            String vFileName = videoUri.substring(videoUri.lastIndexOf("/") + 1);
                                                            delVideoNames.add(vFileName);
                                                        }
                                                    }
                                                }
                                            }
                                            // The in-memory lists change here, before
                                            // CaptureDelete runs; a group left with no entries is
                                            // collected and dropped from mPhotos after the loop,
                                            // so no empty group stays in the list.
                                            list.removeAll(hide);

                                            if (list.isEmpty()) {
                                                remove.add(imageBean);
                                            }
                                        }
                                        if (!remove.isEmpty()) {
                                            mPhotos.removeAll(remove);
                                        }
                                        // CaptureDelete receives the collected names and Uris; its
                                        // callback below redraws from the already-trimmed mPhotos.
                                        CaptureDelete mCaptureDelete = new CaptureDelete(mActivity, delPhotoNames, delVideoNames, delUris);
                                        mCaptureDelete.delete(new CaptureDelete.FileDeleteCallback() {
                                            @Override
                                            public void onDeleteSuccess(boolean isDelSuccess) {
                                                // The list is redrawn and the select-all icon reset
                                                // whatever value isDelSuccess holds.
                                                fileAdapter.setPhotoData(mPhotos);
                                                iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                                                // Only an empty list leaves edit mode, hides the
                                                // action bar, shows the empty layout and sends the
                                                // deleted broadcast; a partial delete keeps edit
                                                // mode on.
                                                if (mPhotos.isEmpty()) {
                                                    isEditPhoto = false;
                                                    fileAdapter.setEditAble(isEditPhoto);
                                                    bottomFrame.setVisibility(View.GONE);
                                                    Intent intent = new Intent();
                                                    intent.putExtra("mPhotosSize", mPhotos.size());
                                                    intent.setAction(SET_IMAFE_DELETED_SUCCESS);
                                                    MyApplication.app.sendBroadcast(intent);
                                                    noImageLayout.setVisibility(View.VISIBLE);
                                                    mGroupListView.setVisibility(View.GONE);
                                                }

                                                // ProtocolPlayActivity is told after every delete,
                                                // emptied list or not.
                                                ProtocolPlayActivity.delVideoSuccess();
                                            }
                                        });

                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();


                break;
            }
            case R.id.ll_multi_photo: {//全选
                // Starts true, so an empty mPhotos counts as all selected and the press only shows
                // the unpressed icon. Example: 5 items with 4 selected selects all 5 and shows the
                // pressed icon.
                boolean isAllSelected = true;
                for (ImageBean imageBean : mPhotos) {
                    for (ImageStateBean imageStateBean : imageBean.imageStateBeanLists) {
                        if (!imageStateBean.isSelected) {
                            isAllSelected = false;
                        }
                    }
                }
                if (!isAllSelected) {
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAll(true);
                } else {
                    selectOrInverseAll(false);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                // selectOrInverseAll does not redraw, so the adapter is notified here.
                fileAdapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }

    private void share() {
        Intent intent = new Intent();
        ArrayList<Uri> uris = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (Uri uri : uriList) {
                uris.add(uri);
            }
        } else {
            for (Uri uri : uriList) {
                uris.add(uri);
            }
        }
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        // The grant flags let the receiving app open the content Uris without holding storage
        // permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    // 分享图片，单个
    private void ShareImageToWeiXin() {
        // Shares the first Uri as one image; on Android N and later the read grant lets the target
        // app open the content Uri.
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        Uri uri = uriList.get(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        textIntent.putExtra(Intent.EXTRA_STREAM, uri);
        textIntent.setType("image/*");
        Intent chooser = Intent.createChooser(textIntent, getString(R.string.share));
        // When no installed app handles the intent, the chooser is not started and the press has
        // no visible effect.
        if (textIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(chooser);
        }
    }

    // 分享单个视频
    private void ShareFileToWeiXin() {
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        Uri uri = uriList.get(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        textIntent.putExtra(Intent.EXTRA_STREAM, uri);
        textIntent.setType("video/*");
        Intent chooser = Intent.createChooser(textIntent, getString(R.string.share));
        if (textIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(chooser);
        }
    }


    // 获取缩略图
    private Bitmap getThumbnail(@NonNull String videoPath, int width) {
        // Two-pass decode: the first pass reads only the size, then inSampleSize is the shorter
        // side divided by width. Example: 4000x3000 with width 300 gives 3000/300 = 10, which the
        // decoder rounds down to 8; a width larger than the shorter side gives 0, treated as 1. A
        // width of 0 throws ArithmeticException.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(videoPath, options);

        int parent = Math.min(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = parent / width;
        return BitmapFactory.decodeFile(videoPath, options);
    }

    private Uri getVideoContentUri(Context context, File videoFile) {
        String videoPath = videoFile.getAbsolutePath();
        Uri uri = null;
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?",
                new String[]{videoPath}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            // The cursor is closed whether or not a row matched.
            cursor.close();
        }
        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, videoPath);
            uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (uri == null)
            return FileProvider.getUriForFile(context, mActivity.getPackageName() + ".fileProvider", videoFile);
        return uri;
    }

    /**
     * With the permission missing mPhotos keeps its previous content and no count broadcast is
     * sent.
     */
    private void checkImagesWithPermission(Context context) {
        if (PermissionUtils.hasStoragePermission(getActivity())) {
            checkImages(context);
        }
    }

    /**
     * The whole list is built into a local imageBeans on the pool thread, so mPhotos is only
     * cleared and refilled on the main thread and the adapter never sees a half-built list.
     */
    private void checkImages(Context context) {
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final List<ImageBean> imageBeans = new ArrayList<>();
                GetMediaInfo getMediaInfo =
                        new GetMediaInfo(mActivity, tag);
                imageBeans.addAll(getMediaInfo.getImages());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPhotos.clear();
                        mPhotos.addAll(imageBeans);
                        fileAdapter.notifyDataSetChanged();
                        // Sent as a message rather than handled inline, so the empty-view switch
                        // and count broadcast run in a later main-thread step.
                        uiHandler.sendEmptyMessage(UPDATE_IMG);
                    }
                });
            }
        });
    }

    /**
     * A Handler made with no arguments binds to the Looper of the thread creating the fragment,
     * which is the thread the posted load results run on.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_IMG) {
                // A non-empty list shows the ListView; an empty one shows the no-photo layout
                // instead.
                if (!mPhotos.isEmpty()) {
                    noImageLayout.setVisibility(View.GONE);
                    mGroupListView.setVisibility(View.VISIBLE);
                } else {
                    noImageLayout.setVisibility(View.VISIBLE);
                    mGroupListView.setVisibility(View.GONE);
                }
                fileAdapter.notifyDataSetChanged();
                setImageSize();
            }
        }
    };

    /**
     * Broadcasts the group count after each load; listeners receive mPhotos.size() as mPhotosSize.
     */
    private void setImageSize() {
        Intent intent = new Intent();
        intent.setAction(GET_IMAFE_TOTAL_SUCCESS);
        intent.putExtra("mPhotosSize", mPhotos.size());
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Orders ComparatorImageBean by lastModified, newest first.
     */
    public static class FileComparatorUp implements Comparator<ComparatorImageBean> {
        public int compare(ComparatorImageBean file1, ComparatorImageBean file2) {
            // An older file1 returns 1 and sorts after file2. Example: lastModified 100 against
            // 200 gives 1, 200 against 100 gives -1, equal values give 0.
            if (file1.lastModified < file2.lastModified) {
                return 1;
            } else if (file1.lastModified == file2.lastModified) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Needs at least six parts, as year, month, day, hour, minute and second, joined as "a-b-c
     * d:e:f" and parsed by TimeUtils.string2long; fewer than six throws
     * ArrayIndexOutOfBoundsException.
     */
    private long getTimeMillByTime(String[] strings) {
        String timeStr = strings[0] + "-" + strings[1] + "-" + strings[2] + " " +
                strings[3] + ":" + strings[4] + ":" + strings[5];

        return TimeUtils.string2long(timeStr);
    }

    // receiver
    public void regFilter() {
        // Set before registering so onDestroy knows a receiver exists to remove.
        isRegFilter = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SET_IMAFE_CHECKED_SUCCESS);
        // The second action reloads the list after a video is deleted elsewhere.
        intentFilter.addAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While hidden, both actions are dropped; onHiddenChanged reloads and resets edit mode
            // when the fragment is shown again.
            if (isHide) {
                return;
            }

            String action = intent.getAction();
            if (action.equals(SET_IMAFE_CHECKED_SUCCESS)) {
                // Edit-mode broadcasts are ignored while the list is empty, so the action bar
                // never appears over the empty layout.
                if (mPhotos == null || mPhotos.size() == 0) {
                    return;
                }
                isEditPhoto = intent.getBooleanExtra("isEditPhoto", false);
                boolean collectionIsNotShow = intent.getBooleanExtra("collection_is_not_show", false);
                if (isEditPhoto) {
                    bottomFrame.setVisibility(View.VISIBLE);
                    if (collectionIsNotShow) {
                        ll_collection_photo.setVisibility(View.GONE);
                    } else {
                        ll_collection_photo.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Leaving edit mode clears every selection and resets the select-all icon, so
                    // no stale selection carries into the next edit session.
                    bottomFrame.setVisibility(View.GONE);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                    selectOrInverseAll(false);
                }
                if (fileAdapter != null) {
                    fileAdapter.setEditAble(isEditPhoto);
                }
            } else if (action.equals("MP4PlayActivity_DEL_VIDEO_SUCCESS")) {
                // The reload is asynchronous; the notify right after redraws the current data
                // until the posted result replaces it.
                checkImages(mActivity);
                fileAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Removes the file at path directly on the file system, outside MediaStore and without
     * touching mPhotos.
     */
    public static final void deleteImageByPath(String path) {
        File file = new File(path);
        file.delete();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            isRegFilter = false;
            // Unregisters from the same activity that regFilter registered with.
            getActivity().unregisterReceiver(receiver);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (isEditPhoto) {
                isEditPhoto = false;
                fileAdapter.setEditAble(isEditPhoto);
                bottomFrame.setVisibility(View.GONE);
                iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
            }
            checkImagesWithPermission(mActivity);
            fileAdapter.notifyDataSetChanged();
        }
        isHide = hidden;
    }

    /**
     * Sets isSelected to b on every item in every group; it does not redraw, so callers refresh
     * the adapter themselves.
     */
    public void selectOrInverseAll(boolean b) {
        for (ImageBean imageBean : mPhotos) {
            List<ImageStateBean> imageStateBeanLists = imageBean.imageStateBeanLists;
            for (ImageStateBean imageStateBean : imageStateBeanLists) {
                imageStateBean.isSelected = b;
            }
        }
    }

    public final static int OS_11_REQUEST_DELETE = 0x47;

    /**
     * On a pool thread, deletes the MediaStore image row whose _ID equals imgId; the call returns
     * at once and gives callers no result or completion signal.
     */
    public static void deleteImgByUri(Context context, String imgId) {
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = context.getContentResolver();
                // id is bound as an argument rather than concatenated into the selection
                String where = MediaStore.Images.Media._ID + "=?";
                resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{String.valueOf(imgId)});
            }
        });
    }

    /**
     * Set true in onPause and false again in onResume.
     */
    private boolean isPause = false;

    @Override
    public void onResume() {
        super.onResume();
        if (isPause) {
            isPause = false;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

}
