/*
 * Stand-in for the ad SDK's AdView (stubs/, not the SDK): an empty slot that loads no ad and so
 * takes no room, so the screens that place one can run without the SDK.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
