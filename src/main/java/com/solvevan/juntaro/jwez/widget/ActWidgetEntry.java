/*
 * Activity that sets up a home-screen widget: it reads the widget id from the launching intent,
 * loads the stored areas and that widget's parameters, and offers the areas in a spinner. Each
 * spinner choice is written back to the widget's parameters at once. When a subclass marks a first
 * entry, OK and Cancel buttons stay visible. OK confirms with RESULT_OK, saves, and asks
 * ServiceWez to update the widget. Cancel deletes the widget's stored parameters. The result is
 * preset to cancelled, so leaving any other way reports a cancelled setup.
 */
package com.solvevan.juntaro.jwez.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.solvevan.Log2;
import com.solvevan.juntaro.jwez.ActSetting4Widget;
import com.solvevan.juntaro.jwez.R;
import com.solvevan.juntaro.jwez.ServiceWez;
import com.solvevan.juntaro.jwez.data.DataSetting;
import com.solvevan.juntaro.jwez.data.InfoArea;

public class ActWidgetEntry  extends Activity
{
	DataSetting mSetting;
	DataSetting.DataWidget mParams;
	/**
	 * Holds -1 when the launching intent carries no widget id.
	 */
	int mWidgetId;
	boolean mIsFirstEntry = false;

	protected void onCreate(Bundle savedInstanceState)
	{
		Log2.d2(this, "onCreate() start");
		// Runs before super.onCreate so the id and the default cancel result are in place first;
		// the subclasses have already called it once, and calling it again repeats the same reads.
		getWidgetID();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_entry);

		// 所属エリアのデータのロード
		mSetting = DataSetting.getInstance(this);
		mSetting.loadAreaDatas();
		// Areas are loaded first; mParams is the object that the spinner edits and the buttons
		// save.
		mParams = mSetting.loadWidgetParams(this, mWidgetId);

		// 所属エリアのリスト作成
		Spinner spnArea = (Spinner)findViewById(R.id.spnAreaPos);
		ArrayAdapter<String> spnItem = new ArrayAdapter<String>(this, R.layout.spn_item_prefecture);
		spnItem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		DataSetting.InfoAreaFull[] area = mSetting.getAreasFull();
		// The loop stops at the first entry whose area is AREA_NONE, so only the leading filled
		// entries are listed, and spinner position n is index n of getAreasFull().
		for (int ii = 0; ii < area.length && area[ii].mInfoAreas1.mAreaNo != InfoArea.AREA_NONE; ii++) {
			spnItem.add(area[ii].mInfoAreas1.mAreaName + " / " + area[ii].mInfoAreas2.mAreaName);
		}
		spnArea.setAdapter(spnItem);
		// opens on the area the widget shows
		spnArea.setSelection(mParams.mAreaPos);
		spnArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				Log2.d2(this, "onItemSelected() pos:%d", pos);
				mParams.mAreaPos = (byte) pos;
				// saved at once: opened from the app, the screen has no OK button
				mSetting.saveWidgetParams(ActWidgetEntry.this, mWidgetId, mParams);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Changed only in memory; nothing is saved here.
				mParams.mAreaPos = 0;
			}
			
		});

		// Only the subclasses set mIsFirstEntry, and they do it before this onCreate runs.
		if (!mIsFirstEntry){
			// 既存設定の変更ならば、OK/Cancelボタンは消しておく
			LinearLayout layoutButtons = (LinearLayout) findViewById(R.id.layoutButtons);
			layoutButtons.setVisibility(View.GONE);
		}

		Log2.d2(this, "onCreate() end");
	}

	protected int getWidgetID(){
		// ウィジットＩＤを取得
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		mWidgetId = extras.getInt(
	            AppWidgetManager.EXTRA_APPWIDGET_ID,
	            -1);
		// 戻り値をセット
	    Intent resultValue = new Intent();
	    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
	    // This cancel result stays in force unless onBtnOK replaces it, so closing the screen by
	    // any other route reports a cancelled setup to the widget host.
	    setResult(RESULT_CANCELED, resultValue);
		return mWidgetId;

	}

	public void onBtnOK(View view){
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
		setResult(RESULT_OK, resultValue);

		mSetting.saveWidgetParams(this, mWidgetId, mParams);
        
		// サービスを起動
		Intent intent = new Intent(this, ServiceWez.class);
	    intent.putExtra(ServiceWez.KEY_NAME_WIDGET_ID, mWidgetId);
	    intent.putExtra(ServiceWez.KEY_NAME_PARAM, ServiceWez.PARAM_WIDGET_UPDATE);
	    startService(intent);
		finish();
	}

	public void onBtnCancel(View view){
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
		setResult(RESULT_CANCELED, resultValue);

		// ウィジットのパラメータを削除
		mSetting.removeWidgetParams(this, mWidgetId);
		finish();
	}

	public void onBtnSetWidget(View view){
		Intent actSetWidget = new Intent(this, ActSetting4Widget.class);
		actSetWidget.putExtra(ActSetting4Widget.PARAM_WIDGETID, mWidgetId);
		// This activity is not finished, so going back returns to the area choice.
		startActivity(actSetWidget);
	}
}
