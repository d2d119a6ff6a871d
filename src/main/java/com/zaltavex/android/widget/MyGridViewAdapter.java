/*
 * Builds grid cells from a list of string maps, each showing a square icon sized from the screen
 * width, a name and a gender mark. It inflates a new cell on every getView call, sizes its icon,
 * then fills it from the name, icon and gander keys.
 */
package com.zaltavex.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltavex.android.R;

import java.util.List;
import java.util.Map;

public class MyGridViewAdapter extends BaseAdapter{

	private Context context;
	private List<Map<String,String>> data;
	public MyGridViewAdapter(Context mcontext,List<Map<String,String>> list){
		context = mcontext;
		data = list;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// icon edge is 30% of the screen width
		int w = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.3);

		// convertView is ignored, so every call makes and sizes a new cell rather than reusing
		// one.
		View linearlayout = LayoutInflater.from(context).inflate(R.layout.mygridview_items, null);

		ImageView imageView = (ImageView) linearlayout.findViewById(R.id.gridview_items_icon);
		System.out.println("  手机屏幕宽度："+context.getResources().getDisplayMetrics().widthPixels+"   w"+w);
		// Width and height are both set to w, which keeps the icon square whatever the layout file
		// gives it.
		ViewGroup.LayoutParams para=  imageView.getLayoutParams();
		para.width = w;
		para.height = w;
		imageView.setLayoutParams(para);
		
		TextView name = (TextView) linearlayout.findViewById(R.id.gridview_items_name);
		ImageView gander = (ImageView) linearlayout.findViewById(R.id.gridview_items_gander);
		
		name.setText(data.get(position).get("name").toString());
		// The icon value must be a drawable resource id written as a decimal integer, or parseInt
		// throws.
		imageView.setBackgroundResource(Integer.parseInt(data.get(position).get("icon").toString()));
		// The first literal selects R.drawable.man and the second R.drawable.woman; any other
		// value also gets R.drawable.man, so every cell shows a mark.
		if("男".equals(data.get(position).get("gander").toString())){
			gander.setBackgroundResource(R.drawable.man);
		}else if("女".equals(data.get(position).get("gander").toString())){
			gander.setBackgroundResource(R.drawable.woman);
		}else{
			gander.setBackgroundResource(R.drawable.man);
		}

		return linearlayout;
	}
}
