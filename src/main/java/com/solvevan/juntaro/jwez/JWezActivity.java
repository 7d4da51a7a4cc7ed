/*
 * Shows stored weather for several areas as swipeable pages, one fragment per area, and lets the
 * user start a fresh fetch. onCreate loads every area's data from ServiceWez into the static mData
 * array, which the page adapter and the fragments then read together with the static context
 * mThis. A broadcast receiver takes loading messages and a completion message. Loading messages
 * fill a progress dialog, and the completion message closes it and refreshes every page.
 * Area-position and widget-ID extras on the launching intent pick the first page shown and the
 * options menu, and the settings screens' results either restart the activity or ask the service
 * to update a widget.
 */
package com.solvevan.juntaro.jwez;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.solvevan.Log2;
import com.solvevan.juntaro.jwez.data.InfoArea;
import com.solvevan.juntaro.jwez.data.WezData;
import com.solvevan.juntaro.jwez.data.WezParDay;
import com.solvevan.juntaro.jwez.widget.ActWidgetEntry;

import java.util.Calendar;

/**
 * jWez
 */
public class JWezActivity extends FragmentActivity {

	/**
	 * Action the receiver's filter accepts; broadcasts without it never reach onBcReceive.
	 */
	static final String ACT_JWEZ = "com.solvevan.juntaro.jwez.intent";

	/**
	 * Extra keys: AreaPos and WidgetID come in on launch intents, and PARAM and PARAM_STR come in
	 * on broadcasts and go out on service intents.
	 */
	static final String KEY_NAME_AREA_POS = "AreaPos";
	static final String KEY_NAME_WIDGET_ID = "WidgetID";
	static final String KEY_NAME_PARAM = "PARAM";
	static final String KEY_NAME_PARAM_STR = "PARAM_STR";
	/**
	 * Values of the PARAM extra: 1 marks a finished fetch, 2 a loading step whose text is in
	 * PARAM_STR.
	 */
	static final int IPARAM_COMP = 1;
	static final int IPARAM_LOADING = 2;

	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult.
	 */
	static final int RES_SETTING = 1;
	static final int RES_SETTING_WIDGET = 2;

	// ---------------------------------
	ProgressDialog mProgressDialog = null;
	/**
	 * Collects the loading messages shown in the dialog; showProgDlg empties it before each fetch.
	 */
	StringBuffer mProgressMsg = new StringBuffer(512);

	// Widget Parameter
	int mWidgetID;
	boolean mDspWeek;
	/**
	 * Page index taken from the intent, -1 when the extra is absent; only values below the page
	 * count are used.
	 */
	short mDspAreaPos;

	// ----------------------------------------------------------------
	static WezData[] mData;
	/**
	 * Context the fragments use for adapters, animations and loading area settings; set in
	 * getControlClass before any page is built.
	 */
	static Context mThis;

	PageAdapter mPageAdapter;
	ViewPager mPager;
	BroadcastReceiver mBcReceiver;

	public static class PageAdapter extends FragmentPagerAdapter {

		/**
		 * -1 means not yet counted; once counted, the value is kept for the adapter's lifetime.
		 */
		int mCount = -1;

		public PageAdapter(FragmentManager fm) {
			super(fm);

			mCount = -1;
		}

		@Override
		public int getCount() {
			// Counts the entries whose area number is not AREA_NONE, e.g. five entries with areas
			// set in three gives three pages. mData must already be loaded, and later changes to
			// it are not counted again.
			if (mCount == -1) {
				mCount = 0;
				for (int ii = 0; ii < mData.length; ii++) {
					if (mData[ii].getAreaNo() != InfoArea.AREA_NONE) {
						mCount++;
					}
				}
				return mCount;
			} else {
				return mCount;
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Only logs; the base class returns the fragment already added for this position or
			// builds one through getItem, which updateDisp relies on.
			Log2.d2(this, "instantiateItem( pos:%d)", position);

			return super.instantiateItem(container, position);
		}

		@Override
		public Fragment getItem(int position) {
			Log2.d2(this, "getItem( pos:%d)", position);
			// The page position becomes the fragment's index into mData.
			return ArrayFragment.newInstance(position);
		}

	}

