/*
 * Restricts GetMediaInfo's gallery query to image names that contain "video", so getImages yields
 * only entries for which GetMediaInfo looks up a linked video.
 */
package com.velleno.rasa.helper.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class GetVideoInfo extends GetMediaInfo {

    /**
     * Kept here because the parent's flag is private.
     */
    private boolean isCollection;

    public GetVideoInfo(Context context, boolean isCollection) {
        super(context, isCollection);
        this.isCollection = isCollection;
    }

    @Override
    protected Cursor getCursor() {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection = isCollection ? MediaStore.Images.Media.DISPLAY_NAME + " LIKE ? AND " + MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?"
                : MediaStore.Images.Media.DISPLAY_NAME + " LIKE ? AND " + MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?";
        // Both patterns must match: the mode's name marker and "video" anywhere in the name.
        String[] selectionArgs = isCollection ? new String[]{"%_rasaCOCH_%", "%" + "video" + "%"} :
                new String[]{"%_rasaCH_%", "%" + "video" + "%"};
        return mContext.getContentResolver().query(mImageUri,
                null, selection, selectionArgs,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
    }

}
