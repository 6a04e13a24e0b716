/*
 * Covers an activity with a stretched splash image that removes itself after a delay.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalbezo.gp.R;

public class SplashView {

	/**
	 * Lays the splash image over the whole activity and takes it away two seconds later.
	 */
	public static void show(Activity activity) {
		final ImageView splash = new ImageView(activity);
		splash.setImageResource(R.drawable.eyou_splash);
		splash.setScaleType(ImageView.ScaleType.FIT_XY);
		// addContentView puts the image above the views already set, so it covers them rather than
		// replacing them.
		activity.addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		splash.postDelayed(new Runnable() {

			@Override
			public void run() {
				((ViewGroup) splash.getParent()).removeView(splash);
			}
		}, 2000);
	}
}
