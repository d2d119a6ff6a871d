/*
 * Adapts a list of string maps into rows that show a date and a content text. It reuses recycled
 * rows through a holder kept in the row's tag, and both item ids and items are looked up by
 * position.
 */
package com.zaltavex.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltavex.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DiagnoseAdapter extends BaseAdapter {

	private Context mcontext;
	private List<Map<String, String>> mlist = new ArrayList<Map<String, String>>();
	
	public DiagnoseAdapter(Context context,List<Map<String, String>> list){
		mcontext = context;
		// Keeps the caller's list itself, so later changes to that list show up once the view
		// refreshes.
		mlist = list;
	}
	
	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiagnoseHolder holder;
		if(convertView == null){
			holder = new DiagnoseHolder();
			convertView=LayoutInflater.from(mcontext).inflate(R.layout.diagnose_adapter_main, null);
			holder.docdate=(TextView) convertView.findViewById(R.id.item_date);
			holder.doccontent=(TextView) convertView.findViewById(R.id.item_content);
			convertView.setTag(holder);
		}else{
			holder=(DiagnoseHolder) convertView.getTag();
		}
		// Each map must hold both startTime and content; a missing key makes get return null, and
		// toString then throws.
		holder.docdate.setText(mlist.get(position).get("startTime").toString());
		holder.doccontent.setText(mlist.get(position).get("content").toString());
		return convertView;
	}
	/**
	 * Caches the row's two TextViews so a recycled row skips findViewById.
	 */
	public class DiagnoseHolder {
		public TextView docdate;
		public TextView doccontent;
	}
}
