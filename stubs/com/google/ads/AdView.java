// Stand-in for the ad service's banner view, which can't be had here. It loads and shows no ad:
// it is an empty View of no height so that the main screen's layout code runs.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	/**
	 * The size and the ad unit id are dropped. The SDK view uses them to choose and request its
	 * ad.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize with 0 takes the parent's offered width under AT_MOST or EXACTLY specs,
		// and 0 when the spec is unspecified.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
	}
}
