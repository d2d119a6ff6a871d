/*
 * A compound button built from the myimagebtn layout: an icon, a caption and a count badge.
 * Callers choose the icon by a type code, set the caption, and show or hide the badge.
 */
package com.zaltavex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltavex.android.R;

public class MyImageBtn extends LinearLayout {

	private ImageView mImageView;
	private TextView mTextView,mnum;

	/**
	 * Inflates nothing, so the three child view fields stay null; the setters need an instance
	 * made through the attribute constructor.
	 */
	public MyImageBtn(Context context) {
		super(context);
	}

	public MyImageBtn(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children to this layout, which is why the
		// findViewById calls below can find them.
		minflater.inflate(R.layout.myimagebtn, this);
		mImageView = (ImageView) findViewById(R.id.image_btn);
		mTextView = (TextView) findViewById(R.id.txt_btn);
		mnum = (TextView) findViewById(R.id.message_num);
	}
	
	/**
	 * Types 1 to 4 each select a style drawable; any other value leaves the current image as it
	 * is.
	 */
	public void setImage(int type) {
		switch (type) {
		case 1:
			mImageView.setImageResource(R.drawable.ihealth_center_enterhospital_style);
			break;
		case 2:
			mImageView.setImageResource(R.drawable.ihealth_center_diagnose_style);
			break;
		case 3:
			mImageView.setImageResource(R.drawable.ihealth_center_check_style);
			break;
		case 4:
			mImageView.setImageResource(R.drawable.ihealth_center_message_style);
			break;
		default:
			break;
		}
	}
	
	public void setText(String text) {
		mTextView.setText(text);
	}

	public void setNum(String num) {
		mnum.setText(num);
		mnum.setVisibility(View.VISIBLE);
	}

	/**
	 * GONE hides the badge and also frees the space it took, unlike INVISIBLE.
	 */
	public void setInvisbile() {
		mnum.setVisibility(View.GONE);
	}
}
