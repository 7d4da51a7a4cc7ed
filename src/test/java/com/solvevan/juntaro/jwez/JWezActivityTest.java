/*
 * Drives the main screen under Robolectric. It checks that there is one pager page per filled area
 * slot, showing that slot's names and saved fetch times, that the two flip buttons on a page work,
 * and that the help menu opens the manual. Each test starts from Host.reset, so saved settings and
 * service data from an earlier test don't carry over.
 */
package com.solvevan.juntaro.jwez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class JWezActivityTest {
	Context mContext;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		mContext = RuntimeEnvironment.getApplication();
	}

	/**
	 * Gets the fragment that the pager adapter holds for position nPos and returns its view, so a
	 * page can be read without swiping to it.
	 */
	static View page(JWezActivity act, int nPos) {
		return ((JWezActivity.ArrayFragment) act.mPageAdapter.instantiateItem(act.mPager, nPos)).getView();
	}

	static String text(View view, int nId) {
		return ((TextView) view.findViewById(nId)).getText().toString();
	}

	@Test
	public void mainScreenShowsOnePagePerChosenAreaWithItsSavedTimes() {
		// Only slot 1 is written; slot 0 loads with its Tokyo default, which makes two pages.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
			.putString("Area1", "27,大阪府,Osaka;6200,大阪,Osaka").commit();
		Calendar cal = Calendar.getInstance();
		cal.set(2026, Calendar.MARCH, 4, 9, 5);
		// The prefs file WezData6200 belongs to area 6200. DateAnnounce is one hour (3600000 ms)
		// after DateGet, so the page shows 09:05 and 10:05.
		mContext.getSharedPreferences("WezData6200", 0).edit()
			.putLong("DateGet", cal.getTimeInMillis()).putLong("DateAnnounce", cal.getTimeInMillis() + 3600000).commit();

		JWezActivity act = Robolectric.buildActivity(JWezActivity.class).setup().get();

		assertEquals(2, act.mPageAdapter.getCount());
		// A positive height shows that the pager was laid out, not only created.
		assertTrue(act.mPager.getHeight() > 0);
		assertEquals("東京都/東京", text(page(act, 0), R.id.txtArea));
		View page = page(act, 1);
		assertEquals("大阪府/大阪", text(page, R.id.txtArea));
		assertEquals("Osaka/Osaka", text(page, R.id.txtAreaR));
		assertEquals("取得:2026/03/04 09:05  /  更新:2026/03/04 10:05", text(page, R.id.txtUpdateDate));
	}

	@Test
	public void flipButtonsSwitchBetweenWeekAnd3HourAndBetweenOutlooks() {
		View page = page(Robolectric.buildActivity(JWezActivity.class).setup().get(), 0);
		ViewFlipper vfWez = (ViewFlipper) page.findViewById(R.id.viewFlipperWez);
		ViewFlipper vfInfo = (ViewFlipper) page.findViewById(R.id.viewFlipperInfo);
		assertEquals(R.id.lstWezWeek, vfWez.getCurrentView().getId());

		// Each press flips to the other list, so two presses return to the week list.
		page.findViewById(R.id.btnChgWez).performClick();
		assertEquals(R.id.lstWezHour3, vfWez.getCurrentView().getId());
		page.findViewById(R.id.btnChgWez).performClick();
		assertEquals(R.id.lstWezWeek, vfWez.getCurrentView().getId());

		assertEquals(0, vfInfo.getDisplayedChild());
		page.findViewById(R.id.btnChgInfo).performClick();
		assertEquals(1, vfInfo.getDisplayedChild());
		page.findViewById(R.id.btnChgInfo).performClick();
		assertEquals(0, vfInfo.getDisplayedChild());
	}

	@Test
	public void helpMenuOpensTheManualAndVersion() {
		JWezActivity act = Robolectric.buildActivity(JWezActivity.class).setup().get();
		// The options menu holds no menu_w_setting item here.
		assertEquals(null, shadowOf(act).getOptionsMenu().findItem(R.id.menu_w_setting));
		shadowOf(act).clickMenuItem(R.id.menu_help);

		// The help screen is built from the intent that the menu click started, as Android would
		// launch it.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
				shadowOf(act).getNextStartedActivity()).setup().get();
		assertEquals("jWez Version 1.0", text(help.getWindow().getDecorView(), R.id.txtVersion));
		assertEquals("http://app-help.example/JWezMANForAndroid.htm",
				shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
		// the host's WebView takes no frame from layout, so its measured height stands for it
		assertTrue(help.findViewById(R.id.webview).getMeasuredHeight() > 0);
	}
}
