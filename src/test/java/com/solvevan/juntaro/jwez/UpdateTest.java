/*
 * Runs Update against the feed server that FeedServer.startAsProxy starts, and checks what reaches
 * the screen. That covers the progress log per area, the week and 3-hour rows, and the outlook
 * texts and fetch times. It also covers a 404 for an unknown area, the error when no server
 * answers, and delivery to the right activity after a restart. The fetch itself runs only inside
 * Host.runServices.
 */
package com.solvevan.juntaro.jwez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvevan.juntaro.jwez.data.WezData;
import com.solvevan.juntaro.jwez.data.WezParDay;

import feedstub.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	FeedServer mFeed;
	Context mContext;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		// Reset comes first so that this fetch reuses no singleton or service data from an earlier
		// test.
		mFeed = FeedServer.startAsProxy();
		mContext = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		mFeed.stop();
	}

	/** Opens the main screen with a second area, presses Update and runs the fetch. */
	JWezActivity update(String sArea1) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("Area1", sArea1).commit();
		JWezActivity act = Robolectric.buildActivity(JWezActivity.class).setup().get();
		act.findViewById(R.id.btnUpdate).performClick();
		// The progress dialog is up before runServices, since the service work has not run yet.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Host.runServices();
		return act;
	}

	static String row(View page, int nList, int nRow) {
		ListView list = (ListView) page.findViewById(nList);
		View row = list.getAdapter().getView(nRow, null, list);
		// Builds a fresh row view from the adapter and joins the date, weather, rain and
		// temperature texts with the count of icon views, e.g. "... icons:1".
		return ((TextView) row.findViewById(R.id.txtDate)).getText() + " " + ((TextView) row.findViewById(R.id.txtWeather)).getText()
			+ " " + ((TextView) row.findViewById(R.id.txtRain)).getText() + " " + ((TextView) row.findViewById(R.id.txtTemp)).getText()
			+ " icons:" + ((android.view.ViewGroup) row.findViewById(R.id.layoutWezArea)).getChildCount();
	}

	@Test
	public void updateFetchesEachChosenAreaAndShowsItOnItsPage() {
		JWezActivity act = update("27,大阪府,Osaka;6200,大阪,Osaka");

		ProgressDialog dlg = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertFalse(dlg.isShowing());
		// Three lines per area, with areas in slot order: Tokyo in slot 0 first, then Osaka.
		String sDone = "\n  - connect result:200\n  - loading...\n  - complete !!";
		assertEquals("connect Area:Tokyo(4410)" + sDone + "\nconnect Area:Osaka(6200)" + sDone,
				shadowOf(dlg).getMessage().toString());

		Calendar cal = Calendar.getInstance();
		// Calendar months count from 0, hence the + 1.
		String sToday = String.format("%02d/%02d", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
		View page = JWezActivityTest.page(act, 1);
		assertEquals(sToday + " 晴れ 0％(0/0/0/0) --/13℃ icons:1", row(page, R.id.lstWezWeek, 0));
		assertEquals(sToday + " 15時 晴れ  --/13℃ icons:1", row(page, R.id.lstWezHour3, 0));
		assertEquals("大阪府は、晴れています。今夜も晴れるでしょう。", JWezActivityTest.text(page, R.id.txtInfoLocal));
		assertEquals("西日本は高気圧に覆われて晴れています。あすも晴れる所が多いでしょう。", JWezActivityTest.text(page, R.id.txtInfo));
		// Only the date of the fetch time is checked, since its clock time depends on when the
		// test runs.
		assertTrue(JWezActivityTest.text(page, R.id.txtUpdateDate).startsWith(
				String.format("取得:%04d/%s", cal.get(Calendar.YEAR), sToday)));
		assertTrue(JWezActivityTest.text(page, R.id.txtUpdateDate).endsWith(
				String.format("更新:%04d/%s 05:00", cal.get(Calendar.YEAR), sToday)));
	}

	@Test
	public void anAreaTheFeedDoesNotKnowGets404AndNoForecast() {
		JWezActivity act = update("99,無,None;9999,無,None");

		// A 404 ends that area's log at the result line, and its week row keeps the placeholders
		// yet still has one icon view.
		assertTrue(act.mProgressMsg.toString().endsWith("connect Area:None(9999)\n  - connect result:404"));
		assertEquals("--/-- ---- --％(--/--/--/--) --/--℃ icons:1", row(JWezActivityTest.page(act, 1), R.id.lstWezWeek, 0));
	}

	@Test
	public void withoutTheServerTheDialogShowsTheError() {
		mFeed.stop();
		// Slot 1 is written empty. The log must begin with Tokyo's error, and the dialog must
		// close.
		JWezActivity act = update("-1,-,-;-1,-,-");

		assertTrue(act.mProgressMsg.toString(), act.mProgressMsg.toString().startsWith("connect Area:Tokyo(4410)\n  - Error !! : "));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aFetchReachesOnlyTheLiveScreenAfterASettingsRestartOrATurn() {
		ActivityController<JWezActivity> ctl = Robolectric.buildActivity(JWezActivity.class).setup();
		ctl.get().findViewById(R.id.btnSetting).performClick();
		shadowOf(ctl.get()).receiveResult(shadowOf(ctl.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// The first screen restarts itself on the settings result and is then torn down, so it
		// must not be the one the later fetch reaches.
		ctl.pause().stop().destroy();

		ctl = Robolectric.buildActivity(JWezActivity.class).setup();
		ctl.get().findViewById(R.id.btnUpdate).performClick();
		// Recreated while the fetch is pending; the result must show on the new instance from
		// ctl.get().
		ctl.recreate();
		Host.runServices();
		assertTrue(row(JWezActivityTest.page(ctl.get(), 0), R.id.lstWezWeek, 0).contains(" 晴れ時々曇り 10％"));
	}

	@Test
	public void testHttpFillsTheGivenDataFromArea6200() {
		WezData data = new WezData(mContext, 0);
		TestHttp.httpTest(data);

		assertEquals("大阪府", data.getRegion());
		WezParDay day = data.getWezWeek()[1];
		assertEquals("晴れ時々曇り 4/12℃", day.toStringWeather() + " " + day.toStringTemp());
		assertEquals("大阪府は、晴れています。今夜も晴れるでしょう。", data.getInfoLocal());
	}
}
