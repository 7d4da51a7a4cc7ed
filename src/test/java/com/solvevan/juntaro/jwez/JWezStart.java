/*
 * Asserts nothing; its output is for reading. Data flows from the Update click through
 * Host.runServices into the activity's progress log. print then walks each page's view tree.
 */
package com.solvevan.juntaro.jwez;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import feedstub.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts jWez in its host here, Robolectric (README: mvn test -Dtest=JWezStart): the feed
 * replacement from stubs/ answers for the feed server, the launcher activity opens, Update is
 * pressed once, and the texts each page shows are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class JWezStart {
	@Test
	public void start() throws Exception {
		FeedServer feed = FeedServer.startAsProxy();
		Host.reset();
		// The launcher intent names the activity class, which must be a JWezActivity for the cast
		// to succeed.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		JWezActivity act = (JWezActivity) Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(JWezActivity.class), launch).setup().get();

		act.findViewById(R.id.btnUpdate).performClick();
		// Runs the queued service work so that mProgressMsg holds the finished log before it is
		// printed.
		Host.runServices();
		System.out.println("== Update ==\n" + act.mProgressMsg);

		for (int ii = 0; ii < act.mPageAdapter.getCount(); ii++) {
			System.out.println("== Page " + (ii + 1) + " ==");
			print(((JWezActivity.ArrayFragment) act.mPageAdapter.instantiateItem(act.mPager, ii)).getView());
		}
		feed.stop();
	}

	static void print(View view) {
		// ListView is tested before ViewGroup because a ListView is one. Rows come from the
		// adapter, so rows off screen print too, one line each.
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int ii = 0; ii < list.getAdapter().getCount(); ii++) {
				StringBuilder row = new StringBuilder("  |");
				collect(list.getAdapter().getView(ii, null, list), row);
				System.out.println(row);
			}
		} else if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int ii = 0; ii < ((ViewGroup) view).getChildCount(); ii++) {
				print(((ViewGroup) view).getChildAt(ii));
			}
		}
	}

	/**
	 * Appends each TextView under the row in child order; texts A then B give "  | A | B |".
	 */
	static void collect(View view, StringBuilder row) {
		if (view instanceof TextView) {
			row.append(' ').append(((TextView) view).getText()).append(" |");
		} else if (view instanceof ViewGroup) {
			for (int ii = 0; ii < ((ViewGroup) view).getChildCount(); ii++) {
				collect(((ViewGroup) view).getChildAt(ii), row);
			}
		}
	}
}
