/*
 * Grid adapter that shows one thumbnail per ImageStateBean, with a time label cut out of the file
 * path and a play icon for video paths. Thumbnails load from each bean's imageUri through
 * Universal Image Loader. In edit mode, tapping a thumbnail flips the bean's own isSelected flag.
 * Because the beans come from the caller's list, the caller can read the selection from that list
 * without any callback.
 */
package com.velleno.rasa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velleno.rasa.R;
import com.velleno.rasa.model.ImageStateBean;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    private List<ImageStateBean> mImgPaths;
    /**
     * Separator that replaces the underscores in the time text taken from the path.
     */
    private String SPRIT = ":";
    private LayoutInflater mInfalter;
    private boolean isEdit = false;
    /**
     * One shared filter for all rows that draws a dark overlay on selected thumbnails. SRC_ATOP
     * confines the overlay to the thumbnail's own drawn pixels.
     */
    private static final PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(Color.parseColor("#77000000"), PorterDuff.Mode.SRC_ATOP);

    public ImageGridAdapter(Context c, List<ImageStateBean> imgPaths, boolean isEdit) {
        this.mImgPaths = imgPaths;
        this.isEdit = isEdit;
        mInfalter = (LayoutInflater) c.getSystemService(c.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.mImgPaths == null ? 0 : mImgPaths.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mImgPaths.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInfalter.inflate(R.layout.item_images_gridview, null);
            holder = new ViewHolder();
            holder.mCheck = (ImageView) convertView.findViewById(R.id.id_item_select);
            holder.mImg = (ImageView) convertView.findViewById(R.id.id_item_image);
            holder.play = (ImageView) convertView.findViewById(R.id.id_item_image_Play);
            holder.time = (TextView) convertView.findViewById(R.id.id_item_image_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String imgpath = mImgPaths.get(position).imagePath;
        Uri imguri = mImgPaths.get(position).imageUri;
        // The image load is asynchronous, so the ImageView may briefly show its earlier content.
        ImageLoader.getInstance().displayImage(imguri.toString(), holder.mImg);
        // Takes the eight characters that start 12 after the first underscore; if they are
        // "12_30_45", the label becomes "12:30:45". The path must reach at least 20 characters
        // past its first underscore, or substring throws.
        String timeText=imgpath.substring(imgpath.indexOf("_")+12,imgpath.indexOf("_")+20);

        holder.time.setText(timeText.replace("_",SPRIT));

        // Both branches set the color filter and checkbox visibility so that a recycled view never
        // keeps another item's state.
        if (isEdit) {
            holder.mCheck.setVisibility(View.VISIBLE);
            if (mImgPaths.get(position).isSelected) {
                holder.mImg.setColorFilter(porterDuffColorFilter);
                holder.mCheck.setBackgroundResource(R.drawable.image_choose);
            } else {
                holder.mImg.setColorFilter(null);
                holder.mCheck.setBackgroundResource(R.drawable.image_not_chose);
            }
            // A final local copy lets the click listener update the same holder's views.
            ViewHolder finalHolder = holder;
            // The toggle changes the bean and redraws only this cell's overlay and checkbox,
            // without notifying the adapter.
            holder.mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mImgPaths.get(position).isSelected) {
                        mImgPaths.get(position).isSelected = false;
                        finalHolder.mImg.setColorFilter(null);
                        finalHolder.mCheck.setBackgroundResource(R.drawable.image_not_chose);
                    } else {
                        mImgPaths.get(position).isSelected = true;
                        finalHolder.mImg.setColorFilter(porterDuffColorFilter);
                        finalHolder.mCheck.setBackgroundResource(R.drawable.image_choose);
                    }
                }
            });
        } else {
            holder.mImg.setColorFilter(null);
            holder.mCheck.setVisibility(View.GONE);
        }
        // Any path containing "video" shows the play icon; all others hide it.
        if (imgpath.contains("video")) {
            holder.play.setVisibility(View.VISIBLE);
        } else {
            holder.play.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView mCheck;
        ImageView mImg;
        ImageView play;
        TextView time;
    }
}
