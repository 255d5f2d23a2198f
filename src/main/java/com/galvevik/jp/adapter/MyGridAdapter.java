/*
 * Feeds a GridView with a fixed set of eight items, each a label and a drawable taken from
 * parallel arrays at the same index. getView reuses row views and finds each child through
 * BaseViewHolder, which caches the lookups on the row's tag.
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
public class MyGridAdapter extends BaseAdapter {
    private Context mContext;


    /**
     * img_text and imgs are matched by index, so position 2 pairs 方向盘 with project2_3; the count
     * comes from img_text, so imgs must be at least as long.
     */
    public String[] img_text = { "安全带", "点火开关","方向盘",
            "离合器", "加速踏板", "制动踏板",
            "座椅调节", "后视镜"};

    public int[] imgs = { R.drawable.project2_1, R.drawable.project2_2,
            R.drawable.project2_3, R.drawable.project2_4,
            R.drawable.project2_5, R.drawable.project2_6,
            R.drawable.project2_7, R.drawable.project2_8 };

    public MyGridAdapter(Context mContext) {
        super();
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return img_text.length;
    }

    @Override
    public Object getItem(int position) {
        // The position itself stands in for the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is offered.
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
         * Keeps a SparseArray of child views as the row's tag, so findViewById runs at most once
         * per id for each row view; later calls return the cached view cast to the caller's type.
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
