/*
 * Lists the areas saved under the preference key qulist and hands the tapped one back to the
 * caller. onCreate first parses the stored JSON into items through initData, then builds the
 * ProvidenceAdapter on that same list, so the rows are whatever initData added. A tap marks the
 * row in the adapter, puts that row's value and key into the result Intent with code 3, and closes
 * the screen. The back area in the title bar closes the screen without setting a result.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.adapter.ProvidenceAdapter;
import com.galvevik.jp.model.ProvinceList;
import com.galvevik.jp.util.MyApp;
import com.galvevik.jp.util.SPUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 选择区域。列出LoginActivity.getChoose()存在qulist里的区域,选中后以结果码3返回:
 * result为区域名称,city为登录时发送的areaSign。
 */
public class ChooseCity extends Activity {

    /**
     * Filled once by initData and handed to the adapter, so a click position indexes the adapter
     * and this list alike.
     */
    private ArrayList<ProvinceList> items = new ArrayList<>();
    private ProvidenceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        MyApp.getInstance().addActivity(this);
        LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("选择区域");
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run before the adapter is created below, because the list is handed over there and
        // is not reloaded later.
        initData();
        ListView listView = (ListView) findViewById(R.id.city_list);
        adapter = new ProvidenceAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only highlights the chosen row before closing; the result itself is read from
                // items, not from the adapter.
                adapter.setCurrentItem(position);
                adapter.setClick(true);
                adapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("result", items.get(position).getValue());
                intent.putExtra("city", items.get(position).getKey());
                // Result code 3 rather than RESULT_OK, so the caller must test for 3.
                setResult(3, intent);
                finish();
            }
        });
    }

    /**
     * qulist形如[{"key":"..","value":".."},...]
     */
    private void initData() {
        String qulist = SPUtil.getString(this, "qulist", "");
        // With nothing stored, the list stays empty and the screen shows no rows.
        if (qulist.equals("")) {
            return;
        }
        try {
            JSONArray array = new JSONArray(qulist);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // optString gives "" for a missing key or value, so an incomplete entry still adds
                // a row with empty text.
                items.add(new ProvinceList(object.optString("key"), object.optString("value")));
            }
        } catch (JSONException e) {
            // An element that is not an object stops the loop but keeps the entries added before
            // it; for example, a bad third element leaves two rows.
            e.printStackTrace();
        }
    }
}
