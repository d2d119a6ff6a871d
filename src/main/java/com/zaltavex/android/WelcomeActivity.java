/*
 * Shows a two-page swipe-through intro with a row of dot indicators and records in preferences
 * that the intro has been shown. initView builds one page view and one dot per image, giving each
 * dot an id equal to its page index, so the page-change listener can check the dot for the page
 * shown. Only the second page shows a tappable image, which opens IhealthFragmentActivity and
 * finishes this activity. The adapter hands the prebuilt views to the pager by position.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.util.ToolUtil;

import java.util.ArrayList;

public class WelcomeActivity extends Activity{
	private ViewPager pager;
	private RadioGroup group;
	private ArrayList<View> views = new ArrayList<View>();
	private Integer[] images = new Integer[]{R.drawable.welcome_bg_1,R.drawable.welcome_bg_2}; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		initData();
		initView();
		setLinstener();
	}
	private void initData() {
		// The flag is written as soon as the intro opens, before the user reaches the last page.
		IhealthSharePreference.putBooleanData(WelcomeActivity.this, "nofirst", true);
		
	}
	private void initView() {
		pager = (ViewPager) findViewById(R.id.viewpage);
		group = (RadioGroup) findViewById(R.id.rgroup);
		int count = images.length;
		for (int i = 0; i < count; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.welcome_items, null);
			view.setBackgroundResource(images[i]);
			ImageView welcome = (ImageView) view.findViewById(R.id.welcome);
			// Index 1 is fixed in code; it is the last page only while images holds two entries.
			if (i==1) {
				welcome.setVisibility(View.VISIBLE);
				welcome.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(WelcomeActivity.this,
								IhealthFragmentActivity.class);
						startActivity(intent);
						finish();
						
					}
				});
			}else {
				welcome.setVisibility(View.GONE);
			}
			views.add(view);
			RadioButton button = new RadioButton(this);
			button.setButtonDrawable(android.R.color.transparent);
			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.gallery_icon_bg));
			int wh = ToolUtil.dp2px(this, 12);
			button.setWidth(wh);
			button.setHeight(wh);
			// Ids 0..n-1 line up with pager positions, so group.check(position) in onPageSelected
			// and check(0) below select the matching dot.
			button.setId(i);
			// Dots ignore taps and only follow swipes.
			button.setClickable(false);
			group.addView(button);
		}

		WelcomePageAdapter adapter=new WelcomePageAdapter(views);
		pager.setAdapter(adapter);

		group.check(0);
	}	

	private void setLinstener() {
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				group.check(arg0);
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	private class WelcomePageAdapter  extends PagerAdapter{
		private ArrayList<View> listviews = new ArrayList<View>();

		public WelcomePageAdapter(ArrayList<View> list){
			listviews = list;
		}
		@Override
		public int getCount() {
			return listviews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so a page is matched by identity with
			// its key.
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(listviews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each view is built once in initView and reused here, added at index 0 of the
			// container and returned as its own key.
			container.addView(listviews.get(position), 0);
			return listviews.get(position);
		}

	}
}
