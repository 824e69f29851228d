/*
 * Lists one entry per device that has saved images: getStateList reads matching image names from
 * MediaStore and sorts them, and getDeviceList extracts a DID from each name, keeping the first
 * name in sorted order for each DID. The entry's device name is the FList nickname when the DID is
 * known there, otherwise text taken from the file name.
 */
package com.velleno.rasa.helper.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.ImageStateBean;
import com.velleno.rasa.model.VideoFileModel;
import com.velleno.rasa.utils.RegexUtil;
import com.velleno.rasa.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetMediaInfoForDevice {

    protected Context mContext;

    private boolean isCollection;

    public GetMediaInfoForDevice(Context context, boolean isCollection) {
        mContext = context;
        this.isCollection = isCollection;
    }

    public List<VideoFileModel> getDeviceList() {

        List<VideoFileModel> data = new ArrayList<>();
        List<ImageStateBean> stateList = getStateList();
        for (ImageStateBean stateBean : stateList) {
            VideoFileModel dl = new VideoFileModel();
            String fileName = stateBean.imagePath;
            if(fileName.startsWith("p6s---")){
                // For names starting "p6s---", the DID is the text between that six-character
                // prefix and the first underscore, e.g. "p6s---ABC123_x.jpg" gives "ABC123".
                dl.setDid(fileName.substring(6,fileName.indexOf("_")));
            }else{
                // Otherwise the DID is the first letters-digits-letters run, e.g.
                // "ABC-123456-XYZ"; the lazy digit match still has to reach the '-' before the
                // letters, so it takes all the digits.
                String did = RegexUtil.getValue("([A-Za-z]+)-(\\d+?)-([A-Za-z]+)", fileName);
                dl.setDid(did);
            }
            // Only the DID is set at this point, so the equals used by contains compares entries
            // before the other fields are filled.
            if (data.contains(dl)) {
                continue;
            }
            dl.setLastModified(TimeUtils.getImageTime(fileName));
            // The fallback name is the text after "imageName" or "deviceName" up to the next dot,
            // e.g. "x_imageNameFront.jpg" gives "Front".
            String deviceName = RegexUtil.getValue("(?<=(imageName|deviceName)).*?(?=(\\.))", fileName);
            DeviceInfo device = FList.getInstance().getDeviceInfoById(dl.getDid());
            if (device != null) {
                deviceName = device.getNickName();
            }
            dl.setDeviceName(deviceName);
            dl.setFileName(fileName);
            data.add(dl);
        }

        return data;
    }

    private List<ImageStateBean> getStateList() {
        //查询图片
        List<ImageStateBean> stateBeanList = new ArrayList<>();
        Cursor mCursor = getCursor();
        if (mCursor == null) {
            return stateBeanList;
        }

        //遍历
        mCursor.moveToFirst();
        while (!mCursor.isAfterLast()) {
            String fileName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            // Only the name is needed here, so no content URI is built.
            ImageStateBean stateBean = new ImageStateBean(fileName, false);

            stateBeanList.add(stateBean);
            mCursor.moveToNext();
        }
        mCursor.close();

        Collections.sort(stateBeanList);

        return stateBeanList;
    }

    protected Cursor getCursor() {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection = isCollection ? MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?" :
                MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?";
        String[] selectionArgs = isCollection ? new String[]{"%_rasaCOCH_%"} :
                new String[]{"%_rasaCH_%"};
        return mContext.getContentResolver().query(mImageUri,
                null, selection, selectionArgs,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
    }
}
