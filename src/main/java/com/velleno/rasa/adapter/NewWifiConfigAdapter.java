/*
 * List adapter that shows Wi-Fi scan results, one row each, as the network's SSID and a strength
 * icon picked from the result's level. Rows are recycled through a view holder stored in the
 * view's tag.
 */
package com.velleno.rasa.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.rasa.R;

import java.util.List;

public class NewWifiConfigAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference; a null list gives zero rows.
     */
    private List<ScanResult> APListVOs;
    private Context context;
    private LayoutInflater mInfalter;

    public NewWifiConfigAdapter(Context c, List<ScanResult> APListVO) {
        this.context = c;
        this.APListVOs = APListVO;
        mInfalter = (LayoutInflater) c.getSystemService(c.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return APListVOs == null ? 0 : APListVOs.size();
    }

    @Override
    public Object getItem(int arg0) {
        return APListVOs.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInfalter.inflate(R.layout.item_wifi_info, null);
            holder = new ViewHolder();

            holder.wifiSignal =  convertView.findViewById(R.id.iv_wifiSignal);
            holder.wifName =  convertView.findViewById(R.id.tv_wifiName);
            holder.wifiSelect =  convertView.findViewById(R.id.iv_wifiSelect);
            holder.saveWifiPassword =  convertView.findViewById(R.id.tv_ap_wif);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ScanResult aPInfoVO = APListVOs.get(position);
        holder.wifName.setText(aPInfoVO.SSID);

        // Level bands: 90–100 gives strength5 and 80–89 gives strength4. Any value above 100 also
        // fails the first test and gives strength4, so 105 shows strength4. Then 70–79 gives
        // strength3, 60–69 gives strength2, and anything below 60, including negative values,
        // gives strength1.
        int signal = aPInfoVO.level;
        // 重新定义wifi信号强度取值范围
        if (signal >= 90 && signal <= 100) {
            holder.wifiSignal.setImageResource(R.drawable.ic_strength5);
        } else if (signal >= 80) {
            holder.wifiSignal.setImageResource(R.drawable.ic_strength4);
        } else if (signal >= 70) {
            holder.wifiSignal.setImageResource(R.drawable.ic_strength3);
        } else if (signal >= 60) {
            holder.wifiSignal.setImageResource(R.drawable.ic_strength2);
        } else {
            holder.wifiSignal.setImageResource(R.drawable.ic_strength1);
        }



        return convertView;
    }

    /**
     * Caches the row's child views, including two found but never set in getView.
     */
    private class ViewHolder {
        ImageView wifiSignal, wifiSelect;
        TextView wifName, saveWifiPassword;
    }
}
