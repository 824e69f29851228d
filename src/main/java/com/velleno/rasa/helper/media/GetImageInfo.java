/*
 * Narrows the gallery query inherited from GetMediaInfo to image names matching both the mode's
 * name marker and "imageName", so getImages groups only those. getImageByName separately checks
 * whether an image with an exact display name exists.
 */
package com.velleno.rasa.helper.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class GetImageInfo extends GetMediaInfo {

    /**
     * Kept here because the parent's flag is private.
     */
    boolean isCollection;

    public GetImageInfo(Context context, boolean isCollection) {
        super(context, isCollection);
        this.isCollection = isCollection;
    }

    @Override
    protected Cursor getCursor() {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection = isCollection ? MediaStore.Images.Media.DISPLAY_NAME + " LIKE ? AND " + MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?" :
                MediaStore.Images.Media.DISPLAY_NAME + " LIKE ? AND " + MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?";
        // Both patterns must match, so images carrying only the mode marker are left out of this
        // list.
        String[] selectionArgs = isCollection ? new String[]{"%_rasaCOCH_%", "%imageName%"} :
                new String[]{"%_rasaCH_%", "%imageName%"};
        return mContext.getContentResolver().query(mImageUri,
                null, selection, selectionArgs,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
    }

    /**
     * 根据文件名获取图片
     */
    public boolean getImageByName(String fileName) {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?";
        // LIKE only narrows the rows to names containing fileName; the loop then requires an exact
        // match, so a search for "a.jpg" skips a row named "xa.jpg".
        String[] selectionArgs = new String[]{"%" + fileName + "%"};
        //默认ASC，即升序，设置为"DESC"，即可降序
        Cursor mCursor = mContext.getContentResolver().query(mImageUri,
                null, selection, selectionArgs,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

        if (mCursor == null) {
            return false;
        }
        // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
        // false is returned.
        mCursor.moveToFirst();
        while (!mCursor.isAfterLast()) {
            String firstImage = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));

            if (fileName.equals(firstImage)) {
                mCursor.close();
                return true;
            }
            mCursor.moveToNext();
        }
        mCursor.close();

        return false;
    }
}
