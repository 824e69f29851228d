package com.velleno.rasa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velleno.rasa.R;
import com.velleno.rasa.model.VideoFileModel;
import com.velleno.rasa.utils.TimeUtils;

import java.util.List;

/**
 * The file tab's "by device" list: one row per device with its name, did and newest file's time.
 * In edit mode each row shows its selection box, and a tap on the row toggles the selection.
 */
public class VideoFileByDeviceAdapter extends BaseAdapter {
    private List<VideoFileModel> mList;
    private LayoutInflater inflater;
    private boolean editMode = false;

    public VideoFileByDeviceAdapter(Context context, List<VideoFileModel> list) {
        inflater = LayoutInflater.from(context);
        // The caller's list is kept, not copied, so a caller that refills it only needs a notify.
        this.mList = list;
    }

    public void update(List<VideoFileModel> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_video_file_by_device, parent, false);
            holder = new ViewHolder();
            holder.cb = convertView.findViewById(R.id.cb_device);
            holder.tvName = convertView.findViewById(R.id.tv_device_name);
            holder.tvDid = convertView.findViewById(R.id.tv_device_did);
            holder.tvTime = convertView.findViewById(R.id.tv_last_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final VideoFileModel model = mList.get(position);
        holder.tvName.setText(model.getDeviceName() == null ? model.getDid() : model.getDeviceName());
        holder.tvDid.setText(model.getDid());
        holder.tvTime.setText(model.getLastModified() > 0 ? TimeUtils.long2String(model.getLastModified()) : "");
        holder.cb.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.cb.setChecked(model.isSelected());
        if (editMode) {
            final CheckBox cb = holder.cb;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    model.setSelected(!model.isSelected());
                    cb.setChecked(model.isSelected());
                }
            });
        } else {
            // Outside edit mode the row's tap goes to the list's OnItemClickListener.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }

    private static class ViewHolder {
        CheckBox cb;
        TextView tvName;
        TextView tvDid;
        TextView tvTime;
    }
}
