/*
 * Checks three helpers under Robolectric: ComUtil copying a raw text resource to a file in a
 * chosen charset, ComUtil formatting epoch milliseconds as a local date string, and Log2 writing
 * only when the package is flagged debuggable.
 */
package com.solvevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.solvevan.juntaro.jwez.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ComUtilTest {
	@Test
	public void copiesARawTextResourceInTheGivenEncoding() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ComUtil.setResource(context.getResources());
		File file = File.createTempFile("area", ".txt");
		file.deleteOnExit();
		ComUtil.copyRawTxtFile(R.raw.area, file.getPath(), "UTF-16");

		// Reading the file back with the same charset the copy was given checks the encoding. 13
		// and 4410 are the numbers AreaDataTest loads for Tokyo, and the \n between them shows
		// that line breaks survive the copy.
		String text = new String(Files.readAllBytes(file.toPath()), Charset.forName("UTF-16"));
		assertTrue(text, text.startsWith("13,"));
		assertTrue(text, text.contains(",Tokyo\n4410,"));
	}

	@Test
	public void formatsATimeInTheDefaultZone() {
		Calendar cal = Calendar.getInstance();
		// cal.set keeps the current milliseconds, which the seconds-level format drops.
		cal.set(2026, Calendar.JANUARY, 2, 3, 4, 5);
		assertEquals("2026/01/02 03:04:05", ComUtil.convDate(cal.getTimeInMillis()));
	}

	@Test
	public void logsOnlyInADebuggablePackage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Log2.setTag("jWez");
		// The package is not yet debuggable, so this d2 must write nothing; the single log counted
		// below proves it.
		assertFalse(Log2.setDebuggable(context));
		Log2.d2(this, "hidden %d", 1);

		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
			.applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		assertTrue(Log2.setDebuggable(context));
		Log2.d2(this, "shown %d", 2);

		assertEquals(1, ShadowLog.getLogsForTag("jWez").size());
		assertEquals("ComUtilTest::shown 2", ShadowLog.getLogsForTag("jWez").get(0).msg);
		assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("jWez").get(0).type);
	}
}
