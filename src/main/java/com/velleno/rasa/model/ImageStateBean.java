/*
 * Tracks an image path, its selection state and optional content Uris, and sorts instances newest
 * first by the time TimeUtils.getImageTime returns for each path.
 */
package com.velleno.rasa.model;

import android.net.Uri;

import com.velleno.rasa.utils.TimeUtils;

public class ImageStateBean implements Comparable<ImageStateBean> {
    public String imagePath;
    public boolean isSelected;
    public Uri imageUri;
    /**
     * Set only through setVideoUri; both constructors leave it null.
     */
    private Uri videoUri;

    public ImageStateBean(String imagePath, boolean isSelected) {
        this.imagePath = imagePath;
        this.isSelected = isSelected;
    }

    public ImageStateBean(String imagePath, Uri imageUri, boolean isSelected) {
        this.imagePath = imagePath;
        this.isSelected = isSelected;
        this.imageUri = imageUri;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    @Override
    public int compareTo(ImageStateBean imageStateBean) {
        if(imageStateBean == null)
            return -1;
        Long time1 = TimeUtils.getImageTime(imagePath);
        Long time2 = TimeUtils.getImageTime(imageStateBean.imagePath);
        return time2.compareTo(time1);
    }

}
