/*
 * Feeds small RSS snippets through TagSoup and ContentHandlerWeatherMap into a fresh WezData. It
 * also calls the WezParDay and WezData setters directly, then checks the display strings that come
 * out.
 */
package com.solvevan.juntaro.jwez.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvevan.juntaro.jwez.Host;
import com.solvevan.juntaro.jwez.RSS.ContentHandlerWeatherMap;

import org.ccil.cowan.tagsoup.Parser;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.Calendar;

/** The rules the feed's parse rests on: weather words, rain bands, temperatures, 3-hour lines, wraps, saving. */
@RunWith(RobolectricTestRunner.class)
public class ParseTest {
	WezData mData;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		mData = new WezData(RuntimeEnvironment.getApplication(), 0);
	}

	/**
	 * Wraps the items in rss and channel elements so each snippet parses as a whole feed.
	 */
	void parse(String sItems) throws Exception {
		Parser parser = new Parser();
		parser.setContentHandler(new ContentHandlerWeatherMap(mData));
		parser.parse(new InputSource(new StringReader("<rss><channel>" + sItems + "</channel></rss>")));
	}

	static WezParDay wez(String str) {
		WezParDay day = new WezParDay();
		day.setStrWez(str);
		return day;
	}

	@Test
	public void weatherWordsAndTheirStatus() {
		WezParDay day = wez("晴れ時々曇り");
		assertEquals(WezParDay.WEZ_SUN, day.mWez1);
		assertEquals(WezParDay.WEZ_CLOUD, day.mWez2);
		assertEquals(WezParDay.WEZ_STIME, day.mStatus);
		// Hiragana is read as well: くもり and あめ map to 曇り and 雨, and のち prints as 後.
		assertEquals("曇り後雨", wez("くもりのちあめ").toStringWeather());
		assertEquals(WezParDay.WEZ_ONE, wez("晴れ一時雨").mStatus);
		assertEquals("晴れ一時雨", wez("晴れ一時雨").toStringWeather());
		day = wez("霧");
		assertEquals(0, day.mWez1 + day.mStatus);
		// A word outside the known set prints as four dashes.
		assertEquals("----", day.toStringWeather());
	}

	@Test
	public void rainBandsWholeDayAndMissingTemperatures() throws Exception {
		// The title with 週間予報 puts these days in the week list.
		parse("<item><title>x 週間予報</title>"
			+ "<wm:content date=\"2026/01/05\"><wm:weather>雪</wm:weather>"
			+ "<wm:temperature><wm:min>--</wm:min><wm:max>3</wm:max></wm:temperature>"
			+ "<wm:rainfall><wm:prob hour=\"0-6\">10</wm:prob><wm:prob hour=\"6-12\">20</wm:prob>"
			+ "<wm:prob hour=\"12-18\">30</wm:prob><wm:prob hour=\"18-24\">0</wm:prob></wm:rainfall></wm:content>"
			+ "<wm:content date=\"2026/01/06\"><wm:weather>雨</wm:weather><wm:min>1</wm:min>"
			+ "<wm:rainfall><wm:prob>70</wm:prob></wm:rainfall></wm:content></item>");

		WezParDay[] week = mData.getWezWeek();
		// The day's figure is the largest band, 30 out of 10/20/30/0; a min of -- shows as --.
		assertEquals("01/05 雪 30％(10/20/30/0) --/3℃",
			week[0].toStringDate() + " " + week[0].toStringWeather() + " " + week[0].toStringRainFall() + " " + week[0].toStringTemp());
		// A prob without an hour becomes the day's figure with no bands. The min given outside
		// wm:temperature is not taken, so both temperatures show --.
		assertEquals("70％(--/--/--/--) --/--℃", week[1].toStringRainFall() + " " + week[1].toStringTemp());
	}

	@Test
	public void outlookWrapsAt34CharactersOtherBreaksBecomeNewLinesAndTextKeepsSpacesBesideEntities() throws Exception {
		String s34 = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四";
		parse("<copyright>(C) 2026 A &amp; B</copyright>"
			+ "<item><title>t</title><description>" + s34 + "&lt;br /&gt;続き（（注））&lt;br /&gt;次</description></item>"
			+ "<item><title>地方 天気概況</title><pubDate>Mon, 05 Jan 2026 05:00:00 +0900</pubDate>"
			+ "<description>地方 &amp; 沿岸&lt;br /&gt;晴れ</description></item>");

		// The break right after 34 characters is dropped, while the later break becomes a newline.
		// The doubled full-width brackets come out as one pair of ASCII ones.
		assertEquals(s34 + "続き(注)\n次", mData.getInfo());
		assertEquals("地方 & 沿岸\n晴れ", mData.getInfoLocal());
		// The pubDate of the 天気概況 item, in epoch milliseconds.
		assertEquals(1767556800000L, mData.getUpdateDate());
		assertEquals("(C) 2026 A & B", mData.mCopyright.toString());
	}

	@Test
	public void threeHourLinesFollowTheirDayHeaderAndSkipBadLines() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		int nDay = cal.get(Calendar.DATE);
		// The header names tomorrow's day. Lines without a temperature, or with a non-numeric
		// hour, are skipped, so two of the four hour lines give entries and the third slot stays
		// unset.
		mData.setWezHour3(nDay + "日<br />3時 晴れ 5℃<br />6時 晴れ<br />x時 雨 1℃<br />9時 雨 -2℃");

		WezParDay[] hour3 = mData.getWezHour3();
		assertEquals(String.format("%02d/%02d 03時 晴れ --/5℃", cal.get(Calendar.MONTH) + 1, nDay),
			hour3[0].toStringDate() + " " + hour3[0].toStringWeather() + " " + hour3[0].toStringTemp());
		assertEquals("09時 --/-2℃", hour3[1].toStringHour4Widget() + " " + hour3[1].toStringTemp());
		assertEquals(0, hour3[2].mDate);
	}

	@Test
	public void aDaySavesAndLoadsAsOneString() {
		WezParDay day = wez("曇り時々雪");
		day.mDate = 1767556800000L;
		day.setStrTemp(true, "-3");
		day.setStrRainFall((byte) 2, "40");
		WezParDay copy = new WezParDay();
		assertTrue(copy.setDataString(day.getDataString()));
		assertEquals(day.getDataString(), copy.getDataString());

		// A non-number fails the parse and leaves copy at the defaults of a new WezParDay; a
		// two-field line is accepted with mDate left at 0.
		assertFalse(copy.setDataString("true 1 2 3 4 5 6 7 8 9 10 x"));
		assertEquals(new WezParDay().getDataString(), copy.getDataString());
		assertTrue(copy.setDataString("true 1"));
		assertEquals(0, copy.mDate);
	}
}
