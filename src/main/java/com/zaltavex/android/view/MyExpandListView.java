/*
 * An ExpandableListView that behaves exactly like the base class, except that each listener setter
 * writes an info log under the tag MyExpandListView and then registers the listener as usual.
 * collapseGroup only hands the call to the base class.
 */
package com.zaltavex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

public class MyExpandListView extends ExpandableListView {

	public MyExpandListView(Context context) {
		super(context);
	}

	public MyExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns whatever the base class reports, which is whether the group actually changed from
	 * expanded to collapsed.
	 */
	@Override
	public boolean collapseGroup(int groupPos) {
		return super.collapseGroup(groupPos);
	}

	@Override
	public void setOnChildClickListener(OnChildClickListener onChildClickListener) {
		Log.i("MyExpandListView", "OnChildClickListener");
		super.setOnChildClickListener(onChildClickListener);
	}

	@Override
	public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
		Log.i("MyExpandListView", "onGroupClickListener");
		super.setOnGroupClickListener(onGroupClickListener);
	}

	@Override
	public void setOnGroupCollapseListener(OnGroupCollapseListener onGroupCollapseListener) {
		Log.i("MyExpandListView", "onGroupCollapseListener");
		super.setOnGroupCollapseListener(onGroupCollapseListener);
	}

	@Override
	public void setOnGroupExpandListener(OnGroupExpandListener onGroupExpandListener) {
		Log.i("MyExpandListView", "onGroupExpandListener");
		super.setOnGroupExpandListener(onGroupExpandListener);
	}

	/**
	 * Logs and forwards like the other setters, so code that relies on the base class's handling
	 * of item click listeners on an expandable list sees no difference.
	 */
	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		Log.i("MyExpandListView", "OnItemClickListener");
		super.setOnItemClickListener(l);
	}
	

}
