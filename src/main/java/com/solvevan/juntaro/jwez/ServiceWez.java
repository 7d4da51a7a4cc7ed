/*
 * Fetches per-area weather feeds from the web and draws them onto home-screen widgets, running as
 * an IntentService that handles one request intent at a time. A fetch request downloads one area
 * or every area and parses the feed with TagSoup into the shared static WezData cache. It saves
 * the data, broadcasts completion, and then falls through to redrawing every widget. Each redraw
 * reads that widget's saved settings and builds RemoteViews cells from either the weekly or the
 * 3-hour list. Taps on a widget come back to this same service as intents; they change the saved
 * position or display type and redraw, or open the activity.
 */
package com.solvevan.juntaro.jwez;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.solvevan.Log2;
import com.solvevan.juntaro.jwez.RSS.ContentHandlerWeatherMap;
import com.solvevan.juntaro.jwez.data.DataSetting;
import com.solvevan.juntaro.jwez.data.InfoArea;
import com.solvevan.juntaro.jwez.data.WezData;
import com.solvevan.juntaro.jwez.data.WezParDay;
import com.solvevan.juntaro.jwez.widget.JWezWidget;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ServiceWez extends IntentService {

	// 定数
	public static int WEZ_NUM = 5;		// 天気データの件数
    /**
     * PARAM_EXEC_GET is also the default when an intent carries no PARAM extra, so a bare start of
     * the service triggers a fetch.
     */
    public static final int PARAM_EXEC_GET = 1;		//定期的天気取得
    public static final int PARAM_WIDGET_UPDATE = 2;	//ウィジェット更新
    public static final int PARAM_WIDGET_TAP1 = 3;	//ウィジェットのTap1処理
    public static final int PARAM_WIDGET_TAP2 = 4;	//ウィジェットのTap2処理
    public static final int PARAM_WIDGET_TAP3 = 5;	//ウィジェットのTap3処理
    public static final int PARAM_WIDGET_TAP_TOP = 6;	//ウィジェットのエリア領域タップ
    public static final int PARAM_WIDGET_TAP_BTM = 7;	//ウィジェットのステータス領域タップ

    /**
     * Extra keys shared by this service's own intents, the widget tap intents and the intent that
     * opens JWezActivity.
     */
    public static final String KEY_NAME_PARAM = "PARAM";
    public static final String KEY_NAME_AREA_POS = "AreaPos";
    public static final String KEY_NAME_WIDGET_ID = "WidgetID";
	/**
	 * Scheme of the data URI put on each tap intent. All tap PendingIntents use the widget ID as
	 * request code, and Android ignores extras when matching intents, so the differing URI is what
	 * keeps each button's PendingIntent separate.
	 */
	public static final String URI_SCHEME = "jwez_widget";

	// 静的変数
	static WezData[] mWezData = null;	// 天気データ
	/**
	 * Process-wide caches that every call in this class shares; they live as long as the process
	 * and are rebuilt lazily when null.
	 */
	static WezGrphData mGrpData = null;	// グラフィックデータ

	/**
	 * The system creates services through this no-argument constructor; the name given to super
	 * names the worker thread.
	 */
	public ServiceWez() {
		super("ServiceWez");
	}

	public ServiceWez(String name) {
		super(name);
		Log2.d2(this, "ServiceWez(%s) Start", name);
	}

    /**
     * Lazily creates the WEZ_NUM slots, building each WezData with its own index. With bReload
     * set, each slot is cleared through Clear(). The same static array is returned every time, so
     * callers share and mutate one set of objects.
     */
    public static WezData[] getWezDataAll(Context context, boolean bReload){

    	if (mWezData == null || bReload) {
    		if (mWezData == null) {
    			mWezData = new WezData[WEZ_NUM];
    		}
	    	for (int ii=0; ii<WEZ_NUM; ii++) {
	    		if (mWezData[ii] == null) {
					mWezData[ii] = new WezData(context ,ii);
	    		}

	    		// 指定があれば初期化
	    		if (bReload) {
	    			mWezData[ii].Clear(context, ii);
	    		}
	    	}
    	}

    	return mWezData;
    }

    /**
     * Only the upper bound is checked: an index of WEZ_NUM or more gives null, and callers must
     * pass a non-negative index. Each call first makes sure the cache exists.
     */
    public static WezData getWezData(Context context, int nIdx) {
    	if (nIdx >= WEZ_NUM) {
    		return null;
    	}

    	getWezDataAll(context, false);

		return mWezData[nIdx];
    }

    /**
     * 天気の背景を取得
     * @param context
     * @param bReload
     * @return
     */
    public static WezGrphData getGrpData(Context context, boolean bReload){

    	// A null cache or a reload request rebuilds the graphics with size 64 and the jwez64 icon;
    	// otherwise the cached object is reused.
    	if (mGrpData == null || bReload) {
    		mGrpData = new WezGrphData(context);
    		mGrpData.setSize(64);
    		mGrpData.loadIcon(context.getResources(), R.drawable.jwez64);
    	}

    	return mGrpData;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int param = intent.getIntExtra(KEY_NAME_PARAM, PARAM_EXEC_GET);
		Log2.d2(this, "onHandleIntent(%d) Start", param);

		// -1 means no particular widget, so every widget is redrawn.
		int nWidgetID = intent.getIntExtra(KEY_NAME_WIDGET_ID, -1);

        switch(param) {
        case PARAM_EXEC_GET:	//定期的天気取得
			Log2.d2(this, "onHandleIntent() PARAM_EXEC_GET");

			// -1 fetches every area; any other value fetches only that slot. For example, AreaPos
			// 2 fetches and saves only mWezData[2].
			int nAreaPos = intent.getIntExtra(KEY_NAME_AREA_POS, -1);
			for (int ii=0; ii<WEZ_NUM; ii++) {
				if (nAreaPos == -1 || nAreaPos == ii) {
					// getWezData fills the static cache first, so mWezData[ii] on the next line is
					// not null. The data is saved even when the fetch failed.
					getWezDataFromWeb(this.getBaseContext(), getWezData(this, ii));
					mWezData[ii].savePrefData();
				}
			}

			// ウィジェット更新のブロードキャストを送信
			Intent intentBC = new Intent();
			intentBC.setAction(JWezActivity.ACT_JWEZ);
			intentBC.putExtra(KEY_NAME_PARAM, JWezActivity.IPARAM_COMP);
			this.getBaseContext().sendBroadcast(intentBC);
			// There is no break here. Resetting the ID makes the fall-through into
			// PARAM_WIDGET_UPDATE redraw every widget with the new data.
			nWidgetID = -1;

        case PARAM_WIDGET_UPDATE:	//ウィジェット更新
			Log2.d2(this, "onHandleIntent() PARAM_WIDGET_UPDATE WID:%d", nWidgetID);

			// ウィジェットの全ピックアップ
			ArrayList<Integer> aryWidgetID = JWezWidget.getWidgetIDs(this);
			for (int ii=0; ii<aryWidgetID.size(); ii++) {
				int nID = aryWidgetID.get(ii);
				Log2.d2(this, "onHandleIntent() PARAM_WIDGET_UPDATE WID:%d in for", nID);

				// Redraws either the widget named in the intent or all of them when the ID is -1.
				if (nWidgetID == -1  || nID == nWidgetID) {
					upDateWidget(nID);
				}
			}

			break;

        // Tap cases return directly. Each handler redraws on its own when the widget needs it.
        case PARAM_WIDGET_TAP1:		//ウィジェットのボタン1処理
			Log2.d2(this, "onHandleIntent() PARAM_WIDGET_TAP1");
			onClick4Widget(nWidgetID, (byte) PARAM_WIDGET_TAP1);
			return;
        case PARAM_WIDGET_TAP2:		//ウィジェットのボタン2処理
			Log2.d2(this, "onHandleIntent() PARAM_WIDGET_TAP2");
			onClick4Widget(nWidgetID, (byte) PARAM_WIDGET_TAP2);
			return;
        case PARAM_WIDGET_TAP3:		//ウィジェットのボタン3処理
			Log2.d2(this, "onHandleIntent() PARAM_WIDGET_TAP3");
			onClick4Widget(nWidgetID, (byte) PARAM_WIDGET_TAP3);
			return;
        case PARAM_WIDGET_TAP_TOP:	//ウィジェットのエリア領域タップ
			Log2.d2(this, "onHandleIntent() PARAM_WIDGET_TAP_TOP");
			onClick4Widget(nWidgetID, (byte) PARAM_WIDGET_TAP_TOP);
			return;
        }
    }

    /**
     * Webから天気情報を取得する。
     * @param context
     * @param wezData
     * @return
     */
    public static boolean getWezDataFromWeb(Context context, WezData wezData) {
    	// The result turns false only on MalformedURLException or IOException. A missing area, a
    	// 404 or a SAX parse error all still return true.
    	boolean bResult = true;
    	// The URL is built from the area number before the AREA_NONE check. For AREA_NONE it is
    	// discarded and no connection is made.
    	String URL1 = "http://feedproxy.google.com/hitokuchi_" + wezData.getAreaNo();
    	if (wezData.getAreaNo() == InfoArea.AREA_NONE) {
    		return bResult;
    	}

    	HttpURLConnection http = null;
    	try {
			// リクエストを要求
    		sendTermLog(context, String.format("connect Area:%s(%d)", wezData.getCityR(), wezData.getAreaNo()));
			URL url = new URL(URL1);
			System.out.println( URL1 );
			http = (HttpURLConnection) url.openConnection();
			http.connect();
			int nRes = http.getResponseCode();
			sendTermLog(context, String.format("  - connect result:%d", nRes));

			// 接続正常終了
			if (nRes != HttpURLConnection.HTTP_NOT_FOUND) {
    			try {

    				// XML解析
    				sendTermLog(context, "  - loading...");
    				Parser parser = new Parser();

    				// The handler writes parsed values straight into wezData while the stream is
    				// read, so a parse that fails midway can leave that slot partly updated.
    				ContentHandler contentHandler = new ContentHandlerWeatherMap(wezData);
    				parser.setContentHandler(contentHandler);
    				parser.parse(new InputSource(http.getInputStream()));

    				// 成功した場合は日時を保存
    				wezData.setDateGet(System.currentTimeMillis());
    				sendTermLog(context, "  - complete !!");

    			} catch (SAXException e) {
    				sendTermLog(context, "  - Error !! : " + e.getMessage());
    			}
			}

		} catch (MalformedURLException e) {
			bResult = false;
			sendTermLog(context, "  - Error !! : " + e.getMessage());

		} catch (IOException e) {
			bResult = false;
			sendTermLog(context, "  - Error !! : " + e.getMessage());
		} finally {
			// The connection is released on every path, including the early error returns caught
			// above.
			if (http != null) {
				http.disconnect();
			}
		}

		return bResult;
    }

    /**
     * Sends a progress line as an ACT_JWEZ broadcast with IPARAM_LOADING and the text under
     * KEY_NAME_PARAM_STR.
     */
    private static void sendTermLog(Context context, String strLog) {
		// ログのブロードキャストを送信
		Intent intentBC = new Intent();
		intentBC.setAction(JWezActivity.ACT_JWEZ);
		intentBC.putExtra(KEY_NAME_PARAM, JWezActivity.IPARAM_LOADING);
		intentBC.putExtra(JWezActivity.KEY_NAME_PARAM_STR, strLog);
		context.sendBroadcast(intentBC);
    }

    /////////////////////////////////////////////////////////////////////////
    // ウィジェットの画像に対する処理
    /////////////////////////////////////////////////////////////////////

	/**
	 * ウジェットの状態に合わせてウィジェットを更新
	 * @param nWidgetID
	 */
	boolean upDateWidget(int nWidgetID) {
		// There are 8 rows of 9 IDs each. Column 0 is the row container and columns 1 to 8 are the
		// cells, so cell jj of a row is at index jj+1.
		final int tblLayoutID[][] = {
			{R.id.layoutRow0, R.id.layoutWez01, R.id.layoutWez02, R.id.layoutWez03, R.id.layoutWez04, R.id.layoutWez05, R.id.layoutWez06, R.id.layoutWez07, R.id.layoutWez08},
			{R.id.layoutRow1, R.id.layoutWez11, R.id.layoutWez12, R.id.layoutWez13, R.id.layoutWez14, R.id.layoutWez15, R.id.layoutWez16, R.id.layoutWez17, R.id.layoutWez18},
			{R.id.layoutRow2, R.id.layoutWez21, R.id.layoutWez22, R.id.layoutWez23, R.id.layoutWez24, R.id.layoutWez25, R.id.layoutWez26, R.id.layoutWez27, R.id.layoutWez28},
			{R.id.layoutRow3, R.id.layoutWez31, R.id.layoutWez32, R.id.layoutWez33, R.id.layoutWez34, R.id.layoutWez35, R.id.layoutWez36, R.id.layoutWez37, R.id.layoutWez38},
			{R.id.layoutRow4, R.id.layoutWez41, R.id.layoutWez42, R.id.layoutWez43, R.id.layoutWez44, R.id.layoutWez45, R.id.layoutWez46, R.id.layoutWez47, R.id.layoutWez48},
			{R.id.layoutRow5, R.id.layoutWez51, R.id.layoutWez52, R.id.layoutWez53, R.id.layoutWez54, R.id.layoutWez55, R.id.layoutWez56, R.id.layoutWez57, R.id.layoutWez58},
			{R.id.layoutRow6, R.id.layoutWez61, R.id.layoutWez62, R.id.layoutWez63, R.id.layoutWez64, R.id.layoutWez65, R.id.layoutWez66, R.id.layoutWez67, R.id.layoutWez68},
			{R.id.layoutRow7, R.id.layoutWez71, R.id.layoutWez72, R.id.layoutWez73, R.id.layoutWez74, R.id.layoutWez75, R.id.layoutWez76, R.id.layoutWez77, R.id.layoutWez78}
		};

		Log2.d2(this, "upDateWidget() Start");

		boolean bResult = false;

		// 設定を取得
    	DataSetting setting = DataSetting.getInstance(this);
    	// Each widget has its own saved settings, keyed by its ID: area, grid size, scroll
    	// position, display type, colours and info layout.
    	DataSetting.DataWidget params = setting.loadWidgetParams(this, nWidgetID);

		// データを取得
		WezData wezData = getWezData(this ,params.mAreaPos);
		// Data is reloaded from preferences on every redraw, so values saved by a fetch are picked
		// up here.
		wezData.loadPrefData(this);

		WezGrphData grphData = getGrpData(this, false);

		// ウィジェットのレイアウトを設定
		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget);

		// 天気情報の配置
		WezParDay wezPar;
		int nRows = params.mSizeY;
		int nCols = params.mSizeX;
		int nPos = params.mPosition;
		int nDspType = params.mDispType;
		int nInfoLines = params.mInfoLines;
		// Each item position is a two-digit number: the tens digit is the 1-based info line and
		// the units digit is the 1-based text slot. For example, 23 gives line index 1 and slot
		// index 2, which is txtInfo3. The units digit must be 1 to 3 to index nInfoIDs.
		int nDatePosX = (params.mDatePos % 10) - 1;
		int nDatePosY = (params.mDatePos / 10) - 1;
		int nHourPosX = (params.mHourPos % 10) - 1;
		int nHourPosY = (params.mHourPos / 10) - 1;
		int nRainPosX = (params.mRainPos % 10) - 1;
		int nRainPosY = (params.mRainPos / 10) - 1;
		int nTempPosX = (params.mTempPos % 10) - 1;
		int nTempPosY = (params.mTempPos / 10) - 1;

		int nCnt = 0;
		int nMax;
		// 表示種類ごとの最大件数
		if (nDspType == 0) {
			nMax = WezData.WEEK_DAYS;
		} else {
			nMax = WezData.HOUR3_NUM;
		}
		int nSize = params.mIconSize;
		// A single background bitmap is built once and set on every cell.
		Bitmap bmpBase = grphData.getBackground4Widget(nSize);

		Log2.d2(this, "+-- Area:%d, Pos:%d, DatePos:%d, RainPos:%d, TempPos:%d", params.mAreaPos, params.mPosition, params.mDatePos, params.mRainPos, params.mTempPos);

		int [] nInfoIDs = {R.id.txtInfo1, R.id.txtInfo2, R.id.txtInfo3};
		// レイアウトを一旦非表示に
		for (int ii=0; ii<7; ii++) {
			for (int jj=0; jj<9; jj++) {
				remoteViews.setViewVisibility(tblLayoutID[ii][jj], View.GONE);
			}
		}

// Cells are filled row by row, starting at entry nPos. For example, a 2×3 grid with nPos 1 shows
// entries 1 through 6. The labelled break leaves both loops once nMax cells are drawn. mSizeY and
// mSizeX must not exceed the 8 rows and 8 cells in the table.
out:	for (int ii=0; ii<nRows; ii++) {
			remoteViews.setViewVisibility(tblLayoutID[ii][0], View.VISIBLE);
			for (int jj=0; jj<nCols; jj++) {

				if (nDspType == 0) {
					wezPar = wezData.getWezWeek()[nCnt + nPos];
				} else {
					wezPar = wezData.getWezHour3()[nCnt + nPos];
				}

				// 背景と天気アイコン設定
				RemoteViews rvBase = new RemoteViews(getPackageName(), R.layout.wez_base);
				RemoteViews rvWez = grphData.getWezLayout4Widget(this, wezPar, nSize);
				rvWez.setImageViewBitmap(R.id.imgBase, bmpBase);
				rvBase.removeAllViews(R.id.layoutBase);
				rvBase.addView(R.id.layoutBase, rvWez);

				// 情報の設定
				rvBase.removeAllViews(R.id.layoutInfo);
				// Each info line shows at most one item. If two items share a line, only the first
				// in the order date, hour, rain, temperature is set, because of the else-if chain.
				for (int kk=0; kk<nInfoLines; kk++) {
					RemoteViews rvInfo = new RemoteViews(getPackageName(), R.layout.wez_info);
					if (kk == nDatePosY) {
						// A one-element array works as an out-parameter. It starts as white, and
						// toStringDate4Widget may replace the colour along with returning the
						// text.
						int[] nColDate = new int[1];
						nColDate[0] = Color.WHITE;
						String strDate = wezPar.toStringDate4Widget(params, nColDate);
						rvInfo.setTextColor(nInfoIDs[nDatePosX], nColDate[0]);
						rvInfo.setTextViewText(nInfoIDs[nDatePosX], strDate);

					} else if (kk == nHourPosY) {
						rvInfo.setTextColor(nInfoIDs[nHourPosX], params.mColText);
						rvInfo.setTextViewText(nInfoIDs[nHourPosX], wezPar.toStringHour4Widget());

					} else if (kk == nRainPosY) {
						rvInfo.setTextColor(nInfoIDs[nRainPosX], params.mColRain);
						rvInfo.setTextViewText(nInfoIDs[nRainPosX], wezPar.toStringRainFall4widget());

					} else if (kk == nTempPosY) {
						rvInfo.setTextColor(nInfoIDs[nTempPosX], params.mColTemp);
						rvInfo.setTextViewText(nInfoIDs[nTempPosX], wezPar.toStringTemp());
					}

					rvBase.addView(R.id.layoutInfo, rvInfo);
				}

				// 追加
				remoteViews.removeAllViews(tblLayoutID[ii][jj+1]);
				remoteViews.addView(tblLayoutID[ii][jj+1], rvBase);
				remoteViews.setViewVisibility(tblLayoutID[ii][jj+1], View.VISIBLE);

				// Counts drawn cells. Reaching nMax stops the loops even if grid slots remain, and
				// those slots stay hidden.
				if (++nCnt >= nMax) {
					break out;
				}
			}
		}

		// 最大位置を設定
		params.mPosMax = (byte) (nMax - nCnt);
		setting.saveWidgetParams(this, nWidgetID, params);

		// インターフェース選択
		RemoteViews rvTapArea;
		// Tap buttons use the horizontal layout for type 0 and the vertical one otherwise.
		if (params.mTapAreaType == 0) {
			rvTapArea = new RemoteViews(getPackageName(), R.layout.widget_tap_ui_h);
		} else {
			rvTapArea = new RemoteViews(getPackageName(), R.layout.widget_tap_ui_v);
		}
		remoteViews.removeAllViews(R.id.layoutInterface);
		remoteViews.addView(R.id.layoutInterface, rvTapArea);

		// タップボタン関数
		Intent intentInfo1 = new Intent(this, ServiceWez.class);
		int param = PARAM_WIDGET_TAP1;
		intentInfo1.putExtra(KEY_NAME_PARAM, param);
		intentInfo1.putExtra(KEY_NAME_WIDGET_ID, nWidgetID);
		Uri uriInfo1 = Uri.withAppendedPath(Uri.parse( URI_SCHEME
                + "://widget/id/"),
                String.valueOf(nWidgetID * 10 + param));
		intentInfo1.setData(uriInfo1);
		PendingIntent pendingIntentInfo1 =
				PendingIntent.getService(this, nWidgetID, intentInfo1, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.txtTap1, pendingIntentInfo1);

		Intent intentInfo2 = new Intent(this, ServiceWez.class);
		param = PARAM_WIDGET_TAP2;
		intentInfo2.putExtra(KEY_NAME_PARAM, param);
		intentInfo2.putExtra(KEY_NAME_WIDGET_ID, nWidgetID);
		Uri uriInfo2 = Uri.withAppendedPath(Uri.parse(URI_SCHEME
                + "://widget/id/"),
                String.valueOf(nWidgetID * 10 + param));
		intentInfo2.setData(uriInfo2);
		PendingIntent pendingIntentInfo2 =
				PendingIntent.getService(this, nWidgetID, intentInfo2, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.txtTap2, pendingIntentInfo2);

		Intent intentInfo3 = new Intent(this, ServiceWez.class);
		param = PARAM_WIDGET_TAP3;
		intentInfo3.putExtra(KEY_NAME_PARAM, param);
		intentInfo3.putExtra(KEY_NAME_WIDGET_ID, nWidgetID);
		Uri uriInfo3 = Uri.withAppendedPath(Uri.parse(URI_SCHEME
                + "://widget/id/"),
                String.valueOf(nWidgetID * 10 + param));
		intentInfo3.setData(uriInfo3);
		PendingIntent pendingIntentInfo3 =
				PendingIntent.getService(this, nWidgetID, intentInfo3, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.txtTap3, pendingIntentInfo3);

		// 地域情報の表示
		remoteViews.setTextViewText(R.id.txtArea, " " + wezData.getPrefectureR() + " / " + wezData.getCityR());

		// Tapping the area text sends PARAM_WIDGET_TAP_TOP, which toggles between the weekly and
		// 3-hour views.
		Intent intentTop = new Intent(this, ServiceWez.class);
		param = PARAM_WIDGET_TAP_TOP;
		intentTop.putExtra(KEY_NAME_PARAM, param);
		intentTop.putExtra(KEY_NAME_WIDGET_ID, nWidgetID);
		Uri uriTop = Uri.withAppendedPath(Uri.parse( URI_SCHEME
                + "://widget/id/"),
                String.valueOf(nWidgetID * 10 + param));
		intentTop.setData(uriTop);
		PendingIntent pendingIntentTop =
				PendingIntent.getService(this, nWidgetID, intentTop, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.txtArea, pendingIntentTop);

		// ステータス表示
		// 日時
		Calendar nDateGet = Calendar.getInstance();
		Calendar nDateUpdate = Calendar.getInstance();
		nDateGet.setTimeInMillis(wezData.getDateGet());
		nDateUpdate.setTimeInMillis(wezData.getUpdateDate());
		// Calendar.MONTH is zero-based, hence the +1. The line shows the fetch time and the update
		// time held in wezData.
		String strTmp = String.format("取得: %02d/%02d-%02d:%02d  /  更新: %02d/%02d-%02d:%02d"
								, nDateGet.get(Calendar.MONTH) + 1
								, nDateGet.get(Calendar.DAY_OF_MONTH)
								, nDateGet.get(Calendar.HOUR_OF_DAY)
								, nDateGet.get(Calendar.MINUTE)

								, nDateUpdate.get(Calendar.MONTH) + 1
								, nDateUpdate.get(Calendar.DAY_OF_MONTH)
								, nDateUpdate.get(Calendar.HOUR_OF_DAY)
								, nDateUpdate.get(Calendar.MINUTE)
								);
		remoteViews.setTextViewText(R.id.txtStatus, strTmp);
		// The status line reuses the TAP3 intent, so tapping it shifts the view forward like
		// button 3.
		remoteViews.setOnClickPendingIntent(R.id.txtStatus, pendingIntentInfo3);

		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		// Nothing shows on screen until this push. Every view change above only builds up the
		// RemoteViews.
		manager.updateAppWidget(nWidgetID, remoteViews);

		Log2.d2(this, "upDateWidget() End");
		return bResult;
	}

    //////////////////////////////////////
    // ウィジェットのタップ処理
    ///////////////////////////////////
	public void onClick4Widget(int nWidgetID, byte nPos) {

    	DataSetting setting = DataSetting.getInstance(this);
    	DataSetting.DataWidget params = setting.loadWidgetParams(this, nWidgetID);

    	switch (nPos) {
		case PARAM_WIDGET_TAP1:
			shiftWezPos(nWidgetID, params, -1);
			break;
		case PARAM_WIDGET_TAP2:
			showJWezActivity(nWidgetID, params.mAreaPos);
			break;
		case PARAM_WIDGET_TAP3:
			shiftWezPos(nWidgetID, params, 1);
			break;
		case PARAM_WIDGET_TAP_TOP:
			switchDspType(nWidgetID, params);
			break;
		}
	}

	/**
	 *	アクティビティの表示
	 *
	 *	@param	nWidgetID
	 *	@param	nAreaPos
	 */
	public void showJWezActivity(int nWidgetID, int nAreaPos) {
		Intent intent = new Intent(this, JWezActivity.class);
		intent.putExtra(KEY_NAME_AREA_POS, nAreaPos);
		intent.putExtra(KEY_NAME_WIDGET_ID, nWidgetID);
		// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * 表示位置をシフトする
	 *
	 * @param nWidgetID
	 * @param params
	 * @param nDirection
	 */
	public void shiftWezPos(int nWidgetID, DataSetting.DataWidget params, int nDirection) {

		Log2.d2(this, "shiftWezPos() Pos:%d Max:%d", params.mPosition, params.mPosMax);
		// 計算
		if (nDirection == 1) {
			if (params.mPosition < params.mPosMax) {
				params.mPosition ++;
			}
		} else {
			if (params.mPosition > 0) {
				params.mPosition --;
			}
		}

		DataSetting setting = DataSetting.getInstance(this);
		if (setting != null) {
			setting.saveWidgetParams(this, nWidgetID, params);
		}

		// 更新
		upDateWidget(nWidgetID);
	}

	/**
	 * 表示タイプを切替え
	 *
	 * @param params
	 */
	public void switchDspType(int nWidgetID, DataSetting.DataWidget params) {

		// 表示種類を切替
		params.mDispType = (byte)((params.mDispType == 1) ? 0 : 1);
		params.mPosition = 0;

		DataSetting setting = DataSetting.getInstance(this);
		if (setting != null) {
			setting.saveWidgetParams(this, nWidgetID, params);
		}

		// 更新
		upDateWidget(nWidgetID);
	}
}
