/*
 * Binds NewsList attendance records to rows inflated from item_history2. Each row shows check-in
 * and check-out times, minutes, device model, IP and sync status. updateData replaces the held
 * list and redraws all rows, and a tap on a row is passed to the optional listener with its
 * current position.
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

public class HistoryAdapter2 extends RecyclerView.Adapter<HistoryAdapter2.ViewHolder> {

    /**
     * Stored as given; a null list yields a count of zero.
     */
    private ArrayList<NewsList> mData;
    private OnItemClickListener onItemClickListener;


    /**
     * The ip field is looked up under id model, and the model field under textView3.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView date2;
        TextView len;
        TextView model;
        TextView ip;
        TextView upload;
        ImageView im;

        public ViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.textView1);
            date2 = (TextView) view.findViewById(R.id.textView2);
            len = (TextView) view.findViewById(R.id.textView5);
            model = (TextView) view.findViewById(R.id.textView3);
            ip = (TextView)view.findViewById(R.id.model);
            upload = (TextView) view.findViewById(R.id.textView15);
            im = (ImageView) view.findViewById(R.id.imageView2);
        }
    }

    public HistoryAdapter2(ArrayList<NewsList> data) {
        mData = data;
    }

    /**
     * Replaces the list reference and refreshes every row at once.
     */
    public void updateData(ArrayList<NewsList> data) {
        mData = data;
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history2,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.date.setText("签到时间："+mData.get(position).getStart_time());
        holder.date2.setText("签退时间："+mData.get(position).getEnd_time());
        holder.len.setText(mData.get(position).getTime_len()+"分钟");
        holder.ip.setText("("+mData.get(position).getIp()+")");
        holder.model.setText(mData.get(position).getModel());

        if ("0.0.0.0".equals(mData.get(position).getIp())){
            holder.ip.setVisibility(View.GONE);
            holder.model.setVisibility(View.GONE);
        }else {
            holder.ip.setVisibility(View.VISIBLE);
            holder.model.setVisibility(View.VISIBLE);
        }

        // "1" maps to synced, "2" to exceeding study hours, and anything else to not synced.
        if(mData.get(position).getIsupload().equals("1")){
            holder.upload.setText("已同步");
        }else if(mData.get(position).getIsupload().equals("2")){
            holder.upload.setText("超出学时");
        }else{
            holder.upload.setText("未同步");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Uses the holder's position at click time, not the captured one, so the
                    // listener gets the row's present index.
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(holder.itemView, pos);
                }
            }
        });
    }

    //确定数据集的大小
    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int i);
    }
}
