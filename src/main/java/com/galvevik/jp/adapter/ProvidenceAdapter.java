/*
 * Shows a list of ProvinceList entries by their value text and marks one selected position. The
 * selected row gets a white background, and every other row gets the bbb color. Callers move the
 * selection with setCurrentItem.
 */
package com.galvevik.jp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.model.ProvinceList;

import java.util.ArrayList;

public class ProvidenceAdapter extends BaseAdapter {

    LayoutInflater inflater;
    ArrayList<ProvinceList> items;
    Context context;
    /**
     * Starts at 0, so the first row is highlighted before any selection is made.
     */
    private int mCurrentItem = 0;
    private boolean isClick = false;

    public ProvidenceAdapter(Context context, ArrayList<ProvinceList> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh row, so the text and background are always set on a new
        // view.
        convertView = inflater.inflate(R.layout.layout_student_item,null);
        TextView tv = (TextView) convertView.findViewById(R.id.content);
        tv.setText(items.get(position).getValue());
            // Exactly one row, the one whose position equals mCurrentItem, gets the white
            // background; if mCurrentItem is past the end, no row is highlighted.
            if (mCurrentItem == position){
                tv.setBackgroundColor(context.getResources().getColor(R.color.white));
            }else {
                tv.setBackgroundColor(context.getResources().getColor(R.color.bbb));
            }
        return convertView;
    }

    /**
     * Only stores the index; rows already shown keep their old colors until the list is redrawn,
     * for example by notifyDataSetChanged.
     */
    public void setCurrentItem(int currentItem) {
        mCurrentItem = currentItem;
    }

    public void setClick(boolean click) {
        isClick = click;
    }
}
