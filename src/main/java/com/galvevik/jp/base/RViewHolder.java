package com.galvevik.jp.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Holds one row of an RBaseAdapter: its child views, looked up once each, and the view type it
 * was created for.
 */
public class RViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> views = new SparseArray<>();
    private int type;

    public RViewHolder(View itemView, int type) {
        super(itemView);
        this.type = type;
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public int getType() {
        return type;
    }
}
