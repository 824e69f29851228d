/*
 * RecyclerView adapter that lists devices with a single-choice checkbox and an optional status
 * badge. The badge comes from a separate list of EntriesBean records matched to a device by DID,
 * ignoring case. The chosen row is kept as an index in checkPosition, and getCurSelectDevice turns
 * that index back into a DeviceInfo. Every change to the devices, records or selection calls
 * notifyDataSetChanged, so all rows are rebound.
 */
package com.velleno.rasa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.obsreturn.EntriesBean;

import java.util.ArrayList;
import java.util.List;

public class ObsDeviceAdapter extends RecyclerView.Adapter<ObsDeviceAdapter.ViewHolder> {
    /**
     * The initializer is replaced by the constructor argument, so this list is the caller's list
     * itself.
     */
    private List<DeviceInfo> mList = new ArrayList<>();
    /**
     * Owned by the adapter: setBeanList copies records into it rather than keeping the caller's
     * list.
     */
    private List<EntriesBean> beanList = new ArrayList<>();

    private LayoutInflater inflater;
    private Context context;
    /**
     * Index of the checked row, with -1 meaning none; at most one row is checked at a time.
     */
    private int checkPosition = -1;

    public ObsDeviceAdapter(Context context, List<DeviceInfo> deviceInfoList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mList = deviceInfoList;
    }

    /**
     * A null device is ignored. Otherwise it is appended to the shared caller list.
     */
    public void addDeviceInfo( DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            mList.add(deviceInfo);
            notifyDataSetChanged();

        }
    }

    /**
     * A null list leaves the current records as they are. Otherwise the old records are replaced
     * by a copy of the new ones.
     */
    public void setBeanList(List<EntriesBean> obsRecordList) {
        if(obsRecordList!=null){
            beanList.clear();
            beanList.addAll(obsRecordList);
            notifyDataSetChanged();
        }
    }

    public DeviceInfo getCurSelectDevice() {
        if (checkPosition == -1) {
            return null;
        }
        // Returns the device at the stored index, so the result is only as current as that index.
        return mList.get(checkPosition);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_obs_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        DeviceInfo deviceInfo = mList.get(position);
        holder.tv_dev_did.setText(deviceInfo.getDid());
        holder.tv_dev_name.setText(deviceInfo.getNickName());
        // The checkbox is set on every bind so that a recycled row does not keep another row's
        // checked state.
        if (checkPosition == position) {
            holder.cb.setChecked(true);
        } else {
            holder.cb.setChecked(false);
        }
        // The badge is hidden first and shown only when a record matches, so recycled rows lose
        // stale badges.
        holder.tv_obs_status.setVisibility(View.GONE);
        // Only the first record with the same DID counts. A status of "OPEN" in any case shows the
        // open text in blue; any other status shows the not-open text in red.
        for (EntriesBean entriesBean : beanList) {
            if(entriesBean.getDid().equalsIgnoreCase(deviceInfo.getDid())){
                holder.tv_obs_status.setVisibility(View.VISIBLE);
                if (entriesBean.getStatus().equalsIgnoreCase("OPEN")) {
                    holder.tv_obs_status.setText(context.getString(R.string.obs_quick_open));
                    holder.tv_obs_status.setBackground(context.getResources().getDrawable(R.drawable.tv_obs_open_bg));
                    holder.tv_obs_status.setTextColor(context.getResources().getColor(R.color.blue_text));

                } else  {
                    holder.tv_obs_status.setText(context.getString(R.string.obs_quick_not_open));
                    holder.tv_obs_status.setBackground(context.getResources().getDrawable(R.drawable.tv_obs_shut_bg));
                    holder.tv_obs_status.setTextColor(context.getResources().getColor(R.color.red));

                }
                break;
            }
        }


        // Tapping the checked row clears the selection, and tapping any other row selects it. The
        // full refresh unchecks the row checked before. The position used is the one captured when
        // this row was bound.
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPosition == position) {
                    checkPosition = -1;
                } else {
                    checkPosition = position;
                }
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_obs_status, tv_dev_name, tv_dev_did;
        CheckBox cb;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_obs_status = itemView.findViewById(R.id.tv_obs_status);
            tv_dev_name = itemView.findViewById(R.id.tv_dev_name);
            tv_dev_did = itemView.findViewById(R.id.tv_dev_did);
            cb = itemView.findViewById(R.id.cb);
        }
    }
}
