/*
 * Setup for a newly placed 4x1 widget: it flags a first entry and stores the 4x1 defaults before
 * the shared onCreate reads this widget's parameters.
 */
package com.solvevan.juntaro.jwez.widget;

import android.os.Bundle;

import com.solvevan.juntaro.jwez.data.DataSetting;

public class ActWidgetEntry4x1 extends ActWidgetEntry{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mIsFirstEntry = true;
		DataSetting.Init4Widget4x1(this, getWidgetID()); // 初期値設定
		super.onCreate(savedInstanceState);
	}

}
