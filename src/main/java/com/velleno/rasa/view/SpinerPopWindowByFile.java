/*
 * Popup window like SpinerPopWindow, but it inflates its own window and row layouts, listing items
 * by their toString() text and forwarding taps to the caller's listener. The constructor keeps the
 * list and calls init, which creates a transparent, wrap-content, focusable popup and attaches a
 * local adapter. The adapter reads the stored list on every call and caches each row's TextView in
 * a ViewHolder.
 */
package com.velleno.rasa.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velleno.rasa.R;

import java.util.List;

public class SpinerPopWindowByFile<T> extends PopupWindow {
    private LayoutInflater inflater;
    private ListView mListView ;
    private List<T> list;

    public SpinerPopWindowByFile(Context context, List<T> list, AdapterView.OnItemClickListener clickListener) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.list = list;
        init(clickListener);
    }

    private void init(AdapterView.OnItemClickListener clickListener){
        View view = inflater.inflate(R.layout.spiner_window_layout_by_file, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00);
        setBackgroundDrawable(dw);
        mListView = (ListView) view.findViewById(R.id.listview);
        // The adapter lives only in this local; the ListView keeps it, and nothing else here can
        // reach it.
        MyAdapter mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(clickListener);
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the row position, so the position given to the click listener
            // indexes list directly.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and tagged only when no recycled view is given; a recycled
            // view gets its cached TextView back from the tag.
            if (convertView == null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.spiner_item_layout_by_file, null);
                holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.tvName.setText(getItem(position).toString());

            return convertView;
        }

        class ViewHolder{
            private TextView tvName;
        }
    }

}
