/*
 * Robolectric tests for the forecast home-screen widgets in their 4x1 row and 1x4 column forms,
 * covering placement, drawing, settings, taps, provider broadcasts and default preferences. setUp
 * gives every test a reset Host, a FeedServer that the JVM's HTTP proxy settings point at, a
 * two-area Area1 preference and one ServiceWez start. Helpers place widgets through
 * ShadowAppWidgetManager and their configure activities, then read the drawn views back as
 * strings. Each service start or click is followed by Host.runServices before any view or
 * preference is read.
 */
package com.solvevan.juntaro.jwez.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvevan.juntaro.jwez.ActSetting4Widget;
import com.solvevan.juntaro.jwez.Host;
import com.solvevan.juntaro.jwez.JWezActivity;
import com.solvevan.juntaro.jwez.R;
import com.solvevan.juntaro.jwez.ServiceWez;
import com.solvevan.juntaro.jwez.data.DataSetting;

import feedstub.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	/**
	 * Local feed server, created in setUp and stopped in tearDown so every test gets a fresh one.
	 */
	FeedServer mFeed;
	Context mContext;
	/**
	 * Shadow of the app's AppWidgetManager: it creates widget ids and holds the views drawn for
	 * them.
	 */
	ShadowAppWidgetManager mManager;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		// startAsProxy sets http.proxyHost and http.proxyPort, so the app's feed requests reach
		// the server reading stubs/feed/data.
		mFeed = FeedServer.startAsProxy();
		mContext = RuntimeEnvironment.getApplication();
		mManager = shadowOf(AppWidgetManager.getInstance(mContext));
		// Two ';'-separated areas, which is why the configure screen's area spinner has 2 entries.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("Area1", "27,大阪府,Osaka;6200,大阪,Osaka").commit();
		mContext.startService(new Intent(mContext, ServiceWez.class));
		Host.runServices();
	}

	@After
	public void tearDown() {
		// Stops the server at once (delay 0) so the next test's server can start on a new port.
		mFeed.stop();
	}

	/** Places a widget as the home screen does: the provider's first update, then its configure screen. */
	ActWidgetEntry place(Class<? extends JWezWidget> provider, Class<? extends ActWidgetEntry> entry, int[] nId) {
		// The id goes out through nId[0] because the method's return value is the configure
		// activity.
		nId[0] = mManager.createWidget(provider, R.layout.widget);
		Host.runServices();
		// The configure activity gets the widget id under EXTRA_APPWIDGET_ID, as a launcher would
		// pass it.
		return Robolectric.buildActivity(entry, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, nId[0])).setup().get();
	}

	int placeAndOk(Class<? extends JWezWidget> provider, Class<? extends ActWidgetEntry> entry) {
		int[] nId = new int[1];
		place(provider, entry, nId).findViewById(R.id.btnOK).performClick();
		Host.runServices();
		return nId[0];
	}

	View widget(int nId) {
		return mManager.getViewFor(nId);
	}

	/** The texts of a drawn cell, or null when the cell is hidden. */
	String cell(int nId, int nRow, int nCol) {
		// Cell views are found by name, row then column, so row 0 column 1 is "layoutWez01". Tests
		// count rows from 0 and columns from 1.
		View cell = widget(nId).findViewById(mContext.getResources().getIdentifier("layoutWez" + nRow + nCol, "id", mContext.getPackageName()));
		// A cell counts as hidden when it or its row (child nRow of layoutMain) is not visible.
		if (cell.getVisibility() != View.VISIBLE || ((ViewGroup) widget(nId).findViewById(R.id.layoutMain)).getChildAt(nRow).getVisibility() != View.VISIBLE) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		ViewGroup lines = (ViewGroup) cell.findViewById(R.id.layoutInfo);
		for (int ii = 0; ii < lines.getChildCount(); ii++) {
			// Every info line holds three TextViews, and only non-empty ones are recorded.
			for (int jj = 0; jj < 3; jj++) {
				CharSequence text = ((TextView) ((ViewGroup) lines.getChildAt(ii)).getChildAt(jj)).getText();
				sb.append(text.length() == 0 ? "" : (sb.length() == 0 ? "" : " ") + (ii + 1) + "." + (jj + 1) + ":" + text);
			}
		}
		return sb.toString();
	}

	/**
	 * Today plus nDays as MM/dd. Calendar months start at 0, hence the +1, and add() rolls over
	 * month ends.
	 */
	static String day(int nDays) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, nDays);
		return String.format("%02d/%02d", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
	}

	void redraw(int nId) {
		// Starts the service with PARAM 2 and the widget id, then runs it so the new drawing can
		// be read.
		mContext.startService(new Intent(mContext, ServiceWez.class).putExtra("PARAM", 2).putExtra("WidgetID", nId));
		Host.runServices();
	}

	void tap(int nId, int nViewId) {
		widget(nId).findViewById(nViewId).performClick();
		Host.runServices();
	}

	SharedPreferences prefs(int nId) {
		// Every widget id has its own preferences, so tests of one widget don't see another's
		// settings.
		return DataSetting.getWidgetPreferences(mContext, nId);
	}

	@Test
	public void placingA4x1WidgetConfiguresItAndDrawsFiveDaysInARow() {
		int[] nId = new int[1];
		ActWidgetEntry entry = place(JWezWidget4x1.class, ActWidgetEntry4x1.class, nId);
		assertEquals(View.VISIBLE, entry.findViewById(R.id.layoutButtons).getVisibility());
		assertEquals(2, ((Spinner) entry.findViewById(R.id.spnAreaPos)).getCount());
		// Defaults after placing a 4x1 widget: SizeX 5, SizeY 1, TapAreaType 0 and InfoLines 6,
		// joined with spaces.
		assertEquals("5 1 0 6", prefs(nId[0]).getString("W_SizeX", "") + " " + prefs(nId[0]).getString("W_SizeY", "")
			+ " " + prefs(nId[0]).getString("W_TapAreaType", "") + " " + prefs(nId[0]).getString("W_InfoLines", ""));

		entry.findViewById(R.id.btnOK).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
		Host.runServices();

		// Columns 1 to 5 hold today to today+4. Column 6 is null because SizeX is 5, and row 1 is
		// null because SizeY is 1.
		assertEquals("1.1:" + day(0) + " 5.3:10％ 6.3:--/12℃", cell(nId[0], 0, 1));
		assertEquals("1.1:" + day(1) + " 5.3:0％ 6.3:3/11℃", cell(nId[0], 0, 2));
		assertEquals("1.1:" + day(4) + " 5.3:30％ 6.3:5/12℃", cell(nId[0], 0, 5));
		assertEquals(null, cell(nId[0], 0, 6));
		assertEquals(null, cell(nId[0], 1, 1));
		assertEquals(" Tokyo / Tokyo", ((TextView) widget(nId[0]).findViewById(R.id.txtArea)).getText());
		assertTrue(((TextView) widget(nId[0]).findViewById(R.id.txtStatus)).getText().toString().startsWith("取得: " + day(0)));
	}

	@Test
	public void a1x4WidgetDrawsAColumnAndCancelRemovesItsSettings() {
		int nId = placeAndOk(JWezWidget1x4.class, ActWidgetEntry1x4.class);
		assertEquals("1.1:" + day(0) + " 5.3:10％ 6.3:--/12℃", cell(nId, 0, 1));
		assertEquals("1.1:" + day(4) + " 5.3:30％ 6.3:5/12℃", cell(nId, 4, 1));
		assertEquals(null, cell(nId, 0, 2));
		assertEquals(null, cell(nId, 5, 1));

		int[] nOther = new int[1];
		ActWidgetEntry entry = place(JWezWidget1x4.class, ActWidgetEntry1x4.class, nOther);
		entry.findViewById(R.id.btnCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(entry).getResultCode());
		assertTrue(prefs(nOther[0]).getAll().isEmpty());
	}

	@Test
	public void widgetSettingsEditThatWidgetsOwnPreferencesAndShowAtTheNextDraw() {
		int[] nId = new int[1];
		ActWidgetEntry entry = place(JWezWidget4x1.class, ActWidgetEntry4x1.class, nId);
		entry.findViewById(R.id.btnOK).performClick();
		Host.runServices();
		((ViewGroup) entry.findViewById(R.id.layoutButtons).getParent()).getChildAt(2).performClick();
		Intent intent = shadowOf(entry).getNextStartedActivity();
		ActSetting4Widget setting = Robolectric.buildActivity(ActSetting4Widget.class, intent).setup().get();

		ListPreference sizeX = (ListPreference) setting.findPreference("W_SizeX");
		assertEquals("5", sizeX.getSummary());
		// With SizeX 3, column 4 is hidden at the next draw, and DatePos 23 moves the date from
		// "1.1:" to "2.3:".
		sizeX.setValue("3");
		((ListPreference) setting.findPreference("W_DatePos")).setValue("23");
		assertEquals("3", sizeX.getSummary());
		assertEquals("23", setting.findPreference("W_DatePos").getSummary());

		redraw(nId[0]);
		assertEquals("2.3:" + day(0) + " 5.3:10％ 6.3:--/12℃", cell(nId[0], 0, 1));
		assertEquals(null, cell(nId[0], 0, 4));
	}

	@Test
	public void tapsShiftTheDaysWithinBoundsAndTheAreaTapSwitchesTo3Hours() {
		int nId = placeAndOk(JWezWidget4x1.class, ActWidgetEntry4x1.class);
		// At position 0, tapping txtTap1 leaves column 1 on today, and txtTap3 then moves it to
		// tomorrow.
		tap(nId, R.id.txtTap1);
		assertTrue(cell(nId, 0, 1).startsWith("1.1:" + day(0)));
		tap(nId, R.id.txtTap3);
		assertTrue(cell(nId, 0, 1).startsWith("1.1:" + day(1)));
		// Three status taps leave W_Pos at its W_PosMax of 3. Column 5 then shows day 3+4 = 7.
		for (int ii = 0; ii < 3; ii++) {
			tap(nId, R.id.txtStatus);
		}
		assertEquals("3 3", prefs(nId).getInt("W_Pos", -1) + " " + prefs(nId).getInt("W_PosMax", -1));
		assertTrue(cell(nId, 0, 5).startsWith("1.1:" + day(7)));

		// The area tap switches to 3-hour slots and resets the bounds to W_Pos 0 and W_PosMax 5.
		// Column 1 then shows an hour ("2.1:15時") and no rain chance.
		tap(nId, R.id.txtArea);
		assertEquals("1.1:" + day(0) + " 2.1:15時 6.3:--/12℃", cell(nId, 0, 1));
		assertEquals("0 5", prefs(nId).getInt("W_Pos", -1) + " " + prefs(nId).getInt("W_PosMax", -1));
		tap(nId, R.id.txtArea);
		assertTrue(cell(nId, 0, 1).startsWith("1.1:" + day(0) + " 5.3:10％"));
	}

	@Test
	public void aFetchTheProviderUpdateAndRemovalReachEveryWidget() {
		int nRow = placeAndOk(JWezWidget4x1.class, ActWidgetEntry4x1.class);
		int nColumn = placeAndOk(JWezWidget1x4.class, ActWidgetEntry1x4.class);
		// Both widgets shrink to 2 cells, so one plain service start must redraw both: column 3
		// and row 2 become null.
		prefs(nRow).edit().putString("W_SizeX", "2").commit();
		prefs(nColumn).edit().putString("W_SizeY", "2").commit();

		mContext.startService(new Intent(mContext, ServiceWez.class));
		Host.runServices();
		assertEquals(null, cell(nRow, 0, 3));
		assertEquals(null, cell(nColumn, 2, 1));

		prefs(nRow).edit().putString("W_SizeX", "4").commit();
		// The provider is called directly with an UPDATE broadcast for just this id. SizeX 4 then
		// makes column 4 show day 3.
		new JWezWidget4x1().onReceive(mContext, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
			.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {nRow}));
		Host.runServices();
		assertTrue(cell(nRow, 0, 4).startsWith("1.1:" + day(3)));

		// The DELETED broadcast must clear that widget's whole preference set.
		new JWezWidget1x4().onReceive(mContext, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
			.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, nColumn));
		assertTrue(prefs(nColumn).getAll().isEmpty());
	}

	@Test
	public void tap2OpensTheAppWhoseWidgetSettingsChangeTheWidgetsArea() {
		int nId = placeAndOk(JWezWidget4x1.class, ActWidgetEntry4x1.class);
		// Area position 1 should open the app's pager on page 1.
		prefs(nId).edit().putInt("W_AreaPos", 1).commit();
		tap(nId, R.id.txtTap2);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		JWezActivity main = Robolectric.buildActivity(JWezActivity.class, open).setup().get();
		assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

		assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_w_setting).isVisible());
		shadowOf(main).clickMenuItem(R.id.menu_w_setting);
		Intent setting = shadowOf(main).getNextStartedActivityForResult().intent;
		ActWidgetEntry entry = Robolectric.buildActivity(ActWidgetEntry.class, setting).setup().get();
		assertEquals(View.GONE, entry.findViewById(R.id.layoutButtons).getVisibility());
		Spinner spinner = (Spinner) entry.findViewById(R.id.spnAreaPos);
		assertEquals(1, spinner.getSelectedItemPosition());
		spinner.setSelection(0);
		// Idling the main looper lets the spinner's selection callback run before the result is
		// sent back.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		// A cancelled result still leads to a redraw, and the area text is then checked.
		shadowOf(main).receiveResult(setting, Activity.RESULT_CANCELED, null);
		Host.runServices();
		assertEquals(" Tokyo / Tokyo", ((TextView) widget(nId).findViewById(R.id.txtArea)).getText());
	}

	@Test
	public void aGridDrawsNoMoreCellsThanTheWeekOr3HourSlots() {
		int nId = placeAndOk(JWezWidget4x1.class, ActWidgetEntry4x1.class);
		// A 4x3 grid has 12 cells but the week has 8 days (0 to 7). Row 1 column 4 is index
		// 1*4+4-1 = 7, and row 2 stays empty.
		prefs(nId).edit().putString("W_SizeX", "4").putString("W_SizeY", "3").commit();
		redraw(nId);
		assertTrue(cell(nId, 1, 4).startsWith("1.1:" + day(7)));
		assertEquals(null, cell(nId, 2, 1));
		tap(nId, R.id.txtTap3);
		// All days already fit, so txtTap3 cannot move the grid: W_Pos and W_PosMax both stay 0.
		assertEquals("0 0", prefs(nId).getInt("W_Pos", -1) + " " + prefs(nId).getInt("W_PosMax", -1));

		tap(nId, R.id.txtArea);
		// In 3-hour mode, row 2 column 2 is index 2*4+2-1 = 9, which falls on tomorrow at 18時, and
		// column 3 is past the last slot.
		assertTrue(cell(nId, 2, 2).startsWith("1.1:" + day(1) + " 2.1:18時"));
		assertEquals(null, cell(nId, 2, 3));
	}

	@Test
	public void initWritesOnlyTheKeysNotSetYet() {
		// The SizeX set beforehand survives Init4Widget4x1, which fills only the keys not yet set:
		// SizeY 1, IconSize 48, Pos 0.
		prefs(99).edit().putString("W_SizeX", "2").commit();
		DataSetting.Init4Widget4x1(mContext, 99);
		assertEquals("2 1 48 0", prefs(99).getString("W_SizeX", "") + " " + prefs(99).getString("W_SizeY", "")
			+ " " + prefs(99).getString("W_IconSize", "") + " " + prefs(99).getInt("W_Pos", -1));
	}
}
