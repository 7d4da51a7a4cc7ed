/*
 * Drives the area editor ActSetArea under Robolectric with real touch events. Tapping a slot opens
 * its area dialog, dragging rows reorders them through SortableListView, and Set or Cancel ends
 * the edit. One test also follows the path from the main screen through the settings screen into
 * the editor and back.
 */
package com.solvevan.juntaro.jwez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SetAreaTest {
	ActSetArea mAct;
	SortableListView mList;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		mAct = Robolectric.buildActivity(ActSetArea.class).setup().get();
		mList = (SortableListView) mAct.findViewById(R.id.lstArea);
	}

	/**
	 * Touches ten pixels in from the left edge, at the vertical middle of child nRow; the child
	 * index equals the list position while the list is unscrolled. Going through
	 * dispatchTouchEvent lets SortableListView.onTouchEvent see the event.
	 */
	void touch(int nAction, int nRow) {
		View row = mList.getChildAt(nRow);
		long nTime = SystemClock.uptimeMillis();
		mList.dispatchTouchEvent(MotionEvent.obtain(nTime, nTime, nAction, row.getLeft() + 10, (row.getTop() + row.getBottom()) / 2f, 0));
	}

	void drag(int nFrom, int nTo) {
		// One MOVE onto the target row is enough. SortableListView moves the item there in a
		// single moveItem call, and the UP after a drag is consumed, so no click follows.
		touch(MotionEvent.ACTION_DOWN, nFrom);
		touch(MotionEvent.ACTION_MOVE, nTo);
		touch(MotionEvent.ACTION_UP, nTo);
		// Runs the work posted to the main looper so the rows show the new order before they are
		// read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Taps a slot; the area dialog comes up for it. */
	AlertDialog tap(int nRow) {
		touch(MotionEvent.ACTION_DOWN, nRow);
		touch(MotionEvent.ACTION_UP, nRow);
		// With no MOVE, the list sees a plain tap and posts its item click; idling runs that click
		// so the dialog is up.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static RadioGroup subAreas(AlertDialog dlg) {
		// The sub-area radio buttons sit in a RadioGroup, the single child a ScrollView may hold.
		return (RadioGroup) ((ScrollView) dlg.findViewById(R.id.svArea)).getChildAt(0);
	}

	String row(int nRow) {
		return ((TextView) mList.getChildAt(nRow).findViewById(R.id.txtArea1)).getText().toString();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void settingsOpenTheAreaEditorAndTheMainScreenRestartsOnReturn() {
		JWezActivity main = Robolectric.buildActivity(JWezActivity.class).setup().get();
		main.findViewById(R.id.btnSetting).performClick();
		Intent setting = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).clickMenuItem(R.id.menu_setting);
		assertEquals(setting.getComponent(), shadowOf(main).getNextStartedActivity().getComponent());

		ActSetting act = Robolectric.buildActivity(ActSetting.class, setting).setup().get();
		Preference pref = act.findPreference(act.getString(R.string.PREF_KEY_SETAREA));
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
		assertEquals(ActSetArea.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		shadowOf(main).receiveResult(setting, Activity.RESULT_OK, null);
		assertTrue(main.isFinishing());
		assertEquals(JWezActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pickASecondAreaSwapByDraggingAndSetShowsThemInThatOrder() {
		assertEquals("------------/------------", row(1));
		AlertDialog dlg = tap(1);
		((Spinner) dlg.findViewById(R.id.spnPrefecture)).setSelection(1);
		// Spinner position 1 is the second prefecture, 大阪府. The idle lets the spinner's listener
		// fire at the next layout and refill the radio group, whose first button comes checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		RadioGroup group = subAreas(dlg);
		assertEquals("大阪", ((RadioButton) group.getChildAt(0)).getText());
		assertEquals(group.getChildAt(0).getId(), group.getCheckedRadioButtonId());
		((RadioButton) group.getChildAt(1)).setChecked(true);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("大阪府/堺", row(1));

		// With two rows, moveItem(1, 0) is a swap: row 0 takes row 1's item, and row 1 gets the
		// saved one.
		drag(1, 0);
		assertEquals("大阪府/堺", row(0));
		assertEquals("東京都/東京", row(1));
		mAct.findViewById(R.id.btnSset).performClick();

		assertTrue(mAct.isFinishing());
		// Set saves slots in list order, so the dragged slot is now Area0.
		assertEquals("27,大阪府,Osaka;6210,堺,Sakai", prefs().getString("Area0", null));
		JWezActivity main = Robolectric.buildActivity(JWezActivity.class).setup().get();
		assertEquals(2, main.mPageAdapter.getCount());
		assertEquals("大阪府/堺", JWezActivityTest.text(JWezActivityTest.page(main, 0), R.id.txtArea));
		assertEquals("東京都/東京", JWezActivityTest.text(JWezActivityTest.page(main, 1), R.id.txtArea));
	}

	@Test
	public void aReopenedSlotChecksItsOwnSubAreaOrNoneAndDraggingDownMovesTheRowsUp() {
		prefs().edit().putString("Area1", "27,大阪府,Osaka;6210,堺,Sakai").putString("Area2", "27,大阪府,Osaka;6200,大阪,Osaka").commit();
		// Rebuilt after the prefs change so that the list is filled from them.
		mAct = Robolectric.buildActivity(ActSetArea.class).setup().get();
		mList = (SortableListView) mAct.findViewById(R.id.lstArea);

		AlertDialog dlg = tap(1);
		// Reopening a slot puts the spinner on its saved prefecture and checks its saved sub-area.
		assertEquals(1, ((Spinner) dlg.findViewById(R.id.spnPrefecture)).getSelectedItemPosition());
		assertEquals("堺", ((RadioButton) dlg.findViewById(subAreas(dlg).getCheckedRadioButtonId())).getText());
		dlg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// a saved sub-area the table no longer holds: none is checked, and Set leaves the slot
		prefs().edit().putString("Area3", "27,大阪府,Osaka;6299,旧,Old").commit();
		mAct = Robolectric.buildActivity(ActSetArea.class).setup().get();
		mList = (SortableListView) mAct.findViewById(R.id.lstArea);
		dlg = tap(3);
		assertEquals(-1, subAreas(dlg).getCheckedRadioButtonId());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("大阪府/旧", row(3));

		// moveItem(0, 2) steps by 1: slot 0 takes 堺, slot 1 takes 大阪, then the held 東京 lands in
		// slot 2.
		drag(0, 2);
		assertEquals("大阪府/堺", row(0));
		assertEquals("大阪府/大阪", row(1));
		assertEquals("東京都/東京", row(2));
	}

	@Test
	public void clearThenCancelLeavesTheAreasAsTheyWere() {
		AlertDialog dlg = tap(0);
		dlg.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("------------/------------", row(0));

		// Cancel ends without saving: the setting still holds Tokyo, and Area0 was never written.
		mAct.findViewById(R.id.btnCancel).performClick();
		assertTrue(mAct.isFinishing());
		assertEquals("東京都", com.solvevan.juntaro.jwez.data.DataSetting.getInstance(mAct).getAreasFull()[0].mInfoAreas1.mAreaName);
		assertEquals(null, prefs().getString("Area0", null));
	}
}
