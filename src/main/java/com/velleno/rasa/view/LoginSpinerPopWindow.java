/*
 * Shows a popup list of strings, each row with a delete control, and passes row taps to the
 * caller's item-click listener. The caller's list is the adapter's data itself. Confirming a
 * delete dismisses the popup, removes that entry from the list in place, refreshes the adapter and
 * writes the shortened list back through SharedPreferenceUtil.saveLoginArray. The constructor must
 * set the inflater before init runs, because init inflates the content and builds the adapter.
 */
package com.velleno.rasa.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velleno.rasa.R;
import com.velleno.rasa.utils.SharedPreferenceUtil;

import java.util.List;

public class LoginSpinerPopWindow extends PopupWindow {
    private Context mContext;
    private List<String> list;
    private LayoutInflater inflater;
    private ListView mListView;
    private MyAdapter mAdapter;

    public LoginSpinerPopWindow(Context context, List<String> list, AdapterView.OnItemClickListener clickListener) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.list = list;
        init(clickListener);
        // Assigning mContext after init is enough because it is only read inside the delete click
        // handlers, which run after construction.
        mContext = context;
    }


    private void init(AdapterView.OnItemClickListener clickListener) {
        View view = inflater.inflate(R.layout.login_window_layout, null);
        setContentView(view);
        // The content is drawn at 90 percent opacity, and the window wraps its content in both
        // directions.
        view.setAlpha((float) 0.9);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A fully transparent background drawable means only the inflated layout is visible, and
        // setFocusable(true) lets the popup take focus while it is shown.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        mListView = (ListView) view.findViewById(R.id.listview);
        mAdapter = new MyAdapter();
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
            // Row ids are plain positions, so they shift after an entry is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows follow the view-holder pattern: a recycled row carries its holder in its tag,
            // and only a fresh row is inflated and has its two child views looked up.
            ViewHolder holder = null;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.login_list_item, null);
                holder.ll_delete = (LinearLayout) convertView.findViewById(R.id.delete);
                holder.tv_msgTextView = (TextView) convertView.findViewById(R.id.tv_list_item);
                convertView.setTag(holder);
            }
            holder.tv_msgTextView.setText(getItem(position).toString());
            // The click listener is replaced on every bind, so the captured position matches the
            // entry this row shows now, not the one it showed before recycling.
            holder.ll_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                            .setMessage(mContext.getText(R.string.tips_remove_account_confirm))
                            .setTitle(mContext.getText(R.string.tips_warning))
                            .setPositiveButton(mContext.getText(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The entry is removed by index, the adapter is notified, and
                                    // then the list is saved. With three entries, confirming on
                                    // position 1 leaves entries 0 and 2, and that two-item list is
                                    // what gets persisted.
                                    LoginSpinerPopWindow.this.dismiss();
                                    dialog.dismiss();
                                    list.remove(position);
                                    mAdapter.notifyDataSetChanged();
                                    SharedPreferenceUtil.saveLoginArray(mContext.getApplicationContext(), list);
                                }
                            })
                            .setNegativeButton(mContext.getText(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            });
            return convertView;
        }
    }

    private class ViewHolder {
        LinearLayout ll_delete;
        TextView tv_msgTextView;
    }
}
