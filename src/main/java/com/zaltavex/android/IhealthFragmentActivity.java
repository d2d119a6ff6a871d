/*
 * Hosts the main screen in a SlidingMenu with left, right and center panes, each filled by its own
 * fragment. onCreate stores the activity in the static instance field, then init gives each pane a
 * FrameLayout with a fixed id and places the three fragments in one transaction. showLeft,
 * showRight and getIsLeftShow pass straight through to the menu. The back key needs two presses to
 * end the process.
 */
package com.zaltavex.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zaltavex.android.view.SlidingMenu;

public class IhealthFragmentActivity extends FragmentActivity {

	SlidingMenu mSlidingMenu;
	IhealthFragmentLeft leftFragment;
	IhealthFragmentRight rightFragment;
	IhealthFragmentCenter centerFragment;
	
	/**
	 * 侧边栏某个位置-左
	 */
	public static final int leftId = 1000;
	/**
	 * 侧边栏某个位置-右
	 */
	public static final int rightId = 1001;
	/**
	 * 侧边栏某个位置-中
	 */
	public static final int centerId = 1002;

	/**
	 * Set by the first back press; once it is true, the next back press kills the process.
	 */
	private Boolean backPressedOnce = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ihealth_fragment);
		instance = this;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 初始化侧边栏视图
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingmenu);
		// 初始化侧边栏中的3个子视图
		FrameLayout leftFrame = new FrameLayout(this);
		FrameLayout rightFrame = new FrameLayout(this);
		FrameLayout centerFrame = new FrameLayout(this);
		// 设置各自的ID
		leftFrame.setId(leftId);
		rightFrame.setId(rightId);
		centerFrame.setId(centerId);
		// 将定义的视图设置到侧边栏中
		mSlidingMenu.setLeftView(leftFrame);
		mSlidingMenu.setRightView(rightFrame);
		mSlidingMenu.setCenterView(centerFrame);

		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		leftFragment = new IhealthFragmentLeft();
		t.replace(leftFrame.getId(), leftFragment);
		rightFragment = new IhealthFragmentRight();
		t.replace(rightFrame.getId(), rightFragment);
		centerFragment = new IhealthFragmentCenter();
		t.replace(centerFrame.getId(), centerFragment);
		// All three fragments are placed by this single commit.
		t.commit();

	}

	/**
	 * 显示左边的view
	 */
	public void showLeft() {
		mSlidingMenu.showLeftView();
	}

	/**
	 * 显示右边的view
	 */
	public void showRight() {
		mSlidingMenu.showRightView();
	}
	
	public Boolean getIsLeftShow(){
		return mSlidingMenu.getIsShowLeft();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (backPressedOnce) {
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				Toast.makeText(IhealthFragmentActivity.this, "再按一次将退出程序", Toast.LENGTH_SHORT).show();
				backPressedOnce = true;
			}
		}
		return false;

	}

	/**
	 * Set in onCreate to the running activity, so it stays null until one is created.
	 */
	public static IhealthFragmentActivity instance = null;

}