	// =============================================================================
	// ---------------------------------------------------------------------------------------------------
	//
	// ---------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mData must be loaded before the adapter is set, because the pager asks getCount as soon
		// as it has an adapter.
		this.setContentView(R.layout.main);

		// ログ設定
		boolean bOutLog = Log2.setDebuggable(this);
		Log2.setTag("jWez");
		// --- Setting AdView
		AdView adView = (AdView) findViewById(R.id.adView);
		// An ad is always requested; in a debuggable build the view is then hidden.
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
		if (bOutLog) {
			// デバッグの場合は広告を消す
			adView.setVisibility(View.GONE);

		}
		Log2.d2(this, "onCreate()");

		// Loaingから取り掛かる
		mData = ServiceWez.getWezDataAll(this, true);

		// Sets mThis, which the fragments need when the pager builds them.
		getControlClass();

		// ------------ Pager Adapter ------------
		mPageAdapter = new PageAdapter(this.getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mPageAdapter);

		// 受信機
		mBcReceiver = new BroadcastReceiver() {
			// ----------------------------------------------------------------------------------------------
			@Override
			public void onReceive(Context context, Intent intent) {

				onBcReceive(intent);

			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACT_JWEZ);
		// Registered for the activity's whole life and unregistered in onDestroy.
		registerReceiver(mBcReceiver, intentFilter);

		// ---------------- widget からの 呼び出し ------------------------------------------------
		Intent intent = getIntent();

		getIntentParam(intent);
		// Jumps only to a valid page: with three pages, AreaPos 2 opens the last page, while 3 or
		// the missing-extra value -1 leaves the first page showing.
		if (mDspAreaPos != -1 && (mDspAreaPos < mPageAdapter.getCount())) {
			mPager.setCurrentItem(mDspAreaPos);
		}

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mBcReceiver);
		super.onDestroy();
	}

	// ----------------------------------------------------------------------------------------------
	// ウィジェットからの呼び出し。すでに表示しているものに対して。
	// ----------------------------------------------------------------------------------------------
	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// The new intent's extras replace both the area position and the widget ID.
		getIntentParam(intent);

