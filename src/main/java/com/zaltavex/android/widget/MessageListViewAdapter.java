/*
 * Turns a list of string maps into message rows showing sender, receiver, type, send time and
 * content. getView inflates a row only when none is recycled and caches its TextViews in a
 * MessageContents tag. setList can swap the backing list later, and positions serve as item ids.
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

public class MessageListViewAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> data;

	public MessageListViewAdapter(Context mcontext, List<Map<String, String>> list) {
		context = mcontext;
		data = list;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Only replaces the reference; the caller must call notifyDataSetChanged before the list view
	 * shows the new rows.
	 */
	public void setList(List<Map<String, String>> list) {
		data = list;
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
		MessageContents mc;
		if (convertView == null) {
			mc = new MessageContents();
			convertView = LayoutInflater.from(context).inflate(R.layout.message_listview_items, null);
			mc.name = (TextView) convertView.findViewById(R.id.sender);
			mc.receiver = (TextView) convertView.findViewById(R.id.receiver);
			mc.type = (TextView) convertView.findViewById(R.id.type);
			mc.time = (TextView) convertView.findViewById(R.id.sendtime);
			mc.describe = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(mc);
		} else {
			// A recycled row always carries the MessageContents set when it was inflated, so the
			// cast holds.
			mc = (com.zaltavex.android.widget.MessageListViewAdapter.MessageContents) convertView.getTag();
		}

		// Only the sender gets a fixed label in front of it; the other fields show the map values
		// as they are.
		mc.name.setText("发送人："+data.get(position).get("sender"));
		mc.receiver.setText(data.get(position).get("receiver"));
		mc.type.setText(data.get(position).get("type"));
		mc.time.setText(data.get(position).get("sendTime"));
		mc.describe.setText(data.get(position).get("content"));

		return convertView;
	}

	public class MessageContents {
		public ImageView icon;
		public TextView name, describe, time, receiver, type;
	}

}
