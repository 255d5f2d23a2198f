/*
 * Supplies a fixed menu of six labelled entries, each with an icon, to a ListView-style widget.
 * The constructor fills an insertion-ordered map from label to drawable and then copies the labels
 * into a list. getView reads the label for a position from that list and looks up its icon in the
 * map. Each row view is tagged with its label.
 */
package com.galvevik.jp.adapter;

import android.content.Context;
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

public class PersonSetAdapter extends BaseAdapter {

    LayoutInflater inflater;
    /**
     * Keeps insertion order, so rows appear in the order of the put calls, not sorted by label.
     */
    LinkedHashMap<String, Integer> datas;
    List<String> items;

    public PersonSetAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        datas = new LinkedHashMap<>();
        datas.put("学时统计", R.drawable.p_one);
        datas.put("培训明细", R.drawable.mingxi);
        datas.put("联系客服", R.drawable.p_two);
        datas.put("意见反馈", R.drawable.p_three);
        datas.put("关于软件", R.drawable.p_four);
        datas.put("通知消息", R.drawable.xiaoxi);

        // 存放MAP key的值
        ArrayList<String> key = new ArrayList<String>(datas.keySet());
        // Sorts a copy of the labels by String natural order and prints each label's drawable id
        // to standard output; neither datas nor items is changed by this block.
        Object[] strKey = key.toArray();
        Arrays.sort(strKey);
        List<Object> keyList = Arrays.asList(strKey);
        for (Object obj : keyList) {

            System.out.println(datas.get(obj));

        }

        // Built from the same key set as datas, so its size matches getCount and index n is the
        // nth inserted label.
        items = new ArrayList<String>();
        for (Iterator iterator = datas.keySet().iterator(); iterator.hasNext(); ) {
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
        // The id is simply the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and its text and icon are overwritten below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.information_list_item, null);
        TextView tv = (TextView) convertView.findViewById(R.id.tv_listitem_text);
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_listitem_image);
        String data = items.get(position);
        tv.setText(data);
        // Looks up the icon by the label just read, which is always a key in datas because items
        // was built from its keys.
        iv.setImageResource(datas.get(data));
        // Callers holding the row view can recover its label from the tag.
        convertView.setTag(data);
        return convertView;
    }
}