		Log2.d2(this, "onNewIntent() AreaPos:%d", mDspAreaPos);
		if (mDspAreaPos != -1 && (mDspAreaPos < mPageAdapter.getCount())) {
			mPager.setCurrentItem(mDspAreaPos);

		}

	}

	// ----------------------------------------------------------------------------------------------
	void getIntentParam(Intent intent) {
		// Missing extras give -1; the area position is narrowed to short.
		mDspAreaPos = (short) intent.getIntExtra(KEY_NAME_AREA_POS, -1);
		mWidgetID = intent.getIntExtra(KEY_NAME_WIDGET_ID, -1);

	}

	void getControlClass() {

		mThis = this;
		mPager = (ViewPager) findViewById(R.id.pager);

	}

	// ----------------------------------------------------------------------------------------------
	void updateDisp() {
		// Refreshes each page in turn; a fragment whose view is not built yet just skips its view
		// updates in notifyAdapter.
		int nNum = mPageAdapter.getCount();
		for (int ii = 0; ii < nNum; ii++) {
			ArrayFragment afItem = (ArrayFragment) mPageAdapter.instantiateItem(mPager, ii);
			if (afItem != null) {
				afItem.notifyAdapter();
			}
		}

	}

	// ----------------------------------------------------------------------------------------------
	// 更新ボタンをｸﾘｯｸした際の処理
	// ----------------------------------------------------------------------------------------------
	public void onBtnUpdate(View view) {

		Intent intent = new Intent(this, ServiceWez.class);

		// startService returns null when no such service can be found, and then no dialog is
		// shown.
		if (startService(intent) != null) {
			showProgDlg();

		}

	}

	// ----------------------------------------------------------------------------------------------
	// 設定ボタンをｸﾘｯｸした際の処理
	// ----------------------------------------------------------------------------------------------
	public void onBtnSetting(View view) {

		dispSetting();
	}

	// ---------------------------------------------------------------------------------------------------
	// 受信パケットを評価
	// ----------------------------------------------------------------------------------------------
	public void onBcReceive(Intent intent) {

		// パラメータの指定を受ける
		int nParam = intent.getIntExtra(KEY_NAME_PARAM, -1);

		// Any other value, including -1 when the extra is absent, is ignored.
		switch (nParam) {
		case IPARAM_LOADING:
			String sMsg = intent.getStringExtra(KEY_NAME_PARAM_STR);
			Log2.d2(this, sMsg);
			// Adds the message as a new line and advances the bar.
			setProgressPos(sMsg, 1);
			break;
		case IPARAM_COMP:
			// ProgDLG を消す
			dismissProgressDlg();

			// Repaints texts and lists on every page from mData.
			updateDisp();
			break;
		}

	}

	// ---------------------------------------------------------------------------------------------------
	//
	// ---------------------------------------------------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 既存のメニューを追加
		MenuInflater mi = this.getMenuInflater();
		// An activity opened with a widget ID gets the widget menu resource; otherwise the plain
		// main menu.
		if (mWidgetID == -1) {

			mi.inflate(R.menu.main_menu, menu);
		} else {

			mi.inflate(R.menu.main_menu_widget, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	// ---
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menu_setting:
			dispSetting();
			break;
		case R.id.menu_help:
			// ヘルプ出力
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_w_setting:
			// 追加

			Intent sIntent = new Intent(this, ActWidgetEntry.class);
			// Passes the widget ID the activity was opened with, so the entry screen edits that
			// widget.
			sIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetID);
			this.startActivityForResult(sIntent, RES_SETTING_WIDGET);
			break;

		}

		return super.onMenuItemSelected(featureId, item);
	}

	// ----------------------------------------------------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// After settings, whatever the result code, the activity finishes and a new one starts, so
		// onCreate reloads mData and the adapter counts pages again.
		case RES_SETTING:
			// ActSetting から戻ってきた時の処理
			finish();
			mPageAdapter = null;
			Intent intent = new Intent(this, JWezActivity.class);
			startActivity(intent);
			break;
		case RES_SETTING_WIDGET:
			// ActWidgetEntry 設定終了

			Intent serviceIntent = new Intent(this, ServiceWez.class);
			serviceIntent.putExtra(KEY_NAME_PARAM, ServiceWez.PARAM_WIDGET_UPDATE);
			serviceIntent.putExtra(KEY_NAME_WIDGET_ID, mWidgetID);
			startService(serviceIntent);

			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	// ----------------------------------------------------------------------------------------------
	void dispSetting() {
		Intent actSetting = new Intent(this, ActSetting.class);
		startActivityForResult(actSetting, RES_SETTING);

	}

	// ----------------------------------------------------------------------------------------------
	// ProgDlgを表示
	// ----------------------------------------------------------------------------------------------
	void showProgDlg() {

		// One dialog is built on first use and reused for later fetches.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}

		mProgressDialog.setTitle("Now Loading...");

		// Empties the message log, so each fetch starts with a blank text.
		mProgressMsg.setLength(0);
		mProgressDialog.incrementProgressBy(0);
		mProgressDialog.setMessage(mProgressMsg);

		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			// ---------------------------------------------------------------------------------------------------
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		};
		// ﾌﾟﾛｸﾞﾚｽﾒｯｾｰｼﾞｷｬﾝｾﾙ時のﾘｽﾅｰ追加
		mProgressDialog.setOnCancelListener(cancelListener);
		// Max 100 with 10 added per loading message, as set in setProgressPos.
		mProgressDialog.setMax(100);
		mProgressDialog.incrementProgressBy(0);
		mProgressDialog.setIndeterminate(false);

		mProgressDialog.show();

	}

	// ---------------------------------------------------------------------------------------------------
	// ProgDlg進捗の設定
	// ---------------------------------------------------------------------------------------------
	void setProgressPos(String sMsg, int nPos) {
		// Each loading message advances the bar by 10 against a max of 100, so ten messages fill
		// it. A screen made anew during a fetch (e.g. turned) has no dialog.
		if (mProgressDialog == null) {
			return;
		}
		mProgressDialog.incrementProgressBy(10);
		// A newline goes only between messages, never before the first.
		if (mProgressMsg.length() > 0) {
			mProgressMsg.append('\n');
		}
		mProgressMsg.append(sMsg);

		mProgressDialog.setMessage(mProgressMsg);

	}

	// ----------------------------------------------------------------------------------------------
	// ProgDlgを消す
	// ----------------------------------------------------------------------------------------------
	void dismissProgressDlg() {
		// The dialog object is kept after dismiss so showProgDlg can reuse it.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	// =============================================================================
	// ArrayFragment
	// =============================================================================
	public static class ArrayFragment extends Fragment {

		/**
		 * Equals the page position and indexes mData; it defaults to 1 when no arguments exist.
		 */
		int mNum; // データ(都市)の番号

		/**
		 * Slide animations loaded in onCreateView and shared by both flippers.
		 */
		Animation anmInR2L, anmOutL2R;
		Animation anmInL2R, anmOutR2L;

		ArrayAdapterWeather mAdptWeek;
		ArrayAdapterWeather mAdptHour3;

		// ---
		TextView mtxtInfoLocal;
		TextView mtxtInfo;
		TextView mtxtUpdateInfo; // 情報更新日時

		static ArrayFragment newInstance(int num) {
			ArrayFragment f = new ArrayFragment();
			Bundle args = new Bundle();
			// Kept in the arguments bundle, so a fragment the FragmentManager rebuilds after a
			// restore keeps its index.
			args.putInt("num", num);
			f.setArguments(args);

			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mNum = getArguments() != null ? getArguments().getInt("num") : 1;

		}

		// ---------------------------------------------------------------------------------------------------
		// GUI セットアップ
		// ----------------------------------------------------------------------------------------------
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View view = inflater.inflate(R.layout.fragment_pager_wez, container, false);
			ListView lvWeek = (ListView) view.findViewById(R.id.lstWezWeek);
			ListView lvHour = (ListView) view.findViewById(R.id.lstWezHour3);

			// Reads the activity's static fields, so the activity must have loaded mData and set
			// mThis before any page view is built.
			WezData nData = mData[mNum];
			nData.loadPrefData(mThis); // 地域データの取り出し

			TextView txtArea = (TextView) view.findViewById(R.id.txtArea);
			// Shown as "prefecture/city"; the next line shows the R variants in the same form.
			txtArea.setText(nData.getPrefecture() + "/" + nData.getCity());

			TextView txtAreaR = (TextView) view.findViewById(R.id.txtAreaR);
			txtAreaR.setText(nData.getPrefectureR() + "/" + nData.getCityR());

			WezParDay[] lstWeek = nData.getWezWeek();
			WezParDay[] lstHour3 = nData.getWezHour3();
			// Both lists use the same row layout; notifyAdapter later tells them to redraw.
			mAdptWeek = new ArrayAdapterWeather(mThis, R.layout.item_wez, lstWeek);
			mAdptHour3 = new ArrayAdapterWeather(mThis, R.layout.item_wez, lstHour3);

			lvWeek.setAdapter(mAdptWeek);
			lvHour.setAdapter(mAdptHour3);

			mtxtInfoLocal = (TextView) view.findViewById(R.id.txtInfoLocal);
			mtxtInfo = (TextView) view.findViewById(R.id.txtInfo);
			mtxtUpdateInfo = (TextView) view.findViewById(R.id.txtUpdateDate);

			// ----------< ViewFlipper > ----------
			// Animation をロード
			anmInR2L = AnimationUtils.loadAnimation(mThis, R.anim.right_in);
			anmInL2R = AnimationUtils.loadAnimation(mThis, R.anim.left_in);
			anmOutR2L = AnimationUtils.loadAnimation(mThis, R.anim.left_out);
			anmOutL2R = AnimationUtils.loadAnimation(mThis, R.anim.right_out);

			Button btnWez = (Button) view.findViewById(R.id.btnChgWez);
			final ViewFlipper vfWez = (ViewFlipper) view.findViewById(R.id.viewFlipperWez);
			btnWez.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 表示モードを切り替える。
					if (vfWez.getCurrentView() == vfWez.getChildAt(0)) {
						vfWez.setInAnimation(anmInR2L);
						vfWez.setOutAnimation(anmOutR2L);
						vfWez.showNext();
					} else {
						vfWez.setInAnimation(anmInL2R);
						vfWez.setOutAnimation(anmOutL2R);
						vfWez.showPrevious();
					}

				}
			});

			Button btnInfo = (Button) view.findViewById(R.id.btnChgInfo);

			final ViewFlipper vfInfo = (ViewFlipper) view.findViewById(R.id.viewFlipperInfo);
			btnInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 表示モードを切り替える
					if (vfInfo.getCurrentView() == vfInfo.getChildAt(0)) {
						vfInfo.setInAnimation(anmInR2L);
						vfInfo.setOutAnimation(anmOutR2L);
						vfInfo.showNext();

					} else {
						vfInfo.setInAnimation(anmInL2R);
						vfInfo.setOutAnimation(anmOutL2R);
						vfInfo.showPrevious();

					}
				}
			});

			// ----------< / ViewFlipper > ----------

			this.notifyAdapter();
			return view;

		}

		// ---------------------------------------------------------------------------------------------------
		//
		// ----------------------------------------------------------------------------------------------
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {

			super.onActivityCreated(savedInstanceState);

		}

		// ----------------------------------------------------------------------------------------------
		// 画面情報を更新する
		// ----------------------------------------------------------------------------------------------
		public void notifyAdapter() {

			String strTmp;

			// A null slot leaves the page unchanged.
			if (mData[mNum] == null) {
				return;
			}

			WezData data = mData[mNum];

			// -------- TextView ---------------------
			// 情報更新日
			if (mtxtUpdateInfo != null) {
				Calendar nDateGet = Calendar.getInstance();
				Calendar nDateUpdate = Calendar.getInstance();

				nDateGet.setTimeInMillis(data.getDateGet());
				nDateUpdate.setTimeInMillis(data.getUpdateDate());

				// Calendar months start at 0, so 1 is added; January prints as 01. Both the fetch
				// time and the data's update time use year/month/day hour:minute.
				strTmp = String.format("取得:%04d/%02d/%02d %02d:%02d  /  更新:%04d/%02d/%02d %02d:%02d", nDateGet.get(Calendar.YEAR),
						nDateGet.get(Calendar.MONTH) + 1, nDateGet.get(Calendar.DAY_OF_MONTH),
						nDateGet.get(Calendar.HOUR_OF_DAY), nDateGet.get(Calendar.MINUTE),

						nDateUpdate.get(Calendar.YEAR), nDateUpdate.get(Calendar.MONTH) + 1,
						nDateUpdate.get(Calendar.DAY_OF_MONTH), nDateUpdate.get(Calendar.HOUR_OF_DAY),
						nDateUpdate.get(Calendar.MINUTE));

				mtxtUpdateInfo.setText(strTmp);
			}

			if (mtxtInfoLocal != null) {

				mtxtInfoLocal.setText(data.getInfoLocal());
			}

			if (mtxtInfo != null) {
				mtxtInfo.setText(data.getInfo());
			}

			// --------- ListView ------------------
			if (mAdptWeek != null) {
				// Redraws the week and 3-hour lists from the arrays they were built with.
				mAdptWeek.notifyDataSetChanged();
			}
			if (mAdptHour3 != null) {
				mAdptHour3.notifyDataSetChanged();
			}

		}
	}
}
