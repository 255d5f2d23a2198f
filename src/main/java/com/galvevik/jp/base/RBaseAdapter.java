/*
 * Generic RecyclerView adapter in which subclasses decide how to fill a row and which view type it
 * has. This class inflates every holder from the one layoutId and records the type in the
 * RViewHolder. Each bind gives the row a fresh click listener that reads the OnItemClickListener
 * field when the row is clicked, so the listener can be set or replaced after binding.
 */
package com.galvevik.jp.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView适配器: every row, of whatever view type, is inflated from the one layoutId.
 * getViewType gives each row's type, which its RViewHolder keeps.
 */
public abstract class RBaseAdapter<T> extends RecyclerView.Adapter<RViewHolder> {
    protected Context context;
    private int layoutId;
    /**
     * Kept as the caller's own list, not copied; changes to it show after the matching notify
     * call.
     */
    private List<T> data;
    private OnItemClickListener onItemClickListener;

    public RBaseAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    protected abstract void fillItem(RViewHolder holder, T item, int position);

    protected abstract int getViewType(T item, int position);

    @Override
    public int getItemViewType(int position) {
        return getViewType(data.get(position), position);
    }

    @Override
    public RViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is the same whatever viewType is; the type only travels in the holder for
        // fillItem to read.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new RViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final RViewHolder holder, int position) {
        fillItem(holder, data.get(position), position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // getAdapterPosition is read when the row is clicked, so it stays right after
                    // rows move without a rebind; it can be RecyclerView.NO_POSITION (-1) while an
                    // update is pending.
                    onItemClickListener.onItemClick(holder, view, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    public T getItemData(int position) {
        return data.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(RViewHolder holder, View view, int position);
    }
}
