/*
 * List adapter in which each row shows a title, an optional device-name label and a nested grid
 * built by ImageGridAdapter from that row's ImageStateBean list. The edit flag is passed to every
 * nested grid when a row is bound, so changing it needs a refresh. A tap on a nested grid item is
 * handled in one of two ways. If the path contains "video", the item's video URI goes through a
 * Handler message to an ACTION_VIEW intent. Otherwise the image URIs of all groups are gathered
 * and ImagePagerActivity opens at the tapped image.
 */
package com.velleno.rasa.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velleno.rasa.R;
import com.velleno.rasa.activity.ImagePagerActivity;
import com.velleno.rasa.model.ImageBean;
import com.velleno.rasa.model.ImageStateBean;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.view.MyGridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileAdapter extends BaseAdapter {
    public static final String SCREEN_SHOT = "screenshot";
    public static final String SPRIT = "/";
    public static final String LINK = "_";
    private List<ImageBean> mImageBean;
    //用inflate实例化布局
    private LayoutInflater mInfalter;
    /**
     * When true, nested grids show selection checkboxes and the grid item-click listener returns
     * early without opening anything.
     */
    private boolean isEdit = false;
    private Context context;
    private final static int JUMP_PLAY = 100;
    private boolean isShowDeviceName = false;
    /**
     * Holds only the adapter made for the row bound most recently, because each call to
     * initInfoImages replaces it.
     */
    private ImageGridAdapter imageGridAdapter;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates this
     * adapter. A JUMP_PLAY message carries a URI string in obj, and a null or empty string is
     * ignored.
     */
    private Handler myHandler=new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case JUMP_PLAY:
                    String path = (String) msg.obj;
                    if (path != null && path.length() > 0) {

                        Intent openVieoIntent = new Intent(Intent.ACTION_VIEW);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not
                        // an Activity. The read-grant flag passes read access on the URI to the
                        // viewer.
                        openVieoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        openVieoIntent.setDataAndType(Uri.parse(path), "video/mp4");
                        context.startActivity(openVieoIntent);
                    }
                    break;
            }
        }
    };

    /**
     * The refresh rebinds every row, so each nested grid is rebuilt with the new edit flag.
     */
    public void setEditAble(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();

    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up at the next
     * refresh.
     */
    public void setPhotoData(List<ImageBean> mImageBean) {
        this.mImageBean = mImageBean;
        notifyDataSetChanged();
    }

    /**
     * Number of characters in the "p6s---" prefix (six), used to strip it from device names.
     */
    private static final int protocalLength = "p6s---".length();

    public FileAdapter(Context c, List<ImageBean> imgBean, boolean isEdit) {
        this.mImageBean = imgBean;
        this.isEdit = isEdit;
        mInfalter = (LayoutInflater) c.getSystemService(c.LAYOUT_INFLATER_SERVICE);
        this.context = c;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of an exception.
        return this.mImageBean == null ? 0 : mImageBean.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mImageBean.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInfalter.inflate(R.layout.item_file_gridview, null);
            holder = new ViewHolder();
            holder.mTextViewTitle = (TextView) convertView.findViewById(R.id.date);
            holder.mGrid = (MyGridView) convertView.findViewById(R.id.gridview_photos);
            holder.deviceName = (TextView) convertView.findViewById(R.id.deviceName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageBean item = mImageBean.get(position);
        String videoAndImgName = item.imageTimes;
        // The title is cleared on an empty or null value so that a recycled row does not keep the
        // previous row's text.
        if (!TextUtils.isEmpty(videoAndImgName)) {
            holder.mTextViewTitle.setText(videoAndImgName);
        } else {
            holder.mTextViewTitle.setText("");
        }
        if (item.imageStateBeanLists != null) {
            initInfoImages(holder.mGrid, item.imageStateBeanLists);

            if (isShowDeviceName) {
                // The device name is the text of the first entry's path before its first
                // underscore, with a leading "p6s---" removed. For example "p6s---CAM01_x.jpg"
                // gives "p6s---CAM01", then "CAM01". This needs a non-empty list and an underscore
                // in the path, or substring throws.
                String path = item.imageStateBeanLists.get(0).imagePath;
                int index = path.indexOf("_");
                String tempDeviceName = path.substring(0, index);
                if(tempDeviceName.startsWith("p6s---")) {
                    tempDeviceName = tempDeviceName.substring(protocalLength);
                }
                holder.deviceName.setVisibility(View.VISIBLE);
                holder.deviceName.setText(tempDeviceName);

            } else {
                holder.deviceName.setVisibility(View.GONE);
            }
        } else {
            // The grid adapter is cleared so that a recycled row does not keep showing the
            // previous group's items.
            holder.mGrid.setAdapter(null);
            holder.deviceName.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * A fresh ImageGridAdapter and click listener are attached on each bind, and the listener
     * reads the imgspath list captured here.
     */
    public void initInfoImages(MyGridView infoImgs, List<ImageStateBean> imgspath) {
        imageGridAdapter = new ImageGridAdapter(context, imgspath, isEdit);
        infoImgs.setAdapter(imageGridAdapter);
        infoImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rapid repeat taps are dropped first. Edit mode then returns early, so taps there
                // never open a viewer.
                if (DoubleClickAble.isFastDoubleClick()) {
                    return;
                }
                if (isEdit) {
                    return;
                }
                String path = imgspath.get(position).imagePath;
                String name = path.substring(path.lastIndexOf("video_") + 6, path.lastIndexOf("."));
                // Any path containing "video" counts as a video. Playback is requested only when
                // getVideoUri returns a URI, and otherwise the tap does nothing.
                if (path.contains("video")) {
                    Uri videoUri = imgspath.get(position).getVideoUri();
                    if (videoUri != null) {
                        Message msg = Message.obtain();
                        msg.what = JUMP_PLAY;
                        msg.obj = videoUri.toString();
                        myHandler.sendMessage(msg);
                    }

                } else {
                    // Collects the image URIs of every group in list order, skipping video paths,
                    // so the pager can swipe across all groups. The loop needs every ImageBean to
                    // have a non-null imageStateBeanLists.
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (ImageBean imageBean : mImageBean) {
                        for (ImageStateBean imageStateBean : imageBean.imageStateBeanLists) {
                            if (!imageStateBean.imagePath.contains("video")) {
                                arrayList.add(imageStateBean.imageUri.toString());
                            }
                        }
                    }

                    Intent intent = new Intent(context, ImagePagerActivity.class);
                    intent.putExtra("image_urls", arrayList);

                    // The start index is the position of the tapped URI in the flat list, or -1 if
                    // its string is not found there.
                    intent.putExtra("image_index", arrayList.indexOf(imgspath.get(position).imageUri.toString()));
                    ((Activity) context).startActivity(intent);
                    ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

            }
        });
    }

    /**
     * Does not refresh by itself; the flag takes effect at the next getView for each row.
     */
    public void setShowDeviceName(boolean show) {
        isShowDeviceName = show;
    }

    /**
     * Caches the row's child views on the view tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        public TextView mTextViewTitle;
        public MyGridView mGrid;
        public TextView deviceName;
    }
}
