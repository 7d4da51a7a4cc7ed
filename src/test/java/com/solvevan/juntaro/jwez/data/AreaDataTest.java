/*
 * Each test uses a fresh DataSetting singleton, via Host.reset. The default prefs hold slot
 * strings of the form prefecture-no,name,roman;area-no,name,roman.
 */
package com.solvevan.juntaro.jwez.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solvevan.juntaro.jwez.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the area settings rest on: saving, loading, parsing a line and the prefecture index. */
@RunWith(RobolectricTestRunner.class)
public class AreaDataTest {
	Context mContext;
	SharedPreferences mPref;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		mContext = RuntimeEnvironment.getApplication();
		mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Test
	public void loadGivesTokyoToSlot0AndEmptySlotsElsewhere() {
		DataSetting.InfoAreaFull[] area = DataSetting.getInstance(mContext).getAreasFull();
		// With nothing saved, slot 0 is Tokyo and the other slots show -1 with dashed names.
		assertEquals(5, area.length);
		assertEquals("13 東京都 Tokyo / 4410 東京 Tokyo", name(area[0]));
		assertEquals("-1 ------------ ------------ / -1 ------------ ------------", name(area[4]));
	}

	@Test
	public void saveClosesGapsAndEmptiesTheRest() {
		mPref.edit().putString("Area3", "27,大阪府,Osaka;6200,大阪,Osaka").putString("Area4", "27,大阪府,Osaka;6210,堺,Sakai").commit();
		DataSetting setting = DataSetting.getInstance(mContext);
		// Slots 1 and 2 are empty by default, and slot 0 is cleared here, leaving only 3 and 4
		// filled.
		setting.getAreasFull()[0].mInfoAreas1.clear();
		setting.saveAreaDatas();

		// Saving packs the filled slots to the front in their order and writes the empty ones as
		// -1,-,-;-1,-,-.
		assertEquals("27,大阪府,Osaka;6200,大阪,Osaka", mPref.getString("Area0", null));
		assertEquals("27,大阪府,Osaka;6210,堺,Sakai", mPref.getString("Area1", null));
		for (int ii = 2; ii < 5; ii++) {
			assertEquals("-1,-,-;-1,-,-", mPref.getString("Area" + ii, null));
		}
	}

	@Test
	public void aShortOrNonNumericLineLeavesTheAreaAsItWas() {
		InfoArea area = new InfoArea(4410, "東京", "Tokyo");
		// Two fields are too few, and a non-number fails the parse. Either way the result is false
		// and the old area is kept.
		assertFalse(area.setString("6200,大阪"));
		assertFalse(area.setString("x,大阪,Osaka"));
		assertEquals(4410, area.mAreaNo);
		assertEquals("東京", area.mAreaName);
	}

	@Test
	public void prefecturesAreIndexedByTheirPlaceInTheTable() {
		TableInfoArea table = new TableInfoArea();
		table.loadArea(mContext);
		assertEquals(5, table.mTblArea.size());
		// The area table has 5 rows and 2 prefectures. mTblPrefecture maps a prefecture's index to
		// its row, so prefecture 1 is row 2, 大阪府.
		assertEquals(2, table.mTblPrefecture.size());
		assertEquals(Integer.valueOf(2), table.mTblPrefecture.get(1));
		assertEquals("大阪府", table.mTblArea.get(2).mAreaName);
	}

	static String name(DataSetting.InfoAreaFull full) {
		return full.mInfoAreas1.mAreaNo + " " + full.mInfoAreas1.mAreaName + " " + full.mInfoAreas1.mAreaNameR + " / "
			+ full.mInfoAreas2.mAreaNo + " " + full.mInfoAreas2.mAreaName + " " + full.mInfoAreas2.mAreaNameR;
	}
}
