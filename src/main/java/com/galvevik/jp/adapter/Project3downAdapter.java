/*
 * Supplies three fixed text entries to a ListView-style widget, one row each, using the
 * item_project3 layout. The constructor puts the labels into an insertion-ordered map, paired with
 * a drawable, and copies the keys into a list that fixes row order. getView writes the label for a
 * position into the row's text view and tags the row with that label.
 */
package com.galvevik.jp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvevik.jp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class Project3downAdapter extends BaseAdapter {

    LayoutInflater inflater;
    LinkedHashMap<String, Integer> datas;
    List<String> items;

    /**
     * All three labels map to the same launcher drawable; only the labels appear in the rows.
     */
    public Project3downAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        datas = new LinkedHashMap<>();
        datas.put("对开车有敬畏心", R.drawable.ic_launcher);
        datas.put("对速度有感知力", R.drawable.ic_launcher);
        datas.put("对盲区有概念", R.drawable.ic_launcher);

        // 存放MAP key的值
        ArrayList<String> key = new ArrayList<String>(datas.keySet());
        // The sorted copy is used only to print the drawable ids to standard output; row order
        // still comes from insertion order.
        Object[] strKey = key.toArray();
        Arrays.sort(strKey);
        List<Object> keyList = Arrays.asList(strKey);
        for (Object obj:keyList) {
            System.out.println(datas.get(obj));
        }

        // Index 0 is the first label put, and index 2 is the last.
        items = new ArrayList<>();
        for (Iterator iterator = datas.keySet().iterator(); iterator.hasNext(); ){
            String data = (String) iterator.next();
            items.add(data);
        }

    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; a recycled one is reused, and its text is
        // overwritten.
        if (convertView==null)
            convertView = inflater.inflate(R.layout.item_project3,null);
        TextView tv = (TextView) convertView.findViewById(R.id.tv_listitem_text);
        // position must be within 0 to 2, matching getCount.
        String data = items.get(position);
        tv.setText(data);
        convertView.setTag(data);
        return convertView;
    }
}
