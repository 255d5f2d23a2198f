/*
 * Adapts a list of NewsList records to RecyclerView rows, each showing a check-in time, a
 * check-out time, a length in minutes, an IP in parentheses, a model, and whether the record has
 * been synced. Rows are built from item_new1 by onCreateViewHolder, and their view lookups are
 * cached in ViewHolder. onBindViewHolder fills those views from the record at the given position.
 * A caller-set OnItemClickListener receives row taps, and updateData swaps in a new list and
 * redraws every row.
 */
package com.galvevik.jp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.model.NewsList;

import java.util.ArrayList;

public class NewsListAdapter2 extends RecyclerView.Adapter<NewsListAdapter2.ViewHolder> {

    /**
     * Held by reference and may be null; getItemCount then reports zero rows.
     */
    private ArrayList<NewsList> mData;
    /**
     * Stays null until setOnItemClickListener is called; taps before that are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public NewsListAdapter2(ArrayList<NewsList> data) {

        mData = data;
    }

    /**
     * Replaces the list reference and then redraws every visible row with notifyDataSetChanged,
     * since the adapter cannot tell which records changed.
     */
    public void updateData(ArrayList<NewsList> data) {
        mData = data;
        notifyDataSetChanged();
    }

    //点击事件回调
    public interface OnItemClickListener {
        /**
         * Receives the tapped row's root view and the row's layout position at the moment of the
         * tap.
         */
        void onItemClick(View view, int position);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Each label is a fixed prefix or suffix joined to the record's value, so a start time
        // "08:00" shows after the check-in prefix.
        holder.date.setText("签到时间："+mData.get(position).getStart_time());
        holder.date2.setText("签退时间："+mData.get(position).getEnd_time());
        holder.len.setText(mData.get(position).getTime_len()+"分钟");
        holder.ip.setText("("+mData.get(position).getIp()+")");
        holder.model.setText(mData.get(position).getModel());
        // Only the exact string "1" counts as synced, and the flag must be non-null here; any
        // other value, such as "0", shows the not-synced icon and text.
        if (mData.get(position).getIsupload().equals("1")) {
            holder.im.setImageResource(R.drawable.upload);
            holder.upload.setText("已同步");
        } else {
            holder.im.setImageResource(R.drawable.noupload);
            holder.upload.setText("未同步");

        }
        // The listener field is read when the tap happens, so a listener set after binding still
        // receives taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (onItemClickListener != null) {
                     // The position is read at tap time rather than captured from the bind, so it
                     // stays current if rows have moved since.
                     int pos = holder.getLayoutPosition();
                     onItemClickListener.onItemClick(holder.itemView, pos);
                 }
             }
        });

    }

    /**
     * Treats a null list as empty so the RecyclerView shows nothing instead of failing.
     */
    @Override
    public int getItemCount() {
        //数据量
        return null == mData ? 0 : mData.size();

    }


    /**
     * Looks up each row view once, so rebinding a recycled row skips the findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView date, date2,len,model,ip,upload;
        ImageView im;

        public ViewHolder(View view) {
            super(view);

            date = (TextView) view.findViewById(R.id.textView1);
            date2 = (TextView) view.findViewById(R.id.textView2);
            len = (TextView) view.findViewById(R.id.textView5);
            model = (TextView) view.findViewById(R.id.textView3);
            // The IP text is shown in the view whose id is model.
            ip = (TextView) view.findViewById(R.id.model);
            upload =(TextView) view.findViewById(R.id.textView15);
            im = (ImageView) view.findViewById(R.id.imageView2);

        }
    }
}
