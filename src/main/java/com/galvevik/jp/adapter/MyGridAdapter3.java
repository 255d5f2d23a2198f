/*
 * Supplies a GridView with four fixed entries, each a label and a drawable read from two parallel
 * arrays by position. Rows are recycled, and BaseViewHolder caches child views on each row's tag
 * so that repeated binds skip findViewById.
 */
package com.galvevik.jp.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevik.jp.R;

/**
 * GridView适配器
 */
public class MyGridAdapter3 extends BaseAdapter {
    private Context mContext;

    /**
     * Paired with imgs by index, so position 1 shows 档位操作 with project_2; getCount uses this
     * array's length.
     */
    public String[] img_text = { "车距判断","档位操作","灯光",
        "直行"};

    public int[] imgs = { R.drawable.project_1, R.drawable.project_2,
            R.drawable.project_3, R.drawable.project_4 };

    public MyGridAdapter3(Context mContext) {
        super();
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return img_text.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as the item, since no separate data object exists.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no view is available for reuse.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item,parent,false);
        }
        TextView tv= BaseViewHolder.get(convertView, R.id.tv_item);
        ImageView iv = BaseViewHolder.get(convertView, R.id.iv_item);
        iv.setBackgroundResource(imgs[position]);
        tv.setText(img_text[position]);
        return convertView;
    }

    //创建支持任何View的ViewHolder
    static class BaseViewHolder{

        /**
         * Builds the row's tag cache on first use and fills it per id, so each child is searched
         * once per row view and then served from the SparseArray.
         */
        @SuppressWarnings("unchecked")
        public static <T extends View> T get(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }

    }
}
