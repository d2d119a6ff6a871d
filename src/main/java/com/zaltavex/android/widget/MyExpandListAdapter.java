/*
 * Supplies an expandable list from two parallel structures: a list of group maps, and a list
 * holding one child map list per group, matched by index. Group rows show a title and date and are
 * highlighted when ischeck is yes. Child rows show a title, an icon or a placeholder circle, a
 * more arrow and an optional count badge. setChildList swaps both structures together.
 */
package com.zaltavex.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltavex.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyExpandListAdapter extends BaseExpandableListAdapter {

	private List<Map<String, Object>> plist = new ArrayList<Map<String, Object>>();
	private List<List<Map<String, Object>>> clist = new ArrayList<List<Map<String, Object>>>();
	private LayoutInflater layoutInflater;
	private Context context;

	/**
	 * Keeps the caller's lists, not copies; childList must hold one entry per group, at the same
	 * index as that group in parentList.
	 */
	public MyExpandListAdapter(Context mContext, List<Map<String, Object>> parentList,
			List<List<Map<String, Object>>> childList) {
		clist = childList;
		plist = parentList;
		context = mContext;
		layoutInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Replaces both lists at once so they stay aligned, but does not notify the view; the caller
	 * has to call notifyDataSetChanged.
	 */
	public void setChildList(List<Map<String, Object>> parentList, List<List<Map<String, Object>>> childList) {
		clist = childList;
		plist = parentList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return clist.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Unique only within a group; two groups both have a child with id 0.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		MyExpandHolder holder;
		if (convertView == null) {
			holder = new MyExpandHolder();
			convertView = layoutInflater.inflate(R.layout.expand_child_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.exp_child_title);
			holder.image = (ImageView) convertView.findViewById(R.id.exp_child_image);
			holder.more = (ImageView) convertView.findViewById(R.id.exp_child_more);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.exp_child_num_layout);
			holder.num = (TextView) convertView.findViewById(R.id.exp_child_num);
			holder.frameLayout = (FrameLayout) convertView.findViewById(R.id.exp_child_frame);
			convertView.setTag(holder);
		} else {
			holder = (MyExpandHolder) convertView.getTag();
		}

		// Child maps must hold title, image, small and num; a missing key makes get return null
		// and toString throw.
		holder.title.setText(clist.get(groupPosition).get(childPosition).get("title").toString());

		// An empty image value draws a placeholder circle, small when small is yes, and hides the
		// more arrow. Every branch sets both the image and the arrow, because a recycled row would
		// otherwise keep the previous child's icon.
		if("".equals(clist.get(groupPosition).get(childPosition).get("image").toString())){
			if("yes".equals(clist.get(groupPosition).get(childPosition).get("small").toString())){
				holder.image.setImageResource(R.drawable.exp_cricle_small_bg);
				holder.image.setBackgroundResource(R.drawable.exp_cricle_small_bg);
			}else{
				holder.image.setBackgroundResource(R.drawable.exp_cricle_bg);
				holder.image.setImageResource(R.drawable.exp_cricle_bg);
			}
			
			holder.more.setVisibility(View.GONE);
		}else{
			holder.image.setBackgroundResource(R.drawable.exp_cricle_bg);
			// A non-empty image value must be a drawable resource id written as a decimal integer;
			// any other text makes parseInt throw NumberFormatException.
			holder.image.setImageResource(Integer.parseInt(clist.get(groupPosition).get(childPosition).get("image").toString()));
			holder.more.setVisibility(View.VISIBLE);
		}

		// An empty num hides the whole badge layout; otherwise the text is shown as it is. Both
		// branches set the visibility, so a badge never carries over to a recycled row.
		if("".equals(clist.get(groupPosition).get(childPosition).get("num").toString())){
			holder.layout.setVisibility(View.GONE);
		}else{
			holder.layout.setVisibility(View.VISIBLE);
			holder.num.setText(clist.get(groupPosition).get(childPosition).get("num").toString());
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// An empty child structure gives every group zero children; for example, three groups with
		// no child lists all report 0. A child structure that is not empty but shorter than the
		// group list throws for the groups it lacks.
		return clist.isEmpty() ? 0 : clist.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return plist.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return plist.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group rows keep no holder, so the three views are looked up again on every bind.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.expand_parent_item, null);
		}

		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.exp_parent_layout);
		TextView date = (TextView) convertView.findViewById(R.id.exp_items_date);
		TextView title = (TextView) convertView.findViewById(R.id.exp_items_title);

		// Only the exact string yes highlights the row; any other value gets the normal colors.
		// Both branches set background and text color, since rows are recycled.
		if ("yes".equals(plist.get(groupPosition).get("ischeck").toString())) {
			layout.setBackgroundResource(R.color.exp_parent_focus_bg);
			title.setTextColor(context.getResources().getColor(R.color.exp_parent_focus_text_bg));
		} else {
			layout.setBackgroundResource(R.color.exp_parent_bg);
			title.setTextColor(context.getResources().getColor(R.color.exp_parent_text_bg));
		}
		
		title.setText(plist.get(groupPosition).get("title").toString());
		date.setText(plist.get(groupPosition).get("date").toString());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which change whenever the lists are swapped, so they cannot be
		// stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets taps on children reach a registered OnChildClickListener.
		return true;
	}

	public class MyExpandHolder {
		public TextView title;
		public ImageView image;
		public ImageView more;
		public LinearLayout layout;
		public TextView num;
		public FrameLayout frameLayout;
	}
}
