/*
 * Narrows the gallery query to image names containing a given DID and collects MediaStore IDs.
 * getIdList appends each matching image's _ID and, for names containing "video", the _ID of the
 * video named by getVideoName, filling lists the caller supplies.
 */
package com.velleno.rasa.helper.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.List;

public class GetMediaInfoWithDid extends GetMediaInfo {

    private String mDid;

    private boolean isCollection;

    public GetMediaInfoWithDid(Context context, String did, boolean isCollection) {
        super(context, isCollection);
        this.mDid = did;
        this.isCollection = isCollection;
    }

    /**
     * Both lists are appended to, not cleared; imageIdList gets one ID per row but videoIdList
     * only one per video row, so their positions do not line up.
     */
    public void getIdList(List<String> imageIdList, final List<String> videoIdList) {
        //查询图片
        Cursor mCursor = getCursor();
        if (mCursor == null) {
            return;
        }

        //遍历
        mCursor.moveToFirst();
        while (!mCursor.isAfterLast()) {
            String fileName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            String imageID = "" + mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
            imageIdList.add(imageID);
            if (fileName.contains("video")) {
                // When the video is not found, "0" is added, because getVideoId starts from 0.
                String videoID = "" + getVideoId(getVideoName(fileName));
                videoIdList.add(videoID);
            }
            mCursor.moveToNext();
        }
        mCursor.close();
    }

    private int getVideoId(String videoName) {
        int _id = 0;
        Uri vUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Video.Media.DISPLAY_NAME + "=? ";
        String[] selectionArgs = new String[]{videoName};
        Cursor mCursor = mContext.getContentResolver().query(vUri,
                new String[]{MediaStore.Video.Media._ID}, selection, selectionArgs,
                null);
        if (mCursor != null && mCursor.moveToFirst()) {
            _id = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
        }
        if (mCursor != null) {
            mCursor.close();
        }
        // 0 when the cursor is null or has no row.
        return _id;
    }

    @Override
    protected Cursor getCursor() {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection = isCollection ? MediaStore.Images.Media.DISPLAY_NAME + " LIKE ? AND " + MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?" :
                MediaStore.Images.Media.DISPLAY_NAME + " LIKE ? AND " + MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?";
        // Any name that contains mDid as a substring matches, alongside the mode's name marker.
        String[] selectionArgs = isCollection ? new String[]{"%_rasaCOCH_%", "%" + mDid + "%"} :
                new String[]{"%_rasaCH_%", "%" + mDid + "%"};
        return mContext.getContentResolver().query(mImageUri,
                null, selection, selectionArgs,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
    }
}
