/*
 * Shows a list of maps as image cells, one per entry. Each entry's image value is read as a
 * drawable resource id and set as the cell's background, and recycled cells reuse their ImageView
 * through a holder in the tag.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyGalleryAdapter extends BaseAdapter {

	private List<Map<String, String>> mlist = new ArrayList<Map<String, String>>();
	private Context mContext;

	public MyGalleryAdapter(Context context, List<Map<String, String>> list) {
		mContext = context;
		// Uses the caller's list directly, so its size is read again on each getCount.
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
		HoderImage hoderImag;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mygallery_items, null);
			hoderImag = new HoderImage();
			hoderImag.imageView = (ImageView) convertView.findViewById(R.id.items_image);
			convertView.setTag(hoderImag);
		} else {
			hoderImag = (HoderImage) convertView.getTag();
		}

		// The image value must be a decimal integer resource id; any other text makes parseInt
		// throw, and a missing key makes toString throw.
		hoderImag.imageView.setBackgroundResource(Integer.parseInt(mlist.get(position).get("image").toString()));
		return convertView;
	}

	/**
	 * Static, so each holder keeps no reference to the adapter.
	 */
	private static class HoderImage {
		private ImageView imageView;
		private TextView textView;
	}
}
