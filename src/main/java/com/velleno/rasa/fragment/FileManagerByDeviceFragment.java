/*
 * Shows the app's saved captures grouped by device, in two views inside one layout: a device list
 * and a detail list of one device's images and videos. Each view is loaded on a pool thread into a
 * temporary list. The result is copied into the shared list on the main thread, and uiHandler then
 * switches the empty-state views. Broadcasts from sibling fragments drive edit mode, going back
 * from the detail view and reloading after a video is deleted. The fragment broadcasts its own
 * back-arrow state and image count. Share, collect and delete act on whatever items are marked
 * selected at the time of the click.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.FileUtils;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.ProtocolPlayActivity;
import com.velleno.rasa.adapter.FileAdapter;
import com.velleno.rasa.adapter.VideoFileByDeviceAdapter;
import com.velleno.rasa.helper.media.GetMediaInfoForDevice;
import com.velleno.rasa.helper.media.GetMediaInfoWithDid;
import com.velleno.rasa.model.ImageBean;
import com.velleno.rasa.model.ImageStateBean;
import com.velleno.rasa.model.VideoFileModel;
import com.velleno.rasa.utils.CaptureDelete;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.MediaManager;
import com.velleno.rasa.utils.NetworkUtils;
import com.velleno.rasa.utils.PermissionUtils;
import com.velleno.rasa.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManagerByDeviceFragment extends MyBaseFragment implements View.OnClickListener{
    private static final String TAG = "FileManagerByDeviceFragment";

    /**
     * Backing list of the device view. The adapter is given this same instance, so reloads clear
     * and refill it in place instead of replacing it.
     */
    private List<VideoFileModel> videoFileModels;
    private List<VideoFileModel> localDevices;
    private VideoFileByDeviceAdapter mAdapter;
    private ListView mListView;
    private LinearLayout mNothingVideo;
    private LinearLayout editToolBar;

    /**
     * Sent by setTitleBack with an "isShow" extra; the companion menu action below is received by
     * the receiver and means "go back to the device list".
     */
    public static final String SET_TITLE_BACK_SUCCESS = "FileManagerByDeviceFragment_SET_TITLE_BACK_SUCCESS";
    public static final String SET_TITLE_MENU_SUCCESS = "FileManagerByDeviceFragment_SET_TITLE_MENU_SUCCESS";
    /**
     * Exactly one of these two containers is visible at a time; every switch flips both together,
     * and relative_video being GONE is how the code tests for the detail view.
     */
    private RelativeLayout relative_video;
    private RelativeLayout relative_videoDetails;
    /**
     * Passed unchanged to both media loaders; restored from the arguments in initView.
     */
    private boolean tag = false;
    /**
     * Device-list edit mode, flipped only by edit() and cleared by UPDATE_VID when the list is
     * empty; also decides whether the detail toolbar starts visible.
     */
    private boolean editMode = false;

    //view_videoDetails
    private ListView mGroupListView;

    /**
     * Detail data: groups, each holding its own list of selectable items. The instance is shared
     * with fileAdapter and is only cleared and refilled, never reassigned.
     */
    private List<ImageBean> mPhotos = new ArrayList<>();
    private FileAdapter fileAdapter;
    /**
     * Detail edit state, set from the edit broadcast and cleared on leaving the detail view or
     * when the last photo is deleted.
     */
    private boolean isEditPhoto = false;
    /**
     * Guards onDestroy so the receiver is unregistered only after regFilter has run.
     */
    private boolean isRegFilter = false;
    private List<String> times = new ArrayList<>();
    /**
     * Mirrors the last onHiddenChanged value; while true the receiver drops every broadcast.
     */
    private boolean isHidden = false;

    /**
     * Message codes for uiHandler, sent after a reload has been copied into mPhotos or
     * videoFileModels.
     */
    private static final int UPDATE_IMG = 10;
    private static final int UPDATE_VID = 11;

    /**
     * Set true by checkImages and false by checkAllVideos, so del() reloads whichever view was
     * loaded last.
     */
    private boolean isDetailMode = false;
    /**
     * Device id of the detail view last opened; stays set after returning to the list, and is used
     * to reload after a video-deletion broadcast.
     */
    private String curSelectDid;

    private LinearLayout noImageLayout;
    private LinearLayout bottomFrame;
    private LinearLayout ll_share_photo;
    private LinearLayout ll_collection_photo;
    private LinearLayout ll_del_photo;
    private LinearLayout ll_multi_photo;
    private LinearLayout ll_share_photo_device;
    private LinearLayout ll_del_photo_device;
    private LinearLayout ll_multi_photo_device;

    private ImageView iv_multi_photo;
    private ImageView iv_multi_photo_device;



    /**
     * The tag is kept in the arguments too, so a fragment the platform recreates through the
     * no-argument constructor gets it back in initView. tag is passed to both media loaders.
     */
    @SuppressLint("ValidFragment")
    public FileManagerByDeviceFragment(boolean tag){
        this.tag = tag;
        Bundle args = new Bundle();
        args.putBoolean("tag", tag);
        setArguments(args);
    }

    /**
     * Used when the platform recreates the fragment; tag then comes only from the arguments, and
     * is false when there are none.
     */
    public FileManagerByDeviceFragment() {

    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before anything else so both loaders see the restored value; a missing bundle gives
        // false.
        tag = getArguments() != null && getArguments().getBoolean("tag");
        // Not attached to the container here; the caller adds the returned view.
        View view = inflater.inflate(R.layout.fragment_file_manager_by_device,container,false);
        mListView = view.findViewById(R.id.list_view_video);
        mNothingVideo = view.findViewById(R.id.ll_nothing);
        editToolBar = view.findViewById(R.id.ll_edit_tool_bar);

        relative_video = view.findViewById(R.id.relative_video);
        relative_videoDetails = view.findViewById(R.id.relative_videoDetails);

        mGroupListView = view.findViewById(R.id.datalist);
        noImageLayout = view.findViewById(R.id.no_photo_layout);
        bottomFrame = view.findViewById(R.id.fl_bottom);
        ll_share_photo = view.findViewById(R.id.ll_share_photo);
        ll_collection_photo = view.findViewById(R.id.ll_collection_photo);
        ll_del_photo = view.findViewById(R.id.ll_del_photo);
        ll_multi_photo = view.findViewById(R.id.ll_multi_photo);
        ll_share_photo_device = view.findViewById(R.id.ll_share_photo_device);
        ll_del_photo_device = view.findViewById(R.id.ll_del_photo_device);
        ll_multi_photo_device = view.findViewById(R.id.ll_multi_photo_device);
        iv_multi_photo = view.findViewById(R.id.iv_multi_photo);
        iv_multi_photo_device = view.findViewById(R.id.iv_multi_photo_device);



        return view;
    }

    @Override
    protected void initData() {
        localDevices = new ArrayList<>();
        // Must exist before the load below posts its result, and before the adapter is built over
        // it.
        videoFileModels = new ArrayList<>();

        // The load starts before mAdapter exists. The posted update reads mAdapter only once it
        // runs on the main thread, which is after this method has returned and the adapter has
        // been set.
        checkAllWithPermission(mActivity);

        mAdapter = new VideoFileByDeviceAdapter(mActivity,videoFileModels);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes videoFileModels directly, because the adapter holds the
                // same list.
                VideoFileModel videoFileModel = videoFileModels.get(position);
                relative_video.setVisibility(View.GONE);
                relative_videoDetails.setVisibility(View.VISIBLE);
                // Broadcasts isShow=true so the host can show a back arrow while the detail view
                // is open.
                setTitleBack(true);
                // The did is passed in directly, so curSelectDid being set one line later does not
                // affect this load.
                initVideoDetailData(videoFileModel.getDid());
                curSelectDid = videoFileModel.getDid();
            }
        });

        // Registered on the activity here and unregistered in onDestroy, so both calls need the
        // fragment to be attached.
        regFilter();

        // Only the device-list buttons and the collection button are wired here; the detail share,
        // delete and select-all buttons are wired in initVideoDetailData.
        ll_share_photo_device.setOnClickListener(this);
        ll_collection_photo.setOnClickListener(this);
        ll_del_photo_device.setOnClickListener(this);
        ll_multi_photo_device.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (curSelectDid != null){

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Without storage permission nothing is loaded and the current list stays as it was; no
     * permission request is made here.
     */
    private void checkAllWithPermission (Context context){
        if (PermissionUtils.hasStoragePermission(getActivity())){
            checkAllVideos(context);
        }
    }


    /**
     * The device list is built fully in tempList first, then swapped into the shared list on the
     * main thread, where the adapter is notified at once and again through UPDATE_VID.
     */
    private void checkAllVideos(Context context) {
        // Marks the device view as current for del() before the asynchronous load starts.
        isDetailMode = false;
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final List<VideoFileModel> tempList = new ArrayList<>();
                // Built entirely off the main thread, so the adapter's list is never touched
                // there.
                tempList.addAll(new GetMediaInfoForDevice(mActivity,tag).getDeviceList());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling in one main-thread step keeps the list and the
                        // adapter in step.
                        videoFileModels.clear();
                        videoFileModels.addAll(tempList);
                        mAdapter.notifyDataSetChanged();
                        // UPDATE_VID then switches the empty-state view and turns edit mode off if
                        // no devices were found.
                        uiHandler.sendEmptyMessage(UPDATE_VID);
                    }
                });
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            if (editMode){
                edit();
            }
            checkAllWithPermission(mActivity);
        }else{
            // GONE here means the detail view is showing, so fileAdapter has already been created
            // by initVideoDetailData.
            if (relative_video.getVisibility() == View.GONE){

                relative_video.setVisibility(View.VISIBLE);
                relative_videoDetails.setVisibility(View.GONE);

                setTitleBack(false);

                if(isEditPhoto){
                    isEditPhoto = false;
                    fileAdapter.setEditAble(isEditPhoto);
                    bottomFrame.setVisibility(View.GONE);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
            }
        }
        // Stored last, so broadcasts are ignored from the moment the fragment is hidden.
        this.isHidden = hidden;
    }

    @Override
    public void onClick(View v) {
        // A second click arriving too soon after the previous one is dropped before any branch
        // runs.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            // Toggles select-all for the detail view. If any item is unselected, everything is
            // selected; otherwise everything is cleared. For example, with 2 of 3 selected, all 3
            // become selected, and a second click clears all 3. With no photos, nothing is found
            // unselected, so the clear branch runs.
            case R.id.ll_multi_photo:
                boolean not_select_all = false;

                for(ImageBean item : mPhotos){
                    List<ImageStateBean> siList = item.imageStateBeanLists;
                    for(ImageStateBean sibean : siList){
                        if(sibean.isSelected == false){
                            not_select_all = true;
                            break;
                        }
                    }
                    // The inner break only leaves one group's loop; this second break stops the
                    // scan over the groups.
                    if(not_select_all)
                        break;
                }
                if(not_select_all){
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAllByDetail(true);
                }else{
                    selectOrInverseAllByDetail(false);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                fileAdapter.notifyDataSetChanged();

                break;
            // Same toggle rule for device rows; selectOrInverseAll pushes the result to mAdapter.
            case R.id.ll_multi_photo_device:

                boolean not_select_all_device = false;

                for(VideoFileModel model : videoFileModels){
                    if(!model.isSelected()){
                        not_select_all_device = true;
                        break;
                    }
                }
                if(not_select_all_device){
                    iv_multi_photo_device.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAll(true);
                }else{
                    selectOrInverseAll(false);
                    iv_multi_photo_device.setBackgroundResource(R.drawable.multi_select_unpress);
                }

                break;
            case R.id.ll_del_photo_device:
                del();
                break;
            // Saves each selected detail item through MediaManager.saveScreenShot, showing one
            // toast for each item saved.
            case R.id.ll_collection_photo:

                wifiName = NetworkUtils.getWifiName(mActivity.getApplicationContext());
                // When the current Wi-Fi name starts with "ZWAP_", only a tip is shown and nothing
                // is collected.
                if (!TextUtils.isEmpty(wifiName) && wifiName.startsWith("ZWAP_")) {
                    ToastUtil.showToast(getActivity(), getString(R.string.ap_tips_enabel_share));
                    return;
                }

                // This scan does not stop at the first hit, but the result is the same: true when
                // any item is selected.
                boolean hasSelectedCollection = false;

                for(ImageBean item : mPhotos){
                    List<ImageStateBean> siList = item.imageStateBeanLists;
                    for(ImageStateBean sibean : siList){
                        if(sibean.isSelected){
                            hasSelectedCollection = true;
                        }
                    }
                }
                if(!hasSelectedCollection){
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }

                for(ImageBean item : mPhotos){
                    List<ImageStateBean> siList = item.imageStateBeanLists;
                    for(ImageStateBean sibean : siList){
                        if(sibean.isSelected){
                            String imagePath = sibean.imagePath;
                            // The storage state is checked before each save, so saving stops at
                            // the first item reached while storage is not mounted.
                            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                ToastUtil.showToast(getActivity(), getActivity().getText(R.string.tips_no_sdcard).toString());
                                return;
                            }
                            if (MediaManager.saveScreenShot(getActivity(), imagePath, sibean.imageUri)) {
                                ToastUtil.showToast(getActivity(), getString(R.string.collect_tip));
                            }
                        }
                    }
                }

                break;
            // Shares the selected detail items by file path, turning each path into a shareable
            // URI.
            case R.id.ll_share_photo_device:

                wifiName = NetworkUtils.getWifiName(mActivity.getApplicationContext());
                if (!TextUtils.isEmpty(wifiName) && wifiName.startsWith("ZWAP_")) {
                    ToastUtil.showToast(getActivity(), getString(R.string.ap_tips_enabel_share));
                    return;
                }

                boolean hasSelectedDevicePhoto = false;

                for(ImageBean item : mPhotos){
                    List<ImageStateBean> siList = item.imageStateBeanLists;
                    for(ImageStateBean sibean : siList){
                        if(sibean.isSelected){
                            hasSelectedDevicePhoto = true;
                        }
                    }
                }
                if(!hasSelectedDevicePhoto){
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }

                // These fields are reset for each share and read afterwards by share() and the two
                // single-item share methods.
                uriList = new ArrayList<>();
                videoList = new ArrayList<>();
                isAllImage = true;

                for(ImageBean item : mPhotos){
                    List<ImageStateBean> siList = item.imageStateBeanLists;
                    for(ImageStateBean sibean : siList){
                        if(sibean.isSelected){
                            String imagePath = sibean.imagePath;
                            // Keeps the original path of every selected item, image or video,
                            // which is needed later to build the single-video name.
                            videoList.add(imagePath);
                            if(imagePath.contains("video")){
                                // For a path containing "video", the text between the last
                                // "video_" and the last '.' becomes the path used. For example,
                                // "a_video_clip.h264.jpg" gives "clip.h264".
                                imagePath = imagePath.substring(imagePath.lastIndexOf("video_") + 6,imagePath.lastIndexOf("."));
                                isAllImage = false;
                            }
                            File imgFile = new File(imagePath);
                            Uri fileUri = null;
                            // From API 24 a content URI from the app's FileProvider, whose
                            // authority is the package name plus ".fileProvider", is used; older
                            // versions use a plain file URI.
                            if(Build.VERSION.SDK_INT >= 24){
                                fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", imgFile);
                            }else{
                                fileUri = Uri.fromFile(new File(imagePath));
                            }
                            uriList.add(fileUri);
                        }
                    }
                }

                // Stays empty unless exactly one video is among the selected items.
                String shareName = "";
                if(!isAllImage && videoList.size() == 1){
                    String videoName = videoList.get(0);
                    // A second cut swaps the last extension for ".mp4". For example,
                    // "d1_video_clip.h264.jpg" becomes "clip.h264" and then "clip.mp4". Without one
                    // more '.' inside the extracted part, it is kept whole before ".mp4".
                    shareName = videoName.substring(videoName.lastIndexOf("video_") + 6,videoName.lastIndexOf("."));
                    shareName = (shareName.lastIndexOf(".") >= 0 ? shareName.substring(0,shareName.lastIndexOf(".")) : shareName) + ".mp4";
                }

                // At least one item is selected, so uriList has one entry or more, and the first
                // branch is taken only for exactly one entry whose file exists under rasa/videos.
                // Otherwise: several items including a video show the single-video tip, more than
                // 9 show the limit tip, and the rest, including one item whose file is missing, go
                // to share().
                if(uriList.size() <= 1 && (FileUtils.isFileExists(MediaManager.getRootPath(mActivity) + "/rasa/videos/" + shareName) || uriList.size() != 1)){
                    if(isAllImage){
                        ShareImageToWeiXin();
                    }else{
                        ShareFileToWeiXin();
                    }
                }else if(!isAllImage && uriList.size() > 1){
                    ToastUtil.showToast(mActivity, getResources().getString(R.string.video_only_supports_single_sharing)); //"视频暂时仅支持分享1条"
                }else if(uriList.size() > 9){
                    ToastUtil.showToast(mActivity, getResources().getString(R.string.Share_pictures_9)); //最多选择9张图片
                }else{
                    share();
                }

                break;
                // Deletes the selected detail items after confirmation. The in-memory lists are
                // pruned first and the files are then deleted by CaptureDelete, with the views
                // refreshed in its callback.
                case R.id.ll_del_photo:

                    boolean hasSelected = false;

                    for(ImageBean item : mPhotos){
                        List<ImageStateBean> siList = item.imageStateBeanLists;
                        for(ImageStateBean sibean : siList){
                            if(sibean.isSelected){
                                hasSelected = true;
                                break;
                            }
                        }
                        if(hasSelected)
                            break;
                    }
                    if(!hasSelected){
                        ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                        return;
                    }

                    AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                    ad.setMessage(R.string.confirm_delete);
                    ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int arg1) {
                            di.dismiss();
                            // Reused for each group and cleared at the start of every pass, so it
                            // only ever holds one group's selected items.
                            List<ImageStateBean> tmpList = new ArrayList<>();
                            List<ImageBean> delnull = new ArrayList<>();

                            List<String> imagenamelist = new ArrayList<>();
                            List<String> videonamelist = new ArrayList();
                            List<Uri> deluri = new ArrayList<>();

                            for(ImageBean item : mPhotos){
                                tmpList.clear();
                                List<ImageStateBean> siList = item.imageStateBeanLists;
                                for(ImageStateBean sibean : siList){
                                    if(sibean.isSelected){

                                        tmpList.add(sibean);

                                        // The last path segment of the content URI is used as the
                                        // item's name, for example "2942" for the URI in the
                                        // comment.
                                        String absoluteUrl = sibean.imageUri.toString();// Uri ("content://media/external/file/2942")
                                        deluri.add(Uri.parse(absoluteUrl));
                                        imagenamelist.add(absoluteUrl.substring(absoluteUrl.lastIndexOf("/") + 1));

                                        String imagePath = sibean.imagePath;
                                        // A video item also queues its video URI and name when it
                                        // has one, so both of its files are passed for deletion.
                                        if(imagePath.contains("video")){
                                            Uri videoUri = sibean.getVideoUri();
                                            if(videoUri != null){
                                                deluri.add(videoUri);
                                                String videoName = videoUri.toString();
                                                videonamelist.add(videoName.substring(videoName.lastIndexOf("/") + 1));
                                            }
                                        }
                                    }
                                }
                                // Removed after the loop over siList has finished, so that list is
                                // not changed while being iterated.
                                siList.removeAll(tmpList);
                                if(siList.isEmpty()){
                                    delnull.add(item);
                                }
                            }
                            // Groups left empty are dropped from mPhotos in the same way, after
                            // the outer loop has finished.
                            if(!delnull.isEmpty()){
                                mPhotos.removeAll(delnull);
                            }

                            CaptureDelete captureDelete = new CaptureDelete(mActivity, imagenamelist, videonamelist, deluri);
                            captureDelete.delete(new CaptureDelete.FileDeleteCallback() {

                                @Override
                                public void onDeleteSuccess(boolean flag) {

                                    // mPhotos already excludes the deleted items at this point;
                                    // the flag argument is not read.
                                    fileAdapter.setPhotoData(mPhotos);
                                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                                    // When nothing is left, detail edit mode is closed, a size of
                                    // 0 is broadcast and the empty-photo layout replaces the list.
                                    if(mPhotos.isEmpty()){
                                        isEditPhoto = false;
                                        fileAdapter.setEditAble(isEditPhoto);
                                        bottomFrame.setVisibility(View.GONE);

                                        Intent intent_hidden = new Intent();
                                        intent_hidden.putExtra("mPhotosSize", mPhotos.size());
                                        intent_hidden.setAction("FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS");
                                        MyApplication.app.sendBroadcast(intent_hidden);

                                        noImageLayout.setVisibility(View.VISIBLE);
                                        mGroupListView.setVisibility(View.GONE);
                                    }
                                    ProtocolPlayActivity.delVideoSuccess();
                                }
                            });
                        }
                    });
                    ad.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int arg1) {
                            di.dismiss();
                        }
                    });
                    ad.show();

                    break;
            // Shares the selected detail items by their stored content URIs: a video item
            // contributes its video URI and any other item its image URI.
            case R.id.ll_share_photo:

                wifiName = NetworkUtils.getWifiName(mActivity.getApplicationContext());
                if (!TextUtils.isEmpty(wifiName) && wifiName.startsWith("ZWAP_")) {
                    ToastUtil.showToast(getActivity(), getString(R.string.ap_tips_enabel_share));
                    return;
                }

                boolean hasSelectedPhoto = false;

                for(ImageBean item : mPhotos){
                    List<ImageStateBean> siList = item.imageStateBeanLists;
                    for(ImageStateBean sibean : siList){
                        if(sibean.isSelected){
                            hasSelectedPhoto = true;
                            break;
                        }
                    }
                    if(hasSelectedPhoto)
                        break;
                }
                if(!hasSelectedPhoto){
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }

                uriList = new ArrayList<>();
                videoList = new ArrayList<>();
                isAllImage = true;

                for(ImageBean item : mPhotos){
                    List<ImageStateBean> siList = item.imageStateBeanLists;
                    for(ImageStateBean sibean : siList){
                        if(sibean.isSelected){
                            String imagePath = sibean.imagePath;
                            videoList.add(imagePath);
                            if(imagePath.contains("video")){
                                imagePath.substring(imagePath.lastIndexOf("video_") + 6,imagePath.lastIndexOf("."));
                                isAllImage = false;
                                uriList.add(sibean.getVideoUri());
                                continue;
                            }
                            uriList.add(sibean.imageUri);
                        }
                    }
                }
                if(!isAllImage && videoList.size() == 1){
                    String videoName = videoList.get(0);
                    String shareVideoName = videoName.substring(videoName.lastIndexOf("video_") + 6,videoName.lastIndexOf("."));
                    shareVideoName = (shareVideoName.lastIndexOf(".") >= 0 ? shareVideoName.substring(0,shareVideoName.lastIndexOf(".")) : shareVideoName) + ".mp4";
                }

                // For several items: any video shows the single-video tip, more than 9 show the
                // limit tip, otherwise share() sends them all. For example, 3 images are shared
                // together, while 1 video plus 1 image gives the tip. A single item goes to the
                // image or the video share method by its type.
                if(uriList.size() > 1){
                    if(!isAllImage && uriList.size() > 1){
                        ToastUtil.showToast(mActivity, getResources().getString(R.string.video_only_supports_single_sharing)); //"视频暂时仅支持分享1条"
                    }else if(uriList.size() > 9){
                        ToastUtil.showToast(mActivity, getResources().getString(R.string.Share_pictures_9)); //最多选择9张图片
                    }else{
                        share();
                    }
                }else if(isAllImage){
                    ShareImageToWeiXin();
                }else{
                    ShareFileToWeiXin();
                }

                break;

        }
    }


    /**
     * Starts the image load for the device and then builds a new FileAdapter over the shared
     * mPhotos. The posted result calls fileAdapter, which is safe because that callback runs on
     * the main thread after this method has returned.
     */
    protected void initVideoDetailData(String did) {

        checkImages(mActivity,did);

        fileAdapter = new FileAdapter(getActivity(), mPhotos, editMode);
        // The bottom toolbar starts visible only if the device list was in edit mode when the row
        // was tapped.
        if(editMode){
            bottomFrame.setVisibility(View.VISIBLE);
        }else{
            bottomFrame.setVisibility(View.GONE);
        }

        fileAdapter.setShowDeviceName(true); //文件所属设备按钮
        mGroupListView.setAdapter(fileAdapter);

        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        ll_multi_photo.setOnClickListener(this);
    }

    /**
     * mPhotos is cleared on the calling thread at once, loaded later on a worker and refilled on
     * the main thread. Until then the detail list is empty. isDetailMode tells del() which view to
     * reload.
     */
    private void checkImages (Context context,String did) {
        isDetailMode = true;
        mPhotos.clear();

        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The loader result is copied into a new list on the worker, so mPhotos is changed
                // only on the main thread.
                final List<ImageBean> loaded = new ArrayList<>(new GetMediaInfoWithDid(mActivity, did, tag).getImages());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPhotos.clear();
                        mPhotos.addAll(loaded);
                        fileAdapter.notifyDataSetChanged();
                        uiHandler.sendEmptyMessage(UPDATE_IMG);
                    }
                });
            }
        });

    }

    /**
     * Listens for three actions: edit toggle, back to list and video deleted. The flag is set
     * first so onDestroy knows to unregister.
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS");
        intentFilter.addAction(SET_TITLE_MENU_SUCCESS);
        intentFilter.addAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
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

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While hidden every action is ignored, so a hidden instance does not react to
            // broadcasts meant for the visible one.
            if(isHidden){
                return;
            }
            String action = intent.getAction();
            // The edit-toggle action means different things in the two views: it sets detail edit
            // mode from the extra, or it toggles device edit mode.
            if (action.equals("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS")) {
                if (relative_videoDetails.getVisibility() == View.VISIBLE){

                    // In the detail view, a toggle with no photos loaded is ignored, so the
                    // toolbar never appears over an empty list.
                    if(mPhotos == null || mPhotos.size() == 0)
                        return;
                    isEditPhoto = intent.getBooleanExtra("isEditPhoto", false);

                    // When this extra is true the collection button is hidden while editing.
                    boolean is_not = intent.getBooleanExtra("collection_is_not_show", false);

                    if(isEditPhoto){
                        bottomFrame.setVisibility(View.VISIBLE);
                        if (is_not){
                            ll_collection_photo.setVisibility(View.GONE);
                        }else{
                            ll_collection_photo.setVisibility(View.VISIBLE);
                        }
                    }else{
                        bottomFrame.setVisibility(View.GONE);
                        iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                        // Leaving detail edit mode clears every selection, so a later edit session
                        // starts with nothing selected.
                        selectOrInverseAllByDetail(false);
                    }
                    if(fileAdapter != null){
                        fileAdapter.setEditAble(isEditPhoto);
                    }

                }else{
                    // In the device view, edit() toggles the mode, and the isEditPhoto extra is
                    // not read.
                    if (intent.getBooleanExtra("collection_is_not_show", false)){
                        ll_collection_photo.setVisibility(View.GONE);
                    }else{
                        ll_collection_photo.setVisibility(View.VISIBLE);
                    }
                    edit();
                    iv_multi_photo_device.setBackgroundResource(R.drawable.multi_select_unpress);
                }

            } else if (action.equals(SET_TITLE_MENU_SUCCESS)) {
                // Back from the detail view: the list is restored and detail edit mode is dropped,
                // here also through FileManagerByTypeFragment.
                if (relative_video.getVisibility() == View.GONE) {

                    relative_video.setVisibility(View.VISIBLE);
                    relative_videoDetails.setVisibility(View.GONE);


                    if (isEditPhoto) {
                        isEditPhoto = false;
                        fileAdapter.setEditAble(isEditPhoto);
                        bottomFrame.setVisibility(View.GONE);
                        iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                        FileManagerByTypeFragment.setEditFalse();
                    }
                }
                // The device list is reloaded on every back action, whichever view was showing.
                checkAllWithPermission(mActivity);
            }else if("MP4PlayActivity_DEL_VIDEO_SUCCESS".equals(action)){
                if(curSelectDid != null){
                    // Reloads the last opened device's items after a video was deleted elsewhere.
                    checkImages(mActivity,curSelectDid);
                    fileAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Toggles device edit mode and clears every row's selection. It does nothing when there are no
     * devices, so the mode cannot be entered on an empty list.
     */
    private void edit() {

        if(videoFileModels.size() == 0){
            return;
        }

        editMode = !editMode;
        if(editMode){
            editToolBar.setVisibility(View.VISIBLE);
        }else{
            editToolBar.setVisibility(View.GONE);
        }

        mAdapter.setEditMode(editMode);

        for (VideoFileModel videoFileModel : videoFileModels) {
            videoFileModel.setSelected(false);
        }

        mAdapter.update(videoFileModels);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * For each selected device, deletes every file in the screenshot folder whose name contains
     * the device's did as a substring. Names that also contain "video" remove the matching video
     * as well, and the current view is then reloaded.
     */
    @Deprecated
    private void del() {

        boolean hasSelected = false;
        for (VideoFileModel model : videoFileModels) {
            if (model.isSelected()) {

                hasSelected =true;
                break;
            }
        }

        if(!hasSelected){
            ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
            return;
        }

        AlertDialog.Builder b = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.app_name)//对话框标题
                .setIcon(R.mipmap.ic_launcher);

        b.setMessage(R.string.confirm_delete);

        b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (VideoFileModel model : videoFileModels) {
                    if (model.isSelected()){

                        String rasa_pic_path = MediaManager.getRootPath(mActivity) + "/rasa/screenshot/";

                        // list() gives null when the folder does not exist, which the check below
                        // handles by skipping the scan.
                        String[] list = new File(rasa_pic_path).list();
                        String curDid = model.getDid();

                        if (list != null && list.length > 0) {
                            for (String fileName : list){
                                if (fileName.contains(curDid)){
                                    fileName = rasa_pic_path + fileName;
                                    FileManagerByTimesFragment.deleteImageByPath(fileName);
                                    if(fileName.contains("video")){
                                        // The video name is cut the same way as when sharing, for
                                        // example "x_A1_video_clip.h264.jpg" gives "clip.h264".
                                        String videoName  = fileName.substring(fileName.lastIndexOf("video_") + 6,fileName.lastIndexOf("."));
                                        MediaManager.delSelectVideo(mActivity, videoName);
                                    }
                                }
                            }
                        }


                    }
                }

                // Reloads whichever view checkImages or checkAllVideos loaded last.
                if (isDetailMode && curSelectDid != null){
                    checkImages(mActivity,curSelectDid);
                }else{
                    checkAllWithPermission(mActivity);
                }
                iv_multi_photo_device.setBackgroundResource(R.drawable.multi_select_unpress);
                if (videoFileModels.isEmpty()){
                    editToolBar.setVisibility(View.GONE);
                    editMode = false;
                    mNothingVideo.setVisibility(View.VISIBLE);
                }

                dialog.dismiss();
            }
        });

        b.show();
    }

    /**
     * Sets every row to flag and pushes the list to mAdapter.
     */
    private void selectOrInverseAll (boolean flag){
        for (VideoFileModel videoFileModel : videoFileModels) {
            if (flag){
                videoFileModel.setSelected(flag);
            }else{
                videoFileModel.setSelected(false);
            }
        }
        mAdapter.update(videoFileModels);
    }

    /**
     * Only changes the selection state; callers refresh fileAdapter themselves.
     */
    private void selectOrInverseAllByDetail(boolean flag){
        for(ImageBean item : mPhotos){
            List<ImageStateBean> siList = item.imageStateBeanLists;
            for(ImageStateBean sibean : siList){
                sibean.isSelected = flag;
            }
        }
    }

    /**
     * Sends every URI in uriList in one ACTION_SEND_MULTIPLE with an image type and URI grant
     * flags, through a chooser.
     */
    private void share() {
        Intent shareIntent = new Intent();
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        if (Build.VERSION.SDK_INT >= 24) {
            for (Uri uri : uriList) {
                imageUris.add(uri);
            }
        } else {
            for (Uri uri : uriList) {
                imageUris.add(uri);
            }
        }
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));

    }
    /**
     * Filled by the share branches of onClick just before any share method runs, and expected to
     * hold at least one URI.
     */
    private ArrayList<Uri> uriList;
    private ArrayList<String> videoList;
    private boolean isAllImage;
    private String wifiName;
    /**
     * Shares only the first URI as an image. The chooser is started only when some activity can
     * handle the share intent, and otherwise nothing happens.
     */
    private void ShareImageToWeiXin(){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri uris = uriList.get(0);
        if (Build.VERSION.SDK_INT >= 24) {
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uris);
        shareIntent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share));
        if (shareIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(chooserIntent);
        }
    }
    /**
     * Same as the image variant, but the first URI is shared with a video type.
     */
    private void ShareFileToWeiXin(){
        Intent shareFileIntent = new Intent(Intent.ACTION_SEND);
        Uri uri = uriList.get(0);
        if (Build.VERSION.SDK_INT >= 24) {
            shareFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        shareFileIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareFileIntent.setType("video/*");
        Intent chooserIntent = Intent.createChooser(shareFileIntent, getString(R.string.share));
        if (shareFileIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(chooserIntent);
        }
    }

    /**
     * Looks up the video's MediaStore id by its absolute path and builds a content URI from it. If
     * no row is found, it inserts one. If the insert also gives null, it falls back to the
     * FileProvider URI.
     */
    private Uri getVideoContentUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID}, "_data=?", new String[]{filePath}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The projection holds only _ID, so this reads the single column of the first
                // matching row.
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                uri = Uri.withAppendedPath(Uri.parse("content://media/external/video/media"), "" + id);
            }
            cursor.close();
        }
        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, filePath);
            // 将文件加入到MediaStore
            uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (uri == null) {
            // 文件不在MediaStore中
            uri = FileProvider.getUriForFile(context, mActivity.getPackageName() + ".fileProvider", videoFile);

        }
        return uri;
    }

    /**
     * Broadcasts through the application object, so it needs no attached activity; "isShow"
     * carries whether the back arrow should show.
     */
    private static void setTitleBack(boolean isBack) {

        Intent intent = new Intent();
        intent.putExtra("isShow", isBack);
        intent.setAction(SET_TITLE_BACK_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread constructing
     * the fragment, where both the posted runnables and these messages run.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Switches between the image list and the empty layout, then broadcasts the new
                // image count.
                case UPDATE_IMG:
                    if(!mPhotos.isEmpty()){
                        noImageLayout.setVisibility(View.GONE);
                        mGroupListView.setVisibility(View.VISIBLE);
                    }else{
                        noImageLayout.setVisibility(View.VISIBLE);
                        mGroupListView.setVisibility(View.GONE);
                    }
                    fileAdapter.notifyDataSetChanged();
                    setImageSize();
                    break;
                // An empty device list also turns edit mode off in both the fragment and mAdapter.
                case UPDATE_VID:
                    if (videoFileModels.isEmpty()){
                        editToolBar.setVisibility(View.GONE);
                        editMode = false;
                        mAdapter.setEditMode(editMode);
                        mNothingVideo.setVisibility(View.VISIBLE);
                    }else{
                        mNothingVideo.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Broadcasts the current number of groups in mPhotos, not the number of individual items.
     */
    private void setImageSize() {
        Intent intent_hidden = new Intent();
        intent_hidden.putExtra("mPhotosSize", mPhotos.size());
        intent_hidden.setAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        MyApplication.app.sendBroadcast(intent_hidden);
    }

    /**
     * Returns to the device view without the back-arrow broadcast and without resetting detail
     * edit mode.
     */
    public void onClick(){
        relative_video.setVisibility(View.VISIBLE);
        relative_videoDetails.setVisibility(View.GONE);
    }
}
