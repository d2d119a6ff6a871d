/*
 * Shows a swipeable help guide. An int extra picks one of two fixed sets of titles, images and
 * texts, and each entry becomes one inflated page in a ViewPager. A row of non-clickable radio
 * buttons marks the current page. onCreate must run initData before initView, because the chosen
 * set decides both the first title and which pages setViews builds. The page-change listener keeps
 * the title and the checked button in step with the pager, and leaving by the back area or the
 * back key returns RESULT_OK with an empty intent.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class HelpDocActivity extends Activity {
	private RelativeLayout backlayout;
	private ViewPager pager;
	private RadioGroup group;
	private LayoutInflater inflater;
	private TextView title;
	private ArrayList<View> views = new ArrayList<View>();
	/**
	 * Help set selector: 1 and 2 choose the matching titles_, images_ and contents_ arrays, while
	 * any other value sets no title and builds no pages.
	 */
	private int type = 1;
	/**
	 * The three arrays of a set are indexed in parallel, so they must keep the same length and
	 * order; setViews loops over the image array and indexes the text array with the same n, and
	 * the page listener indexes the titles by page.
	 */
	private String[] titles_1 = { "如何登录", "如何查看住院费用", "如何查看医嘱",
			"如何查看检验结果", };
	private Integer[] images_1 = { R.drawable.help_login_bg,
			R.drawable.help_fee_bg, R.drawable.help_doc_bg,
			R.drawable.help_check_bg };
	private String[] contents_1 = {
			"用户根据系统发送的帐号和默认密码进行登录，登录后可以修改默认密码，下次登录使用新密码登录。",
			"在首页下方有该患者的“今日费用”和“总费用”情况，点击“今日费用”可以直接查看当天的费用明细，点击“总费用”可以查看住院期间每天的费用明细列表。",
			"在首页点击“医嘱”可以直接查看患者当天的医嘱情况，列表上面为临时医嘱，下面为长期医嘱，用户可以根据查看内容了解医生下的医嘱情况。",
			"在首页点击“检验”可以查看患者的检验单情况，列表上面为检验结果，下面为检查情况，列表右边有感叹号提示的为检查有异常。点击某个检查项目，可以详细查看检验单明细。" };
	private String[] titles_2 = { "如何增加患者家属", "如何上传头像" };
	private Integer[] images_2 = { R.drawable.help_add_person,
			R.drawable.help_add_photo };
	private String[] contents_2 = {
			"在“个人信息”页面，点击“+”按钮弹出增加家属申请页面，填写家属相关基本信息后点击提交，系统通过验证会发送通知到该家属手机。",
			"在“个人信息”页面，点击“头像”按钮，在弹出提示页选择“照相机拍摄”或是“从文件中选择”，再选择好图片后，系统会自动更改显示头像。" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpdoc);
		initData();
		initView();
		setLinstener();
	}

	private void initData() {
		// With no extras the first set is used, but extras without a "type" key give getInt's
		// default of 0, which matches neither set.
		if (getIntent().getExtras() == null) {
			type = 1;
		} else {
			type = getIntent().getExtras().getInt("type");
		}
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		if (type == 1) {
			title.setText(titles_1[0]);
		} else if (type == 2) {
			title.setText(titles_2[0]);
		}
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		inflater = LayoutInflater.from(HelpDocActivity.this);
		pager = (ViewPager) findViewById(R.id.viewpage);
		group = (RadioGroup) findViewById(R.id.rgroup);
		setViews(type);

	}

	private void setViews(int flag) {
		if (flag == 1) {
			for (int n = 0; n < images_1.length; n++) {
				View view = inflater.inflate(R.layout.viewpager_items, null);
				ImageView image = (ImageView) view
						.findViewById(R.id.helpdoc_image);
				ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
				int width = BitmapFactory.decodeResource(getResources(),
						images_1[n]).getWidth();
				int height = BitmapFactory.decodeResource(getResources(),
						images_1[n]).getHeight();
				// The scale factor is 1, so the image keeps the decoded bitmap's size: a 480x800
				// bitmap gives _width 480 and _height 480 / 480.0 * 800 = 800.
				int _width = (int) (width * 1.0f);
				int _height = (int) ((_width) / (width * 1.0f) * (height));
				layoutParams.height = _height;
				layoutParams.width = _width;
				image.setLayoutParams(layoutParams);
				image.setBackgroundResource(images_1[n]);
				TextView textView = (TextView) view
						.findViewById(R.id.helpdoc_content);
				textView.setText(contents_1[n]);
				views.add(view);

				RadioButton rbtn = new RadioButton(HelpDocActivity.this);
				rbtn.setButtonDrawable(android.R.color.transparent);
				rbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.gallery_icon_bg));
				int wh = HelpDocActivity.dp2px(HelpDocActivity.this, 12);
				rbtn.setWidth(wh);
				rbtn.setHeight(wh);
				// The id equals the page index, so group.check(n) in onPageSelected checks this
				// page's button.
				rbtn.setId(n);
				// The buttons only show position; pages change by swiping the pager.
				rbtn.setClickable(false);
				group.addView(rbtn);
			}
			// The adapter keeps this same views list as its page source.
			MyPageAdapter adapter = new MyPageAdapter(views);
			pager.setAdapter(adapter);
			// Checks the first button to match the pager's first page.
			group.check(0);
		} else if (flag == 2) {
			// Builds the pages and buttons the same way as the first set, using the second set's
			// arrays.
			for (int n = 0; n < images_2.length; n++) {
				View view = inflater.inflate(R.layout.viewpager_items, null);
				ImageView image = (ImageView) view
						.findViewById(R.id.helpdoc_image);
				ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
				int width = BitmapFactory.decodeResource(getResources(),
						images_2[n]).getWidth();
				int height = BitmapFactory.decodeResource(getResources(),
						images_2[n]).getHeight();
				int _width = (int) (width * 1.0f);
				int _height = (int) ((_width) / (width * 1.0f) * (height));
				layoutParams.height = _height;
				layoutParams.width = _width;
				image.setLayoutParams(layoutParams);
				image.setBackgroundResource(images_2[n]);
				TextView textView = (TextView) view
						.findViewById(R.id.helpdoc_content);
				textView.setText(contents_2[n]);
				views.add(view);

				RadioButton rbtn = new RadioButton(HelpDocActivity.this);
				rbtn.setButtonDrawable(android.R.color.transparent);
				rbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.gallery_icon_bg));
				int wh = HelpDocActivity.dp2px(HelpDocActivity.this, 12);
				rbtn.setWidth(wh);
				rbtn.setHeight(wh);
				rbtn.setId(n);
				rbtn.setClickable(false);
				group.addView(rbtn);
			}
			MyPageAdapter adapter = new MyPageAdapter(views);
			pager.setAdapter(adapter);
			group.check(0);
		}

	}

	private void setLinstener() {
		backlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				HelpDocActivity.this.setResult(RESULT_OK, intent);
				HelpDocActivity.this.finish();

			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				if (type == 1) {
					// arg0 is the new page index, which stays inside the title array because the
					// pager holds one page per image of the same set.
					title.setText(titles_1[arg0]);
				} else if (type == 2) {
					title.setText(titles_2[arg0]);
				}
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

	/**
	 * Converts dp to pixels by screen density and rounds to the nearest pixel: 12 dp at density
	 * 2.0 gives 12 * 2 + 0.5 = 24.5, cast to 24.
	 */
	public static int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key finishes the screen; other keys and repeats do
		// nothing here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			HelpDocActivity.this.setResult(RESULT_OK, intent);
			HelpDocActivity.this.finish();
		}
		return false;
	}

	/**
	 * Serves a fixed list of prebuilt pages. instantiateItem adds the page view itself and returns
	 * it as the page key, which is why isViewFromObject compares by identity.
	 */
	public class MyPageAdapter extends PagerAdapter {
		private ArrayList<View> listviews = new ArrayList<View>();

		public MyPageAdapter(ArrayList<View> list) {
			listviews = list;
		}

		@Override
		public int getCount() {
			return listviews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view only from the container, so it stays in the list and is added again
			// when its page comes back.
			container.removeView(listviews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(listviews.get(position), 0);
			return listviews.get(position);
		}

	}
}
