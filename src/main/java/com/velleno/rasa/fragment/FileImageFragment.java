/*
 * Shows the media items returned by GetImageInfo as groups of entries and, in edit mode, lets the
 * user share, save, delete or select all of the selected entries. A path containing "video" marks
 * an entry as a video. mPhotos is the model that every action walks: each ImageBean holds a list
 * of ImageStateBean entries with a selection flag, path and URI. Edit mode and reloads are driven
 * by broadcasts, through a receiver that initData registers and onDestroy unregisters. After a
 * load, a Handler message updates the empty-state views and broadcasts the count.
 */
package com.velleno.rasa.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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

import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.ProtocolPlayActivity;
import com.velleno.rasa.adapter.FileAdapter;
import com.velleno.rasa.helper.media.GetImageInfo;
import com.velleno.rasa.model.ImageBean;
import com.velleno.rasa.model.ImageStateBean;
import com.velleno.rasa.utils.CaptureDelete;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.MediaManager;
import com.velleno.rasa.utils.NetworkUtils;
import com.velleno.rasa.utils.PermissionUtils;
import com.velleno.rasa.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the four bottom-bar buttons; onClick tells them apart by view id.
 */
public class FileImageFragment extends MyBaseFragment implements View.OnClickListener {

    private static final String TAG="FileImageFragment";
    /**
     * The what code of the message that checkImages posts to uiHandler to refresh the views after
     * a load.
     */
    private static final int UPDATE_IMG = 10;
    /**
     * Passed to GetImageInfo to choose what gets loaded; initView restores it from the arguments
     * Bundle, so it also holds when the fragment is rebuilt through the no-arg constructor.
     */
    private boolean tag = false;
    private LinearLayout noImageLayout;
    private LinearLayout ll_multi_photo;
    private LinearLayout ll_collection_photo;
    private LinearLayout ll_share_photo;
    private LinearLayout ll_del_photo;
    private String wifiName;
    private ListView mGroupListView;
    /**
     * Groups of entries, each with its own entry list. Every action scans both levels, and a group
     * is dropped once its entry list becomes empty.
     */
    private List<ImageBean> mPhotos = new ArrayList<>();
    private LinearLayout bottomFrame;
    private ImageView iv_multi_photo;
    /**
     * Edit mode, set by the CHECKED_SUCCESS broadcast; while true the bottom action bar is shown
     * and the adapter is told it is editable.
     */
    private boolean isEditPhoto = false;
    private FileAdapter fileAdapter;


    /**
     * Set only by regFilter, so onDestroy calls unregisterReceiver just when a registration
     * happened, and at most once.
     */
    private boolean isRegFilter = false;

    /**
     * Built by the share branch of onClick and read by the share helpers; the single-item helpers
     * use only element 0.
     */
    private ArrayList<Uri> uriList;
    /**
     * Holds the path of every selected entry, images as well as videos.
     */
    private ArrayList<String> videoList;
    /**
     * Starts true for each share and becomes false as soon as one selected path contains "video".
     */
    private boolean isAllImage;
    private List<String> times = new ArrayList<>();
    private boolean isPause = false;
    public FileImageFragment() {
        super();
    }

    /**
     * Keeps tag in the arguments Bundle as well as the field, because a rebuilt fragment gets its
     * arguments back but not its field values.
     */
    @SuppressLint("ValidFragment")
    public FileImageFragment(boolean tag) {
        super();
        this.tag = tag;
        Bundle args = new Bundle();
        args.putBoolean("tag", tag);
        setArguments(args);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False when there are no arguments, as happens with the no-arg constructor.
        tag = getArguments() != null && getArguments().getBoolean("tag");

        View view = inflater.inflate(R.layout.fragment_image_manager_file,container,false);

        mGroupListView = (ListView) view.findViewById(R.id.datalist);
        noImageLayout  = (LinearLayout) view.findViewById(R.id.no_photo_layout);
        bottomFrame = (LinearLayout) view.findViewById(R.id.fl_bottom);
        ll_share_photo = (LinearLayout) view.findViewById(R.id.ll_share_photo);
        ll_collection_photo = (LinearLayout) view.findViewById(R.id.ll_collection_photo);
        ll_del_photo = (LinearLayout) view.findViewById(R.id.ll_del_photo);
        ll_multi_photo = (LinearLayout) view.findViewById(R.id.ll_multi_photo);
        iv_multi_photo = (ImageView) view.findViewById(R.id.iv_multi_photo);

        return view;
    }

