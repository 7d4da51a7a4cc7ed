/*
 * Widget provider that passes updates on to ServiceWez. On each update it starts the service once
 * per widget id with the widget-update request, and on deletion it empties each removed widget's
 * preference store. The static getWidgetIDs collects the ids bound to the JWezWidget4x1 and
 * JWezWidget1x4 providers, so callers can reach every placed widget of either kind.
 */
package com.solvevan.juntaro.jwez.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solvevan.Log2;
import com.solvevan.juntaro.jwez.ServiceWez;
import com.solvevan.juntaro.jwez.data.DataSetting;

import java.util.ArrayList;

public class JWezWidget extends AppWidgetProvider {
    /**
     * このウィジェットのアップデート時刻になると呼び出される
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
		// Logging is enabled and tagged before any log call in this method.
		Log2.setLogOut(true);
		Log2.setTag("jWezW");
		Log2.d2(this, "onUpdate() Start");
    	// ウィジェット毎に処理を行う
    	for (int appWidgetId : appWidgetIds)
    	{
    		Log2.d2(this, "+-- appWidgetIds [%d] ", appWidgetId);

    	    Intent intent = new Intent(context, ServiceWez.class);
    	    intent.putExtra(ServiceWez.KEY_NAME_WIDGET_ID, appWidgetId);
    	    intent.putExtra(ServiceWez.KEY_NAME_PARAM, ServiceWez.PARAM_WIDGET_UPDATE);
    	    // The refresh work for each id is handed to ServiceWez; onUpdate does not wait for it.
    	    context.startService(intent);
    	    Log2.d2(this, "+-- appWidgetIds [%d] startService", appWidgetId);

    	}
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

	public void onDeleted(Context context, int[] appWidgetIds) {
		// ウィジットが削除された場合、そのウィジットに対応する設定データを削除
        for (int appWidgetId : appWidgetIds)
        {
            SharedPreferences pref = DataSetting.getWidgetPreferences(context, appWidgetId);
            SharedPreferences.Editor edt = pref.edit();
            // clear() drops every key in that widget's store, and commit() writes it synchronously
            // before the next id is handled.
            edt.clear();
            edt.commit();
        }
		super.onDeleted(context, appWidgetIds);
	}

	/** static
	 * ウィジットＩＤを取得して返す
	 * @param context
	 * @return ウィジットＩＤ（全部の種類）
	 */
	public static ArrayList<Integer> getWidgetIDs(Context context) {

		ArrayList<Integer> nIds = new ArrayList<Integer>();
		
		// The 4x1 ids are added first, then the 1x4 ids; either list can be empty.
		ComponentName thisWidget = new ComponentName(context, JWezWidget4x1.class);
		for (int nId : AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget)){
			nIds.add(nId);
		}

		thisWidget = new ComponentName(context, JWezWidget1x4.class);
		for (int nId : AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget)){
			nIds.add(nId);
		}

		for (int id : nIds){
			Log2.d2(context, "getWidgetIDs() ID:%d", id);
		}
		
		return nIds;
	}
}
