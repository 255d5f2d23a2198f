/*
 * Supplies five fixed labelled entries, each with a drawable, to a ListView-style widget, using
 * the item_projectdown row layout. The constructor fills an insertion-ordered label-to-drawable
 * map and then copies its labels into a list that fixes row order. getView takes the label for a
 * position, writes it into the title view, and sets the label's drawable on the background image
 * view. Each row view is tagged with its label.
 */
package com.galvevik.jp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevik.jp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class Project2downAdapter extends BaseAdapter {

    LayoutInflater inflater;
    /**
     * Iteration follows the put order, so row order is the order of the put calls.
     */
    LinkedHashMap<String, Integer> datas;
    List<String> items;

    public Project2downAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        datas = new LinkedHashMap<>();
        datas.put("定点起步", R.drawable.p_1);
        datas.put("侧方停车", R.drawable.p_2);
        datas.put("直角转弯", R.drawable.p_3);
        datas.put("曲线行驶", R.drawable.p_4);
        datas.put("倒车入库", R.drawable.p_5);

        // 存放MAP key的值
        ArrayList<String> key = new ArrayList<String>(datas.keySet());
        // Prints each drawable id to standard output in sorted label order; the map and the row
        // list are unaffected.
        Object[] strKey = key.toArray();
        Arrays.sort(strKey);
        List<Object> keyList = Arrays.asList(strKey);
        for (Object obj:keyList) {
            System.out.println(datas.get(obj));
        }

        items = new ArrayList<>();
        // Each pass adds one label and logs the list so far, so the second pass logs two labels
        // and the last logs all five.
        for (Iterator iterator = datas.keySet().iterator(); iterator.hasNext(); ){
            String data = (String) iterator.next();
            items.add(data);
            Log.v("==items",items.toString());

        }

    }

    @Override
    public int getCount() {
        // Matches items.size(), since both come from the same five keys.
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
        // A recycled row keeps its inflated views, and the title and background are rebound below.
        if (convertView==null)
            convertView = inflater.inflate(R.layout.item_projectdown,null);
        TextView tv = (TextView) convertView.findViewById(R.id.title);
        ImageView iv = (ImageView) convertView.findViewById(R.id.backgroud);
        ImageView iv2 = (ImageView) convertView.findViewById(R.id.titleimage);
        String data = items.get(position);
        tv.setText(data);
        // The drawable goes to the view with id backgroud as the row's background picture.
        iv.setImageResource(datas.get(data));
        // The row's label is stored as its tag so callers can identify the row from the view.
        convertView.setTag(data);
        return convertView;
    }
}
