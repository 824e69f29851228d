/*
 * RecyclerView adapter that shows FAMILY entries as a name plus a face image taken from
 * FamilyImageManager's cache. Taps and long presses are forwarded to optional listeners with the
 * holder's current adapter position. Listeners can be set at any time, because each click handler
 * reads the fields when the event fires.
 */
package com.velleno.rasa.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.rasa.R;
import com.velleno.rasa.model.xmlconfig.FAMILY;
import com.velleno.rasa.utils.FamilyImageManager;

import java.util.List;

public class MyRecycleViewAdapter extends RecyclerView.Adapter<MyRecycleViewAdapter.MyHolder> {

    private List<FAMILY> mList;

    /**
     * Takes a raw List whose elements are read as FAMILY in onBindViewHolder, where a different
     * type fails with a ClassCastException.
     */
    public MyRecycleViewAdapter(List list) {
        this.mList = list;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family_user, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        FAMILY bean = mList.get(position);
        // A null entry returns early, so a recycled holder keeps whatever it showed before.
        if(bean==null){
            return;
        }
        // The name appears only when PersonName is non-empty and Remark equals "true" in any case;
        // otherwise the fixed "未认证" label is shown. Both fields must be non-null.
        if (bean.PersonName.length() > 0 && bean.Remark.equalsIgnoreCase("true")) {

            holder.textView.setText(bean.PersonName);
        } else {
            holder.textView.setText("未认证");
        }
        // The cache key is "/rasa/faceImg/" plus imgUri. On a miss, the bitmap stored under
        // "DEFAULT_KEY" is used instead.
        Bitmap bitmap = FamilyImageManager.getInstance().getFromCache("/rasa/faceImg/" + bean.imgUri);

        if (bitmap != null) {
            holder.iamgeView.setImageBitmap(bitmap);
        } else {
            holder.iamgeView.setImageBitmap(FamilyImageManager.getInstance().getFromCache("DEFAULT_KEY"));

        }



        //接口回调 点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {

                    // The holder's current adapter position is read at click time, so the value
                    // stays right after items move. It is -1 (NO_POSITION) while the item is being
                    // removed.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        //接口回调 长按事件
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onItemLongClickListener!= null) {
                    onItemLongClickListener.onItemLongClick(view, holder.getAdapterPosition());
                }
                // Returning true consumes the long press whether or not a listener is set, so no
                // click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Unlike the other adapters, there is no null check here, so the list must be non-null.
        return mList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        TextView textView;
        ImageView iamgeView;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.family_user_tv);
            iamgeView = itemView.findViewById(R.id.family_user_iv);
        }
    }
    //长按、点击 事件回调
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }
}
