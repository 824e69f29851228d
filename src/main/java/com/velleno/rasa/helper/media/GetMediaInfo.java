/*
 * Builds the grouped gallery: getCursor selects MediaStore images by a display-name pattern,
 * getStateList turns each row into an ImageStateBean with a content URI, attaching a video URI for
 * names containing "video", and sorts them. getImages then groups the sorted beans by the date
 * read from each file name into ImageBean sections. Subclasses override only getCursor, so the
 * grouping and video lookup apply to each of them.
 */
package com.velleno.rasa.helper.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.velleno.rasa.model.ImageBean;
import com.velleno.rasa.model.ImageStateBean;
import com.velleno.rasa.utils.RegexUtil;
import com.velleno.rasa.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GetMediaInfo {

    protected Context mContext;

    /**
     * Private, so subclasses keep their own copy of the flag.
     */
    private boolean isCollection;


    public GetMediaInfo(Context context, boolean isCollection) {
        mContext = context;
        this.isCollection = isCollection;
    }

    public List<ImageBean> getImages() {

        List<ImageBean> data = new ArrayList<>();
        List<ImageStateBean> imageList = getStateList();

        // LinkedHashMap keeps dates in the order they first appear in the sorted list, so sections
        // follow the sort order.
        Map<String, List<ImageStateBean>> map = new LinkedHashMap<>();

        for (ImageStateBean info : imageList) {
            String date = TimeUtils.getImageDate(info.imagePath);
            if (map.containsKey(date)) {

                // Lists in the map are the stored objects, so adding to one updates its section in
                // place.
                List<ImageStateBean> infoList = map.get(date);

                if (infoList == null) {
                    infoList = new ArrayList<>();
                }
                infoList.add(info);
            } else {
                List<ImageStateBean> infoList = new ArrayList<>();
                infoList.add(info);
                map.put(date, infoList);
            }
        }

        for (Map.Entry<String, List<ImageStateBean>> entry : map.entrySet()) {
            ImageBean info = new ImageBean(entry.getKey(), entry.getValue());
            data.add(info);
        }

        return data;
    }


    private List<ImageStateBean> getStateList() {
        //查询图片
        List<ImageStateBean> stateBeanList = new ArrayList<>();
        // The query comes from getCursor, which subclasses override.
        Cursor mCursor = getCursor();
        if (mCursor == null) {
            return stateBeanList;
        }

        //遍历
        mCursor.moveToFirst();
        while (!mCursor.isAfterLast()) {
            String fileName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            int _id = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
            // The content URI is built from the row's _ID, e.g. _ID 42 gives EXTERNAL_CONTENT_URI
            // followed by "/42".
            Uri imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, _id + "");
            ImageStateBean stateBean = new ImageStateBean(fileName, imageUri, false);
            // getVideoUri may return null, so a video entry can lack a playable URI.
            if (fileName.contains("video")) {
                stateBean.setVideoUri(getVideoUri(getVideoName(fileName)));
            }
            stateBeanList.add(stateBean);
            mCursor.moveToNext();
        }
        mCursor.close();

        // Sorting uses ImageStateBean's natural order, and getImages relies on it for section
        // order.
        Collections.sort(stateBeanList);

        return stateBeanList;
    }

    public static String getVideoName(String input) {
        // The pattern matches from just after "video_" through the first dot, so "x_video_abc.jpg"
        // gives "abc." and appending "mp4" yields "abc.mp4".
        return RegexUtil.getValue("(?<=video_).*?(\\.)", input) + "mp4";
    }

    private Uri getVideoUri(String videoName) {
        Uri videoUri = null;
        Uri vUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Matches the video's display name exactly, not by pattern.
        String selection = MediaStore.Video.Media.DISPLAY_NAME + "=? ";
        String[] selectionArgs = new String[]{videoName};
        Cursor mCursor = mContext.getContentResolver().query(vUri,
                new String[]{MediaStore.Video.Media._ID}, selection, selectionArgs,
                null);
        // Only the first matching row is used.
        if (mCursor != null && mCursor.moveToFirst()) {
            int _id = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
            videoUri = Uri.withAppendedPath(vUri, _id + "");
            mCursor.close();

        } else {
            if (mCursor != null) {
                mCursor.close();
            }
            // 媒体库中未找到时，回退到外部存储中的视频文件
            try {
                // Fallback when MediaStore has no row: the file under rasa/videos on external
                // storage is shared through the FileProvider whose authority is the package name
                // plus ".fileProvider"; any exception there leaves the URI null.
                String url = Environment.getExternalStorageDirectory().getAbsolutePath();
                File videoFile = new File(url + "/rasa/videos/" + videoName);
                if (videoFile.exists()) {
                    videoUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", videoFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Null when neither MediaStore nor the fallback file supplies the video.
        return videoUri;
    }


    protected Cursor getCursor() {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The base query matches only the mode's name marker, without a second pattern.
        String selection = isCollection ? MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?" :
                MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?";
        String[] selectionArgs = isCollection ? new String[]{"%_rasaCOCH_%"} :
                new String[]{"%_rasaCH_%"};
        return mContext.getContentResolver().query(mImageUri,
                null, selection, selectionArgs,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
    }
}
