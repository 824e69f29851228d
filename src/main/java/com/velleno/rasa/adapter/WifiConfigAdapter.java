/*
 * Binds a list of scanned access points to ListView rows. getView reuses a row through its
 * ViewHolder tag, writes the SSID, maps the parsed signal value onto one of five strength
 * drawables, and sets the selected mark and the saved-password note. The list is stored by
 * reference, not copied, so changes the owner makes to it show after notifyDataSetChanged.
 */
package com.velleno.rasa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.rasa.R;
import com.welteren.gcd10000.core.entity.APListVO;

import java.util.List;

/**
 * The camera's scanned Wi-Fi networks with their SSID, one of five signal-strength icons (signal
 * 0-100), a mark on the network in use and a note on networks with a stored password.
 */
public class WifiConfigAdapter extends BaseAdapter {

    private List<APListVO> APListVOs;
    private Context context;
    private LayoutInflater mInfalter;

    public WifiConfigAdapter(Context c, List<APListVO> APListVO) {
        this.context = c;
        this.APListVOs = APListVO;
        // The inflater is looked up once here and reused by getView for every new row.
        mInfalter = (LayoutInflater) c.getSystemService(c.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows. getItem and getView index
        // the list directly, and the ListView only asks for positions below getCount.
        return APListVOs == null ? 0 : APListVOs.size();
    }

    @Override
    public Object getItem(int arg0) {
        return APListVOs.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so an id follows the place in the list, not the network,
        // when the list changes.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its four views are looked up once. A recycled row brings them
        // back through its tag, so findViewById is not repeated on every bind.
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
        APListVO aPInfoVO = APListVOs.get(position);
        holder.wifName.setText(aPInfoVO.getSsid());

        int signal;
        try {
            // A missing or non-numeric signal counts as 0, the weakest icon. parseInt throws
            // NumberFormatException for null as well as for text such as "abc".
            signal = Integer.parseInt(aPInfoVO.getSignal());
        } catch (NumberFormatException e) {
            signal = 0;
        }
        // The thresholds step down by 10 from the top: 95 gives strength5, 85 strength4, 72
        // strength3 and 60 strength2. Anything below 60, negatives included, gives strength1.
        if (signal >= 90) {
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
        // Both visibilities are set on every bind, because a recycled row still shows the previous
        // item's state. INVISIBLE keeps the check mark's space so rows line up, while GONE gives
        // the password note's space back.
        holder.wifiSelect.setVisibility(aPInfoVO.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.saveWifiPassword.setVisibility(aPInfoVO.isSavePassword() ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private class ViewHolder {
        ImageView wifiSignal, wifiSelect;
        TextView wifName, saveWifiPassword;
    }
}