    @Override
    protected void initData() {
        // Loads before the adapter exists, which works because the UPDATE_IMG message is only
        // queued here and handled after fileAdapter has been set below. Without storage permission
        // nothing loads and the list stays empty.
        checkImagesWithPermission(mActivity);

        fileAdapter = new FileAdapter(getActivity(), mPhotos, false);
        mGroupListView.setAdapter(fileAdapter);

        // Must come before any broadcast is expected; the matching unregister is in onDestroy.
        regFilter();

        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        ll_multi_photo.setOnClickListener(this);
        ll_collection_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Fast repeat taps are dropped so one action cannot start twice.
        if(DoubleClickAble.isFastDoubleClick())
            return;
        switch(v.getId()){
            case R.id.ll_share_photo:
                // Sharing is blocked while connected to a "ZWAP_" network
                wifiName = NetworkUtils.getWifiName(mActivity.getApplicationContext());
                if (!TextUtils.isEmpty(wifiName)) {
                    if (wifiName.startsWith("ZWAP_")) {
                        ToastUtil.showToast(getActivity(),getString(R.string.ap_tips_enabel_share));
                        return;
                    }
                }
                // First pass only checks whether anything is selected, so the user can be told to
                // pick a file before any list is built.
                boolean isSelected = false;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeans = imageBean.imageStateBeanLists;
                    for (int i = 0; i < imageStateBeans.size(); i++) {
                        if (imageStateBeans.get(i).isSelected) {
                            isSelected = true;
                        }
                    }
                }

                if (!isSelected) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                } else {
                    // Second pass collects one URI per selected entry: getVideoUri for paths
                    // containing "video", imageUri for all others.
                    uriList = new ArrayList<>();
                    videoList = new ArrayList<>();
                    isAllImage = true;
                    for (ImageBean imageBean : mPhotos) {
                        List<ImageStateBean> imageStateBeans = imageBean.imageStateBeanLists;
                        for (int i = 0; i < imageStateBeans.size(); i++) {
                            if (imageStateBeans.get(i).isSelected) {
                                String str = imageStateBeans.get(i).imagePath;

                                videoList.add(str);

                                if (str.contains("video")) {
                                    String ss = str.substring(str.lastIndexOf("video_")+6,str.lastIndexOf("."));

                                    isAllImage = false;
                                    uriList.add(imageStateBeans.get(i).getVideoUri());
                                }else{
                                    uriList.add(imageStateBeans.get(i).imageUri);
                                }
                            }
                        }
                    }

                    if(!isAllImage  && videoList.size()==1){
                        String temp = videoList.get(0);
                        String ss = temp.substring(temp.lastIndexOf("video_")+6,temp.lastIndexOf("."));
                        ss = ss.lastIndexOf(".") >= 0 ? ss.substring(0,ss.lastIndexOf(".")) : ss;
                        ss = ss+".mp4";
                    }

                    // Routing, given at least one selection: 1 image goes to ShareImageToWeiXin, 1
                    // video to ShareFileToWeiXin, 5 images to share(), 10 images to a 9-item limit
                    // toast, and 2 items including a video to the video-only-single toast.
                    if (uriList.size() <= 1) {

                        if(isAllImage){
                            ShareImageToWeiXin();
                        }else{
                            ShareFileToWeiXin();
                        }

                    } else {
                        if(isAllImage || (!isAllImage && uriList.size()<=1)) {
                            if(uriList.size()>9){
                                ToastUtil.showToast(mActivity,getResources().getString(R.string.Share_pictures_9));
                                return;
                            }
                            share();
                        }else{
                            ToastUtil.showToast(mActivity,getResources().getString(R.string.video_only_supports_single_sharing));
                        }
                    }

                }
                break;
            // Follows the same network and selection checks as share, then saves each selected
            // entry through MediaManager.saveScreenShot and shows a toast for each save that
            // returns true.
            case R.id.ll_collection_photo:
                wifiName = NetworkUtils.getWifiName(mActivity.getApplicationContext());
                if (!TextUtils.isEmpty(wifiName)) {
                    if (wifiName.startsWith("ZWAP_")) {
                        ToastUtil.showToast(getActivity(),getString(R.string.ap_tips_enabel_share));
                        return;
                    }
                }
                boolean isCoSelected = false;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeans = imageBean.imageStateBeanLists;
                    for (int i = 0; i < imageStateBeans.size(); i++) {
                        if (imageStateBeans.get(i).isSelected) {
                            isCoSelected = true;
                        }
                    }
                }

                if (!isCoSelected) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                } else {
                    for (ImageBean imageBean: mPhotos) {
                        List<ImageStateBean> imageStateBeans = imageBean.imageStateBeanLists;
                        for (int i = 0; i < imageStateBeans.size(); i++) {
                            if (imageStateBeans.get(i).isSelected) {
                                String str = imageStateBeans.get(i).imagePath;
                                // Checked for every entry; if storage is not mounted the loop
                                // returns at once, so entries saved earlier in the loop stay
                                // saved.
                                if (!Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    ToastUtil.showToast(getActivity(),
                                            getActivity().getText(R.string.tips_no_sdcard).toString());
                                    return;
                                } else{
                                    if (MediaManager.saveScreenShot(getActivity(), str,imageStateBeans.get(i).imageUri)) {
                                        ToastUtil.showToast(getActivity(), getString(R.string.collect_tip));
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            // The break below leaves only the inner loop, but one selected entry is enough to set
            // the flag.
            case R.id.ll_del_photo:

                boolean isDelSelected = false;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeans = imageBean.imageStateBeanLists;
                    for (int i = 0; i < imageStateBeans.size(); i++) {
                        if (imageStateBeans.get(i).isSelected) {
                            isDelSelected = true;
                            break;
                        }
                    }
                }

                if (!isDelSelected) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                } else {

                    // Nothing is removed until the user confirms; cancel only closes the dialog.
                    new AlertDialog.Builder(getActivity()).setMessage(R.string.confirm_delete)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    // delPhotoLists is reused for each group and cleared at the
                                    // start of it, so it only ever holds that group's selected
                                    // entries.
                                    List<ImageStateBean> delPhotoLists = new ArrayList<>();
                                    List<ImageBean> delImageBeans = new ArrayList<>();
                                    List<String> delNameLits = new ArrayList<String>();
                                    List<String> delVideoNameLits = new ArrayList<String>();
                                    List<Uri> delLists = new ArrayList<Uri>();
                                    for (ImageBean imageBean : mPhotos) {
                                        delPhotoLists.clear();
                                        List<ImageStateBean> imageStateBeans = imageBean.imageStateBeanLists;
                                        for (ImageStateBean imageState : imageStateBeans) {
                                            if (imageState.isSelected) {

                                                delPhotoLists.add(imageState);

                                                String ss = imageState.imageUri.toString();

                                                delLists.add(Uri.parse(ss));
                                                delNameLits.add(ss.substring(ss.lastIndexOf("/") + 1));

                                                // A video entry adds its video URI and name as well,
                                                // so delLists can hold two URIs for one selected
                                                // item.
                                                if (imageState.imagePath.contains("video")) {
                                                    Uri uri = imageState.getVideoUri();
                                                    if (uri != null) {
                                                        delLists.add(uri);

                                                        String uriVideo = uri.toString();
                                                        delVideoNameLits.add(uriVideo.substring(uriVideo.lastIndexOf("/") + 1));
                                                    }
                                                }
                                            }
                                        }
                                        // The model is pruned before CaptureDelete runs, so the
                                        // list shows the removal whatever the result of the file
                                        // delete.
                                        imageStateBeans.removeAll(delPhotoLists);
                                        if (imageStateBeans.isEmpty()) {
                                            delImageBeans.add(imageBean);
                                        }
                                    }
                                    // Groups whose entry lists were emptied above are removed, so
                                    // no empty header stays in the list.
                                    if (!delImageBeans.isEmpty()) {
                                        mPhotos.removeAll(delImageBeans);
                                    }

                                    // The callback refreshes the adapter and resets the select-all
                                    // icon whatever value isSuccess has.
                                    final CaptureDelete captureDelete = new CaptureDelete(mActivity, delNameLits, delVideoNameLits, delLists);
                                    captureDelete.delete(new CaptureDelete.FileDeleteCallback() {
                                        @Override
                                        public void onDeleteSuccess(boolean isSuccess) {

                                            fileAdapter.setPhotoData(mPhotos);
                                            iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);

                                            // When the last group is gone, edit mode ends, a size
                                            // of 0 is broadcast to the listening screen, and the
                                            // empty layout replaces the list.
                                            if (mPhotos.isEmpty()) {
                                                isEditPhoto = false;
                                                fileAdapter.setEditAble(isEditPhoto);
                                                bottomFrame.setVisibility(View.GONE);

                                                Intent intent = new Intent();
                                                intent.putExtra("mPhotosSize",mPhotos.size());
                                                intent.setAction("FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS");
                                                MyApplication.app.sendBroadcast(intent);

                                                noImageLayout.setVisibility(View.VISIBLE);
                                                mGroupListView.setVisibility(View.GONE);
                                            }
                                            // Called after every delete callback, not just when
                                            // videos were deleted.
                                            ProtocolPlayActivity.delVideoSuccess();
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                break;

            case R.id.ll_multi_photo:

                // Starts true, so an empty list counts as fully selected and a tap takes the
                // clear-all path.
                boolean isAllSelected = true;

                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeans = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageState : imageStateBeans) {
                        if (!imageState.isSelected) {
                            isAllSelected = false;
                        }
                    }
                }


                // Toggle: if any entry is unselected, everything is selected; only when all are
                // already selected is everything cleared.
                if (!isAllSelected) {
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAll(true);
                } else {
                    selectOrInverseAll(false);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }

                // selectOrInverseAll changes only the model flags, so the list has to be refreshed
                // here.
                fileAdapter.notifyDataSetChanged();
                break;
        }

    }

    private void share() {
        Intent intent = new Intent();
        ArrayList<Uri> images = new ArrayList<Uri>();
        if (Build.VERSION.SDK_INT >= 24) {
            for (Uri mUri : uriList) {
                images.add(mUri);
            }
        } else {
            for (Uri mUri : uriList) {
                images.add(mUri);
            }
        }

        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        String str = "image/*";
        intent.setType(str);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));

    }

    private void ShareImageToWeiXin() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri uri;
        String path ="image/*";


        uri = uriList.get(0);
        if (Build.VERSION.SDK_INT >= 24) {
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);


        shareIntent.setType(path);
        Intent chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share));
        if (shareIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(chooserIntent);
        }
    }

    private void ShareFileToWeiXin() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri uri;

        uri = uriList.get(0);
        if (Build.VERSION.SDK_INT >= 24) {
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        shareIntent.setType("video/*");
        Intent chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share));
        if (shareIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(chooserIntent);
        }
    }

    /**
     * Gets a content URI for a video file in up to three steps: look up its _ID in MediaStore by
     * DATA path and append it to the external video base URI; otherwise insert a new row with that
     * path; and if that also gives null, use FileProvider with the package name plus
     * ".fileProvider" as authority.
     */
    private Uri getVideoContentUri(Context context, File videoFile){
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?",
                new String[] {filePath}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            // The cursor is closed before the fallbacks run, whether or not a row matched.
            cursor.close();
        }
        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, filePath);
            uri = context.getContentResolver().insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (uri == null) {
            uri = FileProvider.getUriForFile(context, mActivity.getPackageName() + ".fileProvider", videoFile);
        }
        return uri;
    }

    /**
     * Returns quietly when storage permission is missing; it does not ask for it, so the list and
     * count stay unchanged.
     */
    private void checkImagesWithPermission(final Context context) {
        if (!PermissionUtils.hasStoragePermission(getActivity())) {
            return;
        }
        checkImages(context);
    }

    /**
     * Clears and refills mPhotos in place, so the field keeps the same list object that was given
     * to FileAdapter, and then posts UPDATE_IMG for the view update.
     */
    private void checkImages(Context context) {
        List<ImageBean> imageBeans = new ArrayList<>();
        GetImageInfo getImageInfo = new GetImageInfo(mActivity,tag);
        imageBeans.addAll(getImageInfo.getImages());
        mPhotos.clear();
        mPhotos.addAll(imageBeans);

        uiHandler.sendEmptyMessage(UPDATE_IMG);
    }

    /**
     * Built with the no-arg Handler constructor, so messages run on the looper of the thread that
     * created the fragment.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case UPDATE_IMG:

                    // Switches between the list and the empty layout, then broadcasts the new
                    // count.
                    if (!mPhotos.isEmpty()) {
                        noImageLayout.setVisibility(View.GONE);
                        mGroupListView.setVisibility(View.VISIBLE);
                    } else {
                        noImageLayout.setVisibility(View.VISIBLE);
                        mGroupListView.setVisibility(View.GONE);
                    }

                    fileAdapter.notifyDataSetChanged();
                    setImageSize();

                    break;
            }
        }
    };


    /**
     * Reacts to four actions sent by other screens, all of them registered in regFilter.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Ignored while the list is empty. Leaving edit mode also clears every selection and
            // resets the select-all icon, and collection_is_not_show can hide the save button.
            if (action.equals("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS")){
                if (mPhotos == null || mPhotos.size() == 0)
                    return;
                isEditPhoto = intent.getBooleanExtra("isEditPhoto",false);
                boolean collectionIsNotShow = intent.getBooleanExtra("collection_is_not_show",false);
                if (isEditPhoto) {
                    bottomFrame.setVisibility(View.VISIBLE);
                    if (collectionIsNotShow) {
                        ll_collection_photo.setVisibility(View.GONE);
                    } else {
                        ll_collection_photo.setVisibility(View.VISIBLE);
                    }
                } else {
                    bottomFrame.setVisibility(View.GONE);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                    selectOrInverseAll(false);
                }

                if (fileAdapter != null) {
                    fileAdapter.setEditAble(isEditPhoto);
                }
            }
            else if(action.equals("MP4PlayActivity_DEL_VIDEO_SUCCESS")) {
                checkImagesWithPermission(mActivity);
                fileAdapter.notifyDataSetChanged();
            }
            else if (action.equals("FileManagerByTypeFragment_SET_TYPE_CHANGE_SUCCESS")) {
                if (isEditPhoto) {
                    isEditPhoto = false;
                    bottomFrame.setVisibility(View.GONE);
                    if (fileAdapter != null) {
                        fileAdapter.setEditAble(isEditPhoto);
                    }
                }
            }else if (action.equals("FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_IMAGE"))  {
                if (isEditPhoto) {
                    isEditPhoto = false;
                    bottomFrame.setVisibility(View.GONE);
                    fileAdapter.setEditAble(isEditPhoto);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                checkImagesWithPermission(mActivity);
                fileAdapter.notifyDataSetChanged();
                setImageSize();
            }
        }
    };

    /**
     * Sets the flag first so that onDestroy knows a receiver was registered.
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS");
        intentFilter.addAction("FileManagerByTypeFragment_SET_TYPE_CHANGE_SUCCESS");
        intentFilter.addAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        intentFilter.addAction("FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_IMAGE");

        // Registered on the host activity, so it has to be unregistered on that same activity.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            isRegFilter = false;
            getActivity().unregisterReceiver(receiver);
        }
    }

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
        // Set on every pause; onResume clears it again.
        isPause = true;
    }


    /**
     * mPhotos.size() counts groups, not entries; for example, 3 groups holding 10 images broadcast
     * 3.
     */
    private void setImageSize() {
        Intent intent = new Intent();
        intent.setAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        intent.putExtra("mPhotosSize",mPhotos.size());
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Sets the flag of every entry in every group to isCheck. It does not refresh the adapter, so
     * callers have to do that themselves.
     */
    public void selectOrInverseAll(boolean isCheck) {
        for (ImageBean imageBean : mPhotos) {
            List<ImageStateBean> imageStateBeans = imageBean.imageStateBeanLists;
            for (ImageStateBean imageState : imageStateBeans) {
                imageState.isSelected = isCheck;
            }
        }
    }
}
