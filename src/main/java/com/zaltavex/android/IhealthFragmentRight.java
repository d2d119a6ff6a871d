/*
 * Supplies the right-hand pane of the sliding menu by inflating a fixed layout; it holds no state
 * and handles no events.
 */
package com.zaltavex.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The right frame of the sliding menu.
 */
public class IhealthFragmentRight extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// false: the fragment manager adds the returned view to the container itself.
		return inflater.inflate(R.layout.ihealth_fragment_right, container, false);
	}
}
