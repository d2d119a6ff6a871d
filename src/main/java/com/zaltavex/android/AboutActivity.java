package com.zaltavex.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltavex.android.data.IhealthSharePreference;

/**
 * The app's name, the version kept under "version" and a copyright line.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((ImageView) findViewById(R.id.temp_image)).setImageResource(R.drawable.temp_image);
		((TextView) findViewById(R.id.temp_name)).setText(getString(R.string.app_name));
		((TextView) findViewById(R.id.temp_version)).setText("版本 "
				+ IhealthSharePreference.getStringData(this, "version"));
		((TextView) findViewById(R.id.temp_copyright)).setText("© 2014");
		// The back view only finishes the activity and sets no result, so the caller receives
		// nothing back.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
