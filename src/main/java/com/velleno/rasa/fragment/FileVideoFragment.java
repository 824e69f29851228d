/*
 * Lists media entries, grouped into ImageBean objects, and lets the user select entries to share,
 * save or delete. The list is scanned on a pool thread, and the same mPhotos list object is
 * refilled on the main thread, so the adapter always sees the current data. Selections live in
 * each ImageStateBean's isSelected flag and are read by every bottom-bar action. Edit mode is
 * switched on and off by broadcasts from other screens, and the receiver is registered in initData
 * and unregistered in onDestroy. Each refill also broadcasts the group count so other screens can
 * show it.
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
import android.os.Parcelable;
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
import com.velleno.rasa.helper.media.GetVideoInfo;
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
import java.util.Iterator;
import java.util.List;

public class FileVideoFragment extends MyBaseFragment implements View.OnClickListener{
    private static final String TAG = "FileVideoFragment";
    /**
     * Message code handled by uiHandler. It is sent after each scan refill to swap between the
     * empty placeholder and the list and to broadcast the count.
     */
    private static final  int UPDATE_IMG = 10;
    private ListView mGroupListView;
    private FileAdapter fileAdapter;

    private LinearLayout noImageLayout;

    private LinearLayout ll_share_photo;
    private LinearLayout ll_collection_photo;
    private LinearLayout ll_del_photo;
    private LinearLayout ll_multi_photo;

    private LinearLayout bottomFrame;

    private ImageView iv_multi_photo;

    private String wifiName;
    /**
     * Rebuilt on every share tap. uriList holds one URI per selected entry, and the single-item
     * share helpers read its first element.
     */
    private ArrayList<Uri> uriList;
    private ArrayList<String> videoList;
    private boolean isAllImage;

    /**
     * Passed unchanged to GetVideoInfo on every scan. It is restored from the arguments in
     * initView, so a recreated fragment scans with the same value.
     */
    private boolean tag = false;


    public FileVideoFragment(){}
    /**
     * The tag is kept in the arguments too, so a fragment the framework recreates through the
     * no-argument constructor gets it back in initView.
     */
    @SuppressLint("ValidFragment")
    public FileVideoFragment(boolean tag){
        this.tag = tag;
        Bundle args = new Bundle();
        args.putBoolean("tag", tag);
        setArguments(args);
    }

    /**
     * The same list instance is handed to FileAdapter, so it is only ever cleared and refilled or
     * pruned in place, never reassigned. Each ImageBean holds a list of ImageStateBean entries
     * with their own selection flags.
     */
    private List<ImageBean> mPhotos = new ArrayList<>();
    /**
     * Set by broadcasts. It drives bottomFrame visibility and the adapter's edit mode, and it is
     * cleared when every entry has been deleted.
     */
    private boolean isEditPhoto = false;
    /**
     * Guards onDestroy so the receiver is unregistered only if regFilter actually ran, and only
     * once.
     */
    private boolean isRegFilter = false;
    private List<String> times = new ArrayList<>();
    /**
     * While the fragment is hidden, the receiver drops every broadcast, so a hidden instance does
     * not react to edit-mode or rescan requests.
     */
    private boolean isHide = false;
    private boolean isPause = false;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * fragment. The scan's posted refill therefore runs on that thread, which is the one allowed
     * to touch the views.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_IMG) {
                // Runs after each refill. It shows the placeholder when there are no groups, then
                // notifies the adapter and broadcasts the new group count.
                if (mPhotos.isEmpty()) {
                    noImageLayout.setVisibility(View.VISIBLE);
                    mGroupListView.setVisibility(View.GONE);
                } else {
                    noImageLayout.setVisibility(View.GONE);
                    mGroupListView.setVisibility(View.VISIBLE);
                }
                fileAdapter.notifyDataSetChanged();
                setImageSize();
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing arguments bundle, as with the no-argument constructor used directly, yields
        // false.
        tag = getArguments() != null && getArguments().getBoolean("tag");
        View view = inflater.inflate(R.layout.fragment_video_manager_file, container, false);
        mGroupListView = view.findViewById(R.id.datalist);
        noImageLayout = view.findViewById(R.id.no_photo_layout);
        bottomFrame = view.findViewById(R.id.fl_bottom);

        ll_share_photo = view.findViewById(R.id.ll_share_photo);
        ll_collection_photo = view.findViewById(R.id.ll_collection_photo);
        ll_del_photo = view.findViewById(R.id.ll_del_photo);
        ll_multi_photo = view.findViewById(R.id.ll_multi_photo);

        iv_multi_photo = view.findViewById(R.id.iv_multi_photo);


        return view;
    }

    @Override
    protected void initData() {
        // The scan starts before fileAdapter is assigned. This is safe because its result is
        // posted to the main-thread handler, which only runs after initData has returned and the
        // adapter exists.
        checkImagesWithPermission(mActivity);
        fileAdapter = new FileAdapter(getActivity(), mPhotos, false);
        mGroupListView.setAdapter(fileAdapter);

        // Registered once per view setup. It must stay paired with the unregister call in
        // onDestroy.
        regFilter();

        ll_share_photo.setOnClickListener(this);
        ll_collection_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        ll_multi_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored, so a double tap cannot open two choosers or two delete
        // dialogs.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()){
            case R.id.ll_share_photo:   //分享多张图片或分享图片和视频
                // The first pass only checks whether anything is selected, so the user gets a
                // prompt instead of an empty share.
                boolean isSelectImage1 = false;
                for(ImageBean imageBean:mPhotos){
                    for(ImageStateBean imageStateBean:imageBean.imageStateBeanLists){
                        if(imageStateBean.isSelected){
                            isSelectImage1 = true;
                        }
                    }
                }
                if(!isSelectImage1){
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }

                // The selection is passed the share check, so every selected entry adds exactly
                // one URI, and uriList has at least one element below.
                uriList = new ArrayList<>();
                videoList = new ArrayList<>();
                isAllImage = true; //分享文件类型

                for(ImageBean imageBean:mPhotos){
                    for(ImageStateBean imageStateBean:imageBean.imageStateBeanLists){
                        if(imageStateBean.isSelected){
                            String imagePath = imageStateBean.imagePath;
                            videoList.add(imagePath);
                            // Any path containing "video" counts as a video. It is shared through
                            // getVideoUri rather than imageUri, and it marks the batch as not all
                            // images.
                            if (imagePath.contains("video")) {
                                String videoName = imagePath.substring(imagePath.lastIndexOf("video_")+6, imagePath.lastIndexOf("."));

                                isAllImage = false;
                                uriList.add(imageStateBean.getVideoUri());
                            } else {
                                uriList.add(imageStateBean.imageUri);
                            }
                        }
                    }
                }
                if(isAllImage==false&&videoList.size()==1){
                    String videoString = videoList.get(0);
                    String videoName = videoString.substring(videoString.lastIndexOf("video_")+6, videoString.lastIndexOf("."));
                    String filename = videoName.lastIndexOf(".") >= 0 ? videoName.substring(0, videoName.lastIndexOf(".")) : videoName;
                    filename +=".mp4";
                }


                // Examples: 3 selected images go to share(); an image plus a video shows the
                // single-video toast; 10 images show the nine-picture limit toast; one image goes
                // to ShareImageToWeiXin; one video goes to ShareFileToWeiXin.
                if(uriList.size()>1){
                    if(isAllImage==false && uriList.size()>1){
                        ToastUtil.showToast(mActivity,getResources().getString(R.string.video_only_supports_single_sharing));//提示分享多个无法处理
                    }else if(uriList.size() > 9){
                        ToastUtil.showToast(mActivity,getResources().getString(R.string.Share_pictures_9));//提示最多支持9张图分享
                    }else{
                        share();
                    }
                }else{
                    if(isAllImage){
                        ShareImageToWeiXin();
                    }else{
                        ShareFileToWeiXin();
                    }
                }
                break;
            case R.id.ll_collection_photo://收藏
                // Saving is refused when the current Wi-Fi name starts with "ZWAP_", before the
                // selection is even checked.
                wifiName = NetworkUtils.getWifiName(mActivity.getApplicationContext());
                if (!TextUtils.isEmpty(wifiName)&&wifiName.startsWith("ZWAP_")) {
                    ToastUtil.showToast(getActivity(), getString(R.string.ap_tips_enabel_share));
                    return;
                }
                boolean isSelectImage = false;
                for(ImageBean imageBean:mPhotos){
                    for(ImageStateBean imageStateBean:imageBean.imageStateBeanLists){
                        if(imageStateBean.isSelected){
                            isSelectImage = true;
                        }
                    }
                }
                if(!isSelectImage){
                    ToastUtil.showToast(mActivity,getString(R.string.pleaseselectfile));
                    return;
                }
                // Each selected entry is saved separately through MediaManager.saveScreenShot,
                // with a toast for each success. The storage check sits inside the loop, so
                // unmounted storage returns at the first selected entry and nothing is saved.
                for(ImageBean imageBean:mPhotos){
                    for(ImageStateBean imageStateBean:imageBean.imageStateBeanLists){
                        if(imageStateBean.isSelected){
                            String pathFile = imageStateBean.imagePath;
                            if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                String tips = getActivity().getText(R.string.tips_no_sdcard).toString();
                                ToastUtil.showToast(getActivity(), tips);
                                return;
                            }
                            if(MediaManager.saveScreenShot(getActivity(), pathFile,imageStateBean.imageUri)){
                                ToastUtil.showToast(getActivity(),getString(R.string.collect_tip));
                            }

                        }
                    }

                }
                break;
            case R.id.ll_del_photo:
                // The break only leaves the inner loop. The outer loop keeps scanning, but the
                // flag is already true.
                boolean isSelectImage2 = false;
                for (ImageBean imageBean : mPhotos) {
                    for (ImageStateBean imageStateBean : imageBean.imageStateBeanLists) {
                        if (imageStateBean.isSelected) {
                            isSelectImage2 = true;
                            break;
                        }
                    }
                }
                if (!isSelectImage2) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }
                // Nothing is removed unless the user confirms. Cancel only closes the dialog and
                // leaves the selection intact.
                new AlertDialog.Builder(getActivity()).setMessage(R.string.confirm_delete)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                List<ImageStateBean> selectImageStateBean = new ArrayList<>();
                                List<ImageBean> removeImageBean = new ArrayList<>();

                                List<String> deleteImages = new ArrayList<>();
                                List<String> deleteVideos = new ArrayList<>();
                                List<Uri> deleteUris = new ArrayList<>();
                                // For each group, it collects the selected entries and records
                                // their URIs and the last path segment as the name. For example,
                                // ".../images/media/42" gives "42". A video entry also adds its
                                // video URI and name when getVideoUri is not null.
                                for (ImageBean imageBean : mPhotos) {
                                    // This list is reused for every group and cleared first, so
                                    // removeAll only strips this group's own selections.
                                    selectImageStateBean.clear();
                                    List<ImageStateBean> imageStateBeanLists = imageBean.imageStateBeanLists;
                                    //收集选中的文件用于删除，并将其从集合中移除
                                    for (ImageStateBean imageStateBean : imageStateBeanLists) {
                                        if (imageStateBean.isSelected) {
                                            selectImageStateBean.add(imageStateBean);
                                            String path = imageStateBean.imageUri.toString();

                                            deleteUris.add(Uri.parse(path));
                                            deleteImages.add(path.substring(path.lastIndexOf("/") + 1));
                                            if (imageStateBean.imagePath.contains("video")) {
                                                Uri videoUri = imageStateBean.getVideoUri();
                                                if (videoUri != null) {
                                                    deleteUris.add(videoUri);
                                                    String path2 = videoUri.toString();
                                                    deleteVideos.add(path2.substring(path2.lastIndexOf("/") + 1));
                                                }
                                            }
                                        }
                                    }
                                    // Removal happens after the for-each loop ends, because
                                    // removing inside it would throw
                                    // ConcurrentModificationException. Groups left empty are
                                    // queued and dropped from mPhotos the same way.
                                    imageStateBeanLists.removeAll(selectImageStateBean);
                                    if (imageStateBeanLists.isEmpty()) {
                                        removeImageBean.add(imageBean);
                                    }
                                }
                                // The in-memory lists are pruned here, before CaptureDelete runs,
                                // so the callback only has to refresh the views.
                                if (!removeImageBean.isEmpty()) {
                                    mPhotos.removeAll(removeImageBean);
                                }

                                CaptureDelete captureDelete = new CaptureDelete(mActivity, deleteImages, deleteVideos, deleteUris);
                                captureDelete.delete(new CaptureDelete.FileDeleteCallback() {
                                    @Override
                                    public void onDeleteSuccess(boolean success) {
                                        // The pruned list is handed back to the adapter, and the
                                        // select-all icon is reset because no remaining entry is
                                        // selected.
                                        fileAdapter.setPhotoData(mPhotos);
                                        iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                                        // When the last group is gone, edit mode ends, the bottom
                                        // bar hides and a broadcast carries size 0 to listeners of
                                        // that action.
                                        if (mPhotos.isEmpty()) {
                                            isEditPhoto = false;
                                            fileAdapter.setEditAble(isEditPhoto);
                                            bottomFrame.setVisibility(View.GONE);

                                            Intent intent = new Intent();
                                            intent.putExtra("mPhotosSize", mPhotos.size());
                                            intent.setAction("FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS");
                                            MyApplication.app.sendBroadcast(intent);
                                            noImageLayout.setVisibility(View.VISIBLE);
                                            mGroupListView.setVisibility(View.GONE);
                                        }
                                        // Called on every delete callback, not only when the list
                                        // became empty.
                                        ProtocolPlayActivity.delVideoSuccess();
                                    }
                                });
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.ll_multi_photo:
                // An empty mPhotos leaves this true, so the tap goes to the deselect branch.
                boolean isAllSelected = true;
                for(ImageBean imageBean:mPhotos){
                    for(ImageStateBean imageStateBean:imageBean.imageStateBeanLists){
                        if(!imageStateBean.isSelected){
                            isAllSelected = false;
                        }
                    }
                }
                // The button toggles: if any entry is unselected it selects all, otherwise it
                // clears all. The adapter is then notified so the checkboxes redraw.
                if(!isAllSelected){
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAll(true);
                }else{
                    selectOrInverseAll(false);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                fileAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Reached only with two to nine image URIs. It sends them as one ACTION_SEND_MULTIPLE stream
     * list, with grant flags so the chosen app can open the content URIs.
     */
    private void share() {
        Intent intent = new Intent();
        ArrayList<Parcelable> imageUris = new ArrayList<>();
        if(Build.VERSION.SDK_INT>=24){
            for(Uri uri:uriList){
                imageUris.add(uri);
            }
        }else{
            for(Uri uri:uriList){
                imageUris.add(uri);
            }
        }
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    private void ShareImageToWeiXin() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri imageUri  = uriList.get(0);
        if(Build.VERSION.SDK_INT>=24){
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_STREAM,imageUri);
        intent.setType("image/*");
        Intent shareIntent = Intent.createChooser(intent, getString(R.string.share));//综合分享框
        if (intent.resolveActivity(mActivity.getPackageManager()) != null){//避免 ActivityNotFoundException
            mActivity.startActivity(shareIntent);
        }
    }

    private void ShareFileToWeiXin() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri videoUri  = uriList.get(0);
        if(Build.VERSION.SDK_INT>=24){
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_STREAM,videoUri);
        intent.setType("video/*");
        Intent shareIntent = Intent.createChooser(intent, getString(R.string.share));
        if (intent.resolveActivity(mActivity.getPackageManager()) != null){//避免 ActivityNotFoundException
            mActivity.startActivity(shareIntent);
        }
    }

    private Uri getVideoContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media._ID },
                MediaStore.Video.Media.DATA + "=?",
                new String[] { filePath }, null);

        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }
        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, filePath);
            uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        //媒体库中取不到时通过FileProvider创建一个content类型的Uri
        return uri == null ? FileProvider.getUriForFile(context, mActivity.getPackageName()+".fileProvider", imageFile) : uri;
    }

    /**
     * Without storage permission no scan runs, so mPhotos keeps its old contents and no UPDATE_IMG
     * is sent.
     */
    private void checkImagesWithPermission(Context context) {
        if (PermissionUtils.hasStoragePermission(getActivity())) {
            checkImages(context);
        }
    }

    private void checkImages(Context context) {
        // The scan runs on a pool thread and mPhotos is cleared and refilled in place on the main
        // thread rather than replaced, so the field keeps the same list object. The adapter is
        // told about the change right after the refill, and again via UPDATE_IMG.
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Built entirely on the pool thread and only read after posting, so mPhotos itself
                // is never touched off the main thread.
                final List<ImageBean> imageList = new ArrayList<>();
                GetVideoInfo getVideoInfo = new GetVideoInfo(mActivity, tag);
                imageList.addAll(getVideoInfo.getImages());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPhotos.clear();
                        mPhotos.addAll(imageList);
                        fileAdapter.notifyDataSetChanged();
                        uiHandler.sendEmptyMessage(UPDATE_IMG);
                    }
                });
            }
        });
    }

    /**
     * Listens for four actions, all handled in receiver. The flag is set first so onDestroy knows
     * there is something to unregister.
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS");
        intentFilter.addAction("FileManagerByTypeFragment_SET_TYPE_CHANGE_SUCCESS");
        intentFilter.addAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        intentFilter.addAction("FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_VIDEO");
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
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            checkImagesWithPermission(mActivity);
        }
        isHide = hidden;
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
        isPause = true;
    }

    /**
     * The count sent is mPhotos.size(), which is the number of ImageBean groups, not the number of
     * individual entries.
     */
    private void setImageSize(){
        Intent intent = new Intent();
        intent.setAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        intent.putExtra("mPhotosSize", mPhotos.size());
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Delivered on the main thread, since registerReceiver was given no handler, so it may touch
     * views and mPhotos directly.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (isHide) {
                return;
            }

            String action = intent.getAction();
            // Ignored when the list is empty, so edit mode cannot be entered with nothing to
            // select.
            if(action.equals("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS")){
                if(null==mPhotos || mPhotos.size()==0) return;
                isEditPhoto = intent.getBooleanExtra("isEditPhoto",false);
                boolean collection_is_not_show = intent.getBooleanExtra("collection_is_not_show",false);
                // In edit mode the bottom bar shows, and the save button hides when the sender
                // sets collection_is_not_show.
                if(isEditPhoto){
                    bottomFrame.setVisibility(View.VISIBLE);
                    if(collection_is_not_show){
                        ll_collection_photo.setVisibility(View.GONE);
                    }else{
                        ll_collection_photo.setVisibility(View.VISIBLE);
                    }

                }else {
                    bottomFrame.setVisibility(View.GONE);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                    selectOrInverseAll(false);
                }

                if(fileAdapter!=null) fileAdapter.setEditAble(isEditPhoto);

            }else if (action.equals("MP4PlayActivity_DEL_VIDEO_SUCCESS")){
                // The immediate notify redraws the current list. The rescan replaces it later
                // through the posted refill and UPDATE_IMG.
                checkImagesWithPermission(mActivity);
                fileAdapter.notifyDataSetChanged();
            }else if(action.equals("FileManagerByTypeFragment_SET_TYPE_CHANGE_SUCCESS")){
                // A type change only leaves edit mode. Selection flags are not touched here.
                if(isEditPhoto){
                    isEditPhoto = false;
                    bottomFrame.setVisibility(View.GONE);
                    if(fileAdapter!=null) fileAdapter.setEditAble(isEditPhoto);
                }
            }else if (action.equals("FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_VIDEO")) {
                if(isEditPhoto){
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
     * Sets every entry in every group to the same flag. Callers must notify the adapter afterwards
     * for the change to show.
     */
    public void selectOrInverseAll(boolean flag){
        for (ImageBean imageBean:mPhotos){
            for(ImageStateBean imageStateBean:imageBean.imageStateBeanLists){
                imageStateBean.isSelected = flag;
            }
        }
    }

}
