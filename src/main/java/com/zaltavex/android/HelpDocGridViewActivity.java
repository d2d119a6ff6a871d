/*
 * Builds the help menu as a grid and opens a help set when a cell is tapped. Each icon and name
 * pair becomes one map, a SimpleAdapter binds each map into one cell, and a tap starts
 * HelpDocActivity with a "type" extra counted from one. The back view finishes the screen.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The help menu: one entry per help set of HelpDocActivity (extra "type" 1 and 2).
 */
public class HelpDocGridViewActivity extends Activity {
	/**
	 * Parallel to names: entry i uses icons[i] and names[i]. Both arrays must keep the same length
	 * and order, because the loop is sized by this array alone.
	 */
	private int[] icons = { R.drawable.help_login_bg, R.drawable.help_add_person };
	private String[] names = { "使用帮助", "个人信息帮助" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpdoc_gridview_main);
		((TextView) findViewById(R.id.title)).setText("帮助");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < icons.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("icon", icons[i]);
			item.put("name", names[i]);
			items.add(item);
		}
		GridView gridView = (GridView) findViewById(R.id.gridview);
		// The from-keys and to-ids match by position: "icon" fills the cell's image view and
		// "name" fills its text view.
		gridView.setAdapter(new SimpleAdapter(this, items, R.layout.helpdoc_gridview_items,
				new String[] { "icon", "name" },
				new int[] { R.id.gridview_items_icon, R.id.gridview_items_name }));
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HelpDocGridViewActivity.this, HelpDocActivity.class);
				// Position 0 sends type 1 and position 1 sends type 2, so the order of the two
				// arrays decides which help set each cell opens.
				intent.putExtra("type", position + 1);
				startActivity(intent);
			}
		});
	}
}
