/*
 * Stand-in for the ad SDK's AdView (stubs/, not the SDK): an empty view that loads no ad, so the
 * screens that place one can run without the SDK.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
