/*
 * Shows one device's face-image list as two horizontal lists, named and unnamed, and lets the user
 * rename an unnamed entry or remove any entry on the device. initData finds the device through the
 * index given to setPosition, shows a progress dialog with a 10-second timeout and sends a GET
 * command. Every reply comes back later through the broadcast receiver. The list reply fills both
 * lists and starts a chain of image downloads, one file at a time, and each finished file loads
 * matching bitmaps into a shared cache. Rename and remove replies share the progress dialog and
 * find their pending entry through index fields that a reply or the timeout sets back to -1.
 */
package com.velleno.rasa.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.adapter.MyRecycleViewAdapter;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.FAMILY;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.FamilyImageManager;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.MediaManager;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;
import com.velleno.rasa.view.CustomDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FamilyMembersFragment extends BaseFragment {

    private RecyclerView knowRecyclerView, notKnowRecycleView;
    private MyRecycleViewAdapter knowAdapter, notKnowAdapter;
    /**
     * Both lists are given to their adapters when the adapters are built. Code below changes these
     * lists and then calls notifyDataSetChanged on the matching adapter.
     */
    private List<FAMILY> knowList = new ArrayList<>(), notKnowList = new ArrayList<>();
    private DeviceInfo dev;  // 设备信息
    /**
     * Defaults to 0. It must be set through setPosition before initData runs, because initData
     * reads it to look up the device.
     */
    private int position; // DeviceList的List<DeviceInfo>位置
    /**
     * Each command is a request line, then "\r\n\r\n", then an XML body from getFaceXML. The GET
     * is sent with an empty third argument and no body.
     */
    private static final String PUT_FACEGROOUP_REMOVE = "PUT /FaceGroup/RemoveImagePersonMap";
    private static final String PUB_FACEGROOUP = "PUT /FaceGroup/ImagePersonMap HTTP/1.1";
    private static final String GET_FACEGROOUP = "GET /FaceGroup/ImagePersonMap HTTP/1.1";
    /**
     * A parsed reply that contains this text is the full list. Any other reply is checked for
     * ResponseStatus instead.
     */
    private static final String GET_FACEGROOUP_XML = "ImagePersonMapList";
    private Dialog exitDialog;
    /**
     * -1 means nothing is pending. A confirm action sets one index just before it sends its
     * command. The matching ResponseStatus reply reads it and sets it back to -1, and the timeout
     * also sets it back.
     */
    private int modifyIndex = -1, removeKnowIndex = -1, removeNotKnowIndex = -1;
    // Name sent with the pending rename, written into the entry only when it succeeds.
    private String modifyName;
    /**
     * Download state. downloadList holds image names on the device and downloadNameList holds the
     * local names (imgUri) at the same index. downIndex walks both lists up to downIndexMax.
     * task_id is the current transfer id, or "" when there is none.
     */
    private String task_id = "";
    private int downIndex = 0;
    private int downIndexMax = 0;
    private List<String> downloadList = new ArrayList<>();
    private List<String> downloadNameList = new ArrayList<>();

    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_family_members, viewGroup, false);
        knowRecyclerView = view.findViewById(R.id.family_recycle_know);
        notKnowRecycleView = view.findViewById(R.id.family_recycle_notKnow);
        // 初始化RecyclerView
        initRecyclerView();
        initNotKnowRecyclerView();
        return view;
    }

    @Override
    protected void initData() {
        // The receiver is registered before the GET is sent, so the reply can't arrive unheard.
        // onDestroy unregisters it.
        regFilter();
        // 得到设备信息
        dev = FList.getInstance().get(position);
        // With no device at that index, the host activity is closed and no dialog or command
        // follows.
        if (dev == null) {
            mActivity.finish();
            return;
        }

        // One dialog is built once and reused for every request. It can't be cancelled, so it
        // stays up until a reply or the timeout dismisses it.
        if (null == exitDialog) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // After 10000 ms the runnable checks whether the dialog is still showing. If it is, the
        // TIME_OUT message shows a toast and clears the pending indices.
        handler.postDelayed(runnable, 10000L);

        //GET /FaceGroup/ImagePersonMap HTTP/1.1
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_FACEGROOUP, "");
    }

    /**
     * Registers the default avatar under "DEFAULT_KEY" before the adapter exists. onDestroy clears
     * the cache through deinitCache. The named list only supports long-press delete.
     */
    private void initRecyclerView() {
        // 设置默认图片
        FamilyImageManager.getInstance().initCache("DEFAULT_KEY", getDefaultBitmap());
        // 创建线性布局管理器，方向为水平
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        knowRecyclerView.setLayoutManager(layoutManager);
        //创建适配器
        knowAdapter = new MyRecycleViewAdapter(knowList);
        // 设置RecyclerView的适配器
        knowRecyclerView.setAdapter(knowAdapter);
        knowAdapter.setOnItemLongClickListener(new MyRecycleViewAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int pos) {
                new AlertDialog.Builder(mActivity)
                        .setMessage(getResources().getString(R.string.confirm_delete))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitDialog.show();
                                // The earlier timeout is removed first, so only one 10-second
                                // countdown is pending and it is measured from this request.
                                handler.removeCallbacks(runnable);
                                handler.postDelayed(runnable, 10000L);
                                // Saved so the remove reply knows which named entry to drop. The
                                // request body is built from that same entry.
                                removeKnowIndex = pos;
                                String xml = PUT_FACEGROOUP_REMOVE + "\r\n\r\n" + getFaceXML(knowList.get(removeKnowIndex));
                                DevicesManage.getInstance().cmd902(dev.getDid(), xml, "");
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    /**
     * The unnamed list supports two gestures: a tap opens the rename dialog and a long press asks
     * before deleting.
     */
    private void initNotKnowRecyclerView() {
        // 创建线性布局管理器，方向为水平
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        notKnowRecycleView.setLayoutManager(layoutManager);

        //创建适配器
        notKnowAdapter = new MyRecycleViewAdapter(notKnowList);
        // 设置RecyclerView的适配器
        notKnowRecycleView.setAdapter(notKnowAdapter);
        notKnowAdapter.setOnItemClickListener(new MyRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                showEditDialog(i);
            }
        });

        // 设置Recyclerview item长按事件
        notKnowAdapter.setOnItemLongClickListener(new MyRecycleViewAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int pos) {
                new AlertDialog.Builder(mActivity)
                        .setMessage(getResources().getString(R.string.confirm_delete))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitDialog.show();
                                handler.removeCallbacks(runnable);
                                handler.postDelayed(runnable, 10000L);
                                // Only the unnamed index is set here, so a successful remove reply
                                // drops the entry from this list alone.
                                removeNotKnowIndex = pos;
                                String xml = PUT_FACEGROOUP_REMOVE + "\r\n\r\n" + getFaceXML(notKnowList.get(removeNotKnowIndex));
                                DevicesManage.getInstance().cmd902(dev.getDid(), xml, "");
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    /**
     * Moves the unnamed entry at index position to the front of the named list. position is the
     * same field that selects the device.
     */
    private void testP() {
        FAMILY family = notKnowList.get(position);
        knowList.add(0, family);
        knowAdapter.notifyDataSetChanged();

        notKnowList.remove(position);
        notKnowAdapter.notifyDataSetChanged();
    }

    /**
     * Must be called before initData, which reads this index from FList.
     */
    public void setPosition(int p) {
        position = p;
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("com.welteren.gcd10000.START_DOWNLOAD");
        filter.addAction("com.welteren.gcd10000.DOWNLOAD");
        filter.addAction("com.welteren.gcd10000.REMOTE_IMAGE_DOWNLOAD_FINISH");
        mActivity.registerReceiver(receiver, filter);
    }

    /**
     * Handles three of the four registered actions. GET_SET_CONFIG_BY_HTTP carries a device reply
     * in the "http" extra, START_DOWNLOAD carries a transfer id, and REMOTE_IMAGE_DOWNLOAD_FINISH
     * marks a finished file. DOWNLOAD matches no case and has no effect.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String result = intent.getStringExtra("result");
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    // A reply that fails checkInvalid or has no XML info returns early without
                    // closing the dialog, so the timeout closes it.
                    if (!HttpUtils.checkInvalid(http))
                        return;
                    String strXML = HttpUtils.getResponseXML(http);
                    String result1 = HttpUtils.getHttpXmlInfo(strXML);
                    if (result1 == null)
                        return;
                    LogUtils.e("dev_", "FamilyMembersFragment:" + strXML);
                    if (result1.contains(GET_FACEGROOUP_XML)) {
                        List<FAMILY> list = XmlUtils.parseFamilyList(strXML);
                        // An empty or unparsable list closes the dialog and leaves both lists as
                        // they are.
                        if (list == null || list.size() <= 0) {
                            if (exitDialog != null)
                                exitDialog.dismiss();
                            return;
                        }
                        // Preparing deletes the local image folder and queues the downloads. If
                        // anything is queued, the first download starts and the dialog stays up
                        // until START_DOWNLOAD. If nothing is queued, the dialog closes here.
                        downloadFaceImgPrepare(mActivity, list);
                        if (downIndex < downIndexMax) {
                            beginDownload(downIndex);
                        } else if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                        for (int i = 0; i < list.size(); i++) {
                            FAMILY family = list.get(i);
                            // An entry counts as named only when Remark equals "true" in any
                            // letter case and PersonName is not empty. Remark "TRUE" with name
                            // "Ann" is named, and Remark "true" with an empty name is unnamed.
                            // Entries are appended to what the lists already hold.
                            if ("true".equalsIgnoreCase(family.Remark) && family.PersonName.length() > 0) {
                                knowList.add(family);
                            } else {
                                notKnowList.add(family);
                            }
                        }
                        knowAdapter.notifyDataSetChanged();
                        notKnowAdapter.notifyDataSetChanged();
                    } else if (result1.contains("ResponseStatus")) {
                        RESPONSESTATUS responsestatus = XmlUtils.parseResponse(strXML);
                        // "/FaceGroup/RemoveImagePersonMap" does not contain
                        // "/FaceGroup/ImagePersonMap", because "Remove" follows "/FaceGroup/". A
                        // remove reply therefore always reaches the second branch, whatever the
                        // order of the checks.
                        if (responsestatus.requestURL.contains("/FaceGroup/ImagePersonMap")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            // A statusCode of "0" means success. The confirmed name is written
                            // into the edited object, which is then moved to the front of the
                            // named list.
                            if ("0".equals(responsestatus.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                // A success reply with no rename pending only shows the toast.
                                if (modifyIndex > -1) {
                                    FAMILY family = notKnowList.get(modifyIndex);
                                    // modifyName is null when OK was pressed without typing. The
                                    // entry then moves with its old name and Remark unchanged.
                                    if (modifyName != null) {
                                        family.PersonName = modifyName;
                                        family.Remark = "true";
                                    }
                                    knowList.add(0, family);
                                    knowAdapter.notifyDataSetChanged();
                                    // Removing by modifyIndex after the add is still correct,
                                    // because adding to knowList doesn't shift notKnowList.
                                    notKnowList.remove(modifyIndex);
                                    notKnowAdapter.notifyDataSetChanged();
                                }
                                modifyIndex = -1;
                            } else {
                                modifyIndex = -1;
                                ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                            }
                        } else if (responsestatus.requestURL.contains("/FaceGroup/RemoveImagePersonMap")) {
                            if (exitDialog != null)
                                exitDialog.dismiss();
                            if ("0".equals(responsestatus.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                // Each index is checked on its own, so only the list whose
                                // long-press set an index loses an entry. A successful remove
                                // shows the modify_success text.
                                if (removeKnowIndex > -1) {
                                    knowList.remove(removeKnowIndex);
                                    knowAdapter.notifyDataSetChanged();
                                }
                                if (removeNotKnowIndex > -1) {
                                    notKnowList.remove(removeNotKnowIndex);
                                    notKnowAdapter.notifyDataSetChanged();
                                }
                                removeKnowIndex = -1;
                                removeNotKnowIndex = -1;
                            } else {
                                removeKnowIndex = -1;
                                removeNotKnowIndex = -1;
                                ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                            }
                        }
                    }
                    break;
                case "com.welteren.gcd10000.REMOTE_IMAGE_DOWNLOAD_FINISH":
                    // Scans the whole image folder again on every finished file and caches any
                    // image that a matching entry doesn't have yet.
                    checkFileList(mActivity);
                    // A non-empty task_id means a transfer was started. It is stopped and the next
                    // file begins. With three images, downIndex goes 0 to 1 to 2 to 3 and stops at
                    // downIndexMax = 3.
                    if (task_id.length() > 0) {
                        DevicesManage.getInstance().stopDownload(dev.getDid(), task_id);
                        downIndex++;
                        if (downIndex < downIndexMax) {
                            beginDownload(downIndex);
                        }
                    }
                    break;
                case "com.welteren.gcd10000.START_DOWNLOAD":
                    // The first START_DOWNLOAD closes the progress dialog, so the later downloads
                    // run without it.
                    if (exitDialog != null)
                        exitDialog.dismiss();
                    task_id = intent.getStringExtra("task_id");
                    // With no id, the code shows a toast, calls stopDownload with an empty id and
                    // skips to the next file. Setting task_id to "" also covers a null extra, so
                    // the length check below can't throw.
                    if (task_id == null || task_id.length() == 0) {
                        ToastUtil.showToast(mActivity, "下载异常");
                        DevicesManage.getInstance().stopDownload(dev.getDid(), "");
                        task_id = "";
                        downIndex++;
                        if (downIndex < downIndexMax) {
                            beginDownload(downIndex);
                        }
                    }
                    String file_size = intent.getStringExtra("file_size");
                    if (task_id.length() > 0) {
                        // Passes the new task id to download with the argument "start".
                        DevicesManage.getInstance().download(dev.getDid(), task_id, "start");
                    }
                    break;
            }
        }
    };

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. TIME_OUT is its only message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    // 请求超时后，如果加载框还存在，则提示请求超时
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                        exitDialog.dismiss();
                    }
                    // The indices are cleared even when the dialog was already closed. A reply
                    // that arrives late then finds nothing pending and only shows a toast.
                    modifyIndex = -1;
                    removeKnowIndex = -1;
                    removeNotKnowIndex = -1;
                    break;
            }
        }
    };

    private static final int TIME_OUT = 0;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Every reply handler closes the dialog, so a reply within 10 seconds stops this check
            // from sending TIME_OUT.
            if (exitDialog != null && exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解除广播
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        // Removes both the posted runnable and any queued TIME_OUT, so neither can touch the
        // dialog after destroy.
        handler.removeCallbacks(runnable);
        handler.removeMessages(TIME_OUT);
        // 清空缓存图片
        FamilyImageManager.getInstance().deinitCache();
    }

    private void showEditDialog(int pos) {
        // A one-element array, so the anonymous listeners can write and read the same pending
        // name.
        final String[] input = {null};
        CustomDialog checkDialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_family_members);
        checkDialog.setCanceledOnTouchOutside(true);
        checkDialog.setCancelable(true);
        checkDialog.show();
        checkDialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.show();
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 10000L);
                modifyIndex = pos;
                // The entry is changed only long enough to build the body and is restored before
                // sending. With an empty old name and input "Ann", the body carries PersonName Ann
                // and Remark true, but the list entry keeps the empty name until a status "0"
                // reply.
                FAMILY family = notKnowList.get(pos);
                String oldName = family.PersonName;
                String oldRemark = family.Remark;
                if (input[0] != null) {
                    family.PersonName = input[0];
                    family.Remark = "true";
                }
                // Saved even when null. The success handler then moves the entry without renaming
                // it.
                modifyName = input[0];
                String xml = PUB_FACEGROOUP + "\r\n\r\n" + getFaceXML(family);
                family.PersonName = oldName;
                family.Remark = oldRemark;
                DevicesManage.getInstance().cmd902(dev.getDid(), xml, "");
                checkDialog.dismiss();
            }
        });
        checkDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDialog.dismiss();
            }
        });
        EditText editText = (EditText) checkDialog.findViewById(R.id.family_et);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke keeps the trimmed text as the pending name. OK sends it, and
                // the FAMILY object at pos takes it only when the rename succeeds. Blank input
                // leaves the previous pending name in place.
                String txt = s.toString().trim();
                if (txt != null && txt.length() > 0) {
                    input[0] = txt;
                }
            }
        });
    }

    /**
     * This builds a one-item ImagePersonMapList. The same body is used for renaming and for
     * removing. PersonName is escaped for XML, other values are inserted as they are, and
     * ItemIndex goes in as its decimal string.
     */
    private String getFaceXML(FAMILY face) {
        // Positional specifiers put each argument into its own element. String.format writes a
        // null ImageName or Remark as the text "null".
        return String.format("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
                        "<ImagePersonMapList Version=\"1.0\">\n" +
                        "<ImagePersonMap Version=\"1.0\">\n" +
                        "<ItemIndex>%1$s</ItemIndex>\n" +
                        "<ImageName>%2$s</ImageName>\n" +
                        "<PersonName>%3$s</PersonName>\n" +
                        "<Remark>%4$s</Remark>\n" +
                        "</ImagePersonMap></ImagePersonMapList>",
                String.valueOf(face.ItemIndex), face.ImageName, TextUtils.htmlEncode(face.PersonName), face.Remark);
    }

    // 准备家庭成员图片的下载列表
    private void downloadFaceImgPrepare(Context context, List<FAMILY> list) {
        // Images live under the storage root plus "/rasa/faceImg/". checkFileList scans the same
        // folder and addToCache builds its keys from that folder path.
        String rootPath = MediaManager.getRootPath(context);
        String directoryName = rootPath + "/rasa/faceImg/";
        // 首先删除原来的文件夹下面的所有图片
        MediaManager.deleteLocalDir(directoryName);
        for (int i = 0; i < list.size(); i++) {
            FAMILY family = list.get(i);
            // Entries with an empty ImageName are skipped, so both queues stay in step index by
            // index. Items are appended to the existing queues.
            if(family.ImageName.length()>0){
                downloadList.add(family.ImageName);
                downloadNameList.add(family.imgUri);
            }
        }
        // Counts the queued entries that beginDownload walks through.
        downIndexMax = downloadNameList.size();
    }

    private void beginDownload(int index) {
        // Builds the local path from the entry's imgUri and deletes any old file there, so each
        // download writes a fresh file. The arguments "picture" and "0" are passed as they are.
        String fileName = MediaManager.getFaceImageName(mActivity, downloadNameList.get(index));
        File file = new File(fileName);
        if(file.exists()){
            file.delete();
        }
        DevicesManage.getInstance().startDownload(dev.getDid(), downloadList.get(index), "picture", "0", fileName);
    }

    private void checkFileList(Context context) {
        String rootPath = MediaManager.getRootPath(context);
        String directoryName = rootPath + "/rasa/faceImg/";
        File path = new File(directoryName);
        List<String> imgList = new ArrayList<>();
        // A missing folder, or one that isn't a directory, leaves imgList empty and the method
        // returns.
        if (path.exists() && path.isDirectory()) {
            File[] files = path.listFiles();
            //遍历获取到的数组，获取文件名，将文件名存储到集合中
            for (File f : files) {
                imgList.add(f.getName());
            }
        }
        if (imgList.size() <= 0)
            return;
        try {
            for(int k=0;k<imgList.size();k++){
                String fileName = imgList.get(k);
                if (knowList.size() > 0) {
                    for (int i = 0; i < knowList.size(); i++) {
                        FAMILY family = knowList.get(i);
                        // A file matches by exact name equality with imgUri. File "a.jpg" and
                        // imgUri "a.jpg" cache the bitmap under "/rasa/faceImg/a.jpg". hasPic
                        // makes sure each entry is loaded only once.
                        if (fileName.equals(family.imgUri)) {
                            if (!family.hasPic) {
                                FamilyImageManager.getInstance().addToCache("/rasa/faceImg/" + family.imgUri, getLoacalBitmap(MediaManager.getRootPath(mActivity) + "/rasa/faceImg/" + family.imgUri));
                                family.hasPic = true;
                            }
                        }
                    }
                }
                if (notKnowList.size() > 0) {
                    for (int i = 0; i < notKnowList.size(); i++) {
                        FAMILY family = notKnowList.get(i);
                        if (fileName.equals(family.imgUri)) {
                            if (!family.hasPic) {
                                FamilyImageManager.getInstance().addToCache("/rasa/faceImg/" + family.imgUri, getLoacalBitmap(MediaManager.getRootPath(mActivity) + "/rasa/faceImg/" + family.imgUri));
                                family.hasPic = true;
                            }
                        }
                    }
                }
            }
            // The adapters are refreshed only when the loop finishes. An exception inside the loop
            // is caught and discarded, and then neither adapter is notified.
            knowAdapter.notifyDataSetChanged();
            notKnowAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    /**
     * 加载本地图片
     */
    public static Bitmap getLoacalBitmap(String url) {
        try {
            File file = new File(url);
            // File.length is 0 for a missing file too, so both an empty file and a missing one
            // return null without opening a stream.
            if (file.length() == 0) {
                return null;
            }
            FileInputStream fis = new FileInputStream(url);
            try {
                // decodeStream returns null when the data is not an image. The finally block
                // closes the stream on every path.
                return BitmapFactory.decodeStream(fis);
            } finally {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap getDefaultBitmap() {
        // Decodes the drawable that initRecyclerView registers as the cache default.
        return BitmapFactory.decodeResource(getResources(), R.drawable.buttom_user);
    }
}
