/*
 * Holds one forecast entry, which is either a daily (week) entry or an hourly entry as flagged by
 * mIsWeek. setStrWez maps a weather phrase to two weather codes and a status code for the word
 * that links them. setStrTemp and setStrRainFall parse numbers, and setStrWezHour3 parses a whole
 * hourly line. The toString methods render the stored codes for display and print "--" for
 * NO_PARAM. getDataString and setDataString convert the entry to and from a 12-field
 * space-separated string for persistence.
 */
package com.solvevan.juntaro.jwez.data;

import java.util.ArrayList;
import java.util.Calendar;

public class WezParDay {
	/**
	 * Sentinel meaning "no value"; it equals Byte.MAX_VALUE, so a parsed 127 also prints as "--".
	 */
	public static final byte NO_PARAM = 127;

	/**
	 * Length of mRainFallParTime; getRainNow treats the entries as four 6-hour slots of a day.
	 */
	public static final byte RAIN_PAR_DAY = 4;

	/**
	 * Codes 0 to 7 index the lstWeather table in toStringWeather; WEZ_ONE (8) is handled
	 * separately there.
	 */
	public static final byte WEZ_ERR = -1;
	public static final byte WEZ_NONE = 0; // ----
	public static final byte WEZ_SUN = 1; // sunny
	public static final byte WEZ_CLOUD = 2; // cloudy
	public static final byte WEZ_RAIN = 3; // rain
	public static final byte WEZ_SNOW = 4; // snow
	public static final byte WEZ_STIME = 5; // sometimes
	public static final byte WEZ_ARW = 6; // later
	public static final byte WEZ_MOON = 7;
	public static final byte WEZ_ONE = 8; // temporarily

	public static final String WS_NONE = "----";
	public static final String WS_SUN = "\u6674\u308C"; // sunny
	public static final String WS_CLOUD = "\u66C7\u308A"; // cloudy
	public static final String WS_CLOUD2 = "\u304F\u3082\u308A"; // cloudy (kana)
	public static final String WS_RAIN = "\u96E8"; // rain
	public static final String WS_RAIN2 = "\u3042\u3081"; // rain (kana)
	public static final String WS_SNOW = "\u96EA"; // snow
	public static final String WS_SNOW2 = "\u3086\u304D"; // snow (kana)
	public static final String WS_STIME = "\u6642\u3005"; // sometimes
	public static final String WS_STIME2 = "\u3068\u304D\u3069\u304D"; // sometimes (kana)
	public static final String WS_ARW = "\u5F8C"; // later
	public static final String WS_ARW2 = "\u306E\u3061"; // later (kana)
	public static final String WS_ONE = "\u4E00\u6642"; // temporarily
	public static final String WS_ONE2 = "\u3044\u3061\u3058"; // temporarily (kana)
	public static final String WS_SUN2 = "\u306F\u308C"; // sunny (kana)

	/**
	 * Scratch calendar reused by each date formatter call.
	 */
	Calendar mCal;
	/**
	 * Reused by toStringWeather to build its result.
	 */
	StringBuffer mStrWeather;

	public boolean mIsWeek;
	public long mDate;
	public byte mWez1;
	public byte mWez2;
	public byte mStatus; // status type
	public byte mTempMin;
	public byte mTempMax;
	public byte mRainFall;
	public byte[] mRainFallParTime = new byte[RAIN_PAR_DAY];

	static final String PKEY_IS_WEEK = "IsWeek";
	static final String PKEY_DATE = "Date";
	static final String PKEY_WEZ1 = "Wez1";
	static final String PKEY_WEZ2 = "Wez2";
	static final String PKEY_STATUS = "Status";
	static final String PKEY_TEMP_MIN = "TempMin";
	static final String PKEY_TEMP_MAX = "TempMax";
	static final String PKEY_RAIN = "RainFall";
	static final String PKEY_RAIN_TIME = "Rain_";

	//---------------------------------------------------------------------------
	public WezParDay() {
		mCal = Calendar.getInstance();
		mStrWeather = new StringBuffer(32);
		clear();
	}
	//---------------------------------------------------------------------------
	public void clear() {
		// A cleared entry counts as daily, has no date, has codes of 0 (WEZ_NONE) and has every
		// number at NO_PARAM.
		mIsWeek = true;
		mDate = 0;
		mWez1 = 0;
		mWez2 = 0;
		mStatus = 0;
		mTempMin = NO_PARAM;
		mTempMax = NO_PARAM;
		mRainFall = NO_PARAM;
		for (int ii=0; ii<mRainFallParTime.length; ii++) {
			mRainFallParTime[ii] = NO_PARAM;
		}
	}
	//---------------------------------------------------------------------------
	public void set(WezParDay nData) {
		// Copies every value except mIsWeek, so the target keeps its own kind; the rain values are
		// copied into the target's existing array.
		mDate = nData.mDate;
		mWez1 = nData.mWez1;
		mWez2 = nData.mWez2;
		mStatus = nData.mStatus;
		mTempMin = nData.mTempMin;
		mTempMax = nData.mTempMax;
		mRainFall = nData.mRainFall;
		for (int ii=0; ii<mRainFallParTime.length; ii++) {
			mRainFallParTime[ii] = nData.mRainFallParTime[ii];
		}
	}
	//---------------------------------------------------------------------------
	public void setStrWez(String str) {
		ArrayList<String> lstWez = new ArrayList<String>();

		// Splits the phrase into weather parts around any status word and records that word's
		// code.
		mStatus = checkSep(str, lstWez);

		String[] lstStrWez = { WS_SUN, WS_SUN2, WS_CLOUD, WS_CLOUD2, WS_RAIN, WS_RAIN2, WS_SNOW, WS_SNOW2 };
		byte[] lstCodeWez = { WEZ_SUN, WEZ_SUN, WEZ_CLOUD, WEZ_CLOUD, WEZ_RAIN, WEZ_RAIN, WEZ_SNOW, WEZ_SNOW };

		mWez1 = 0;
		mWez2 = 0;
		// The first part sets mWez1 and any later part sets mWez2, with the last match winning.
		// For example, WS_SUN+WS_ARW+WS_RAIN gives mStatus WEZ_ARW, mWez1 WEZ_SUN and mWez2
		// WEZ_RAIN. Parts without an exact match leave 0.
		for (int ii=0; ii<lstWez.size(); ii++) {
			for (int jj=0; jj<lstStrWez.length; jj++) {
				if (lstWez.get(ii).equals(lstStrWez[jj])) {
					if (ii == 0) {
						mWez1 = lstCodeWez[jj];
					} else {
						mWez2 = lstCodeWez[jj];
					}
					break;
				}
			}
		}
	}
	//---------------------------------------------------------------------------
	private byte checkSep(String str, ArrayList<String> lstWez) {
		byte nCode = 0;
		final String[] lstStrStatus = { WS_ONE, WS_STIME, WS_STIME2
			, WS_ARW, WS_ARW2 };
		final byte[] lstCodeStatus = { WEZ_ONE, WEZ_STIME, WEZ_STIME
			, WEZ_ARW, WEZ_ARW };

		// Only the first status word found, in list order, is used, and the string is split on
		// that word.
		for (int ii=0; ii<lstStrStatus.length; ii++) {
			if (str.indexOf(lstStrStatus[ii]) != -1) {
				nCode = lstCodeStatus[ii];
				// split drops trailing empty parts, so a phrase ending in the status word yields a
				// single part.
				String[] strTmp = str.split(lstStrStatus[ii]);
				for (String strSub : strTmp) {
					lstWez.add(strSub);
				}
				break;
			}
		}
		// With no status word, the whole string becomes the single part.
		if (nCode == 0) {
			lstWez.add(str);
		}
		return nCode;
	}
	//---------------------------------------------------------------------------
	public void setStrTemp(boolean bMin, String str) {
		byte nVal = NO_PARAM;
		// "--", unparsable text and values outside the byte range all store NO_PARAM.
		if ("--".equals(str) == false) {
			try {
				nVal = Byte.parseByte(str);
			} catch (NumberFormatException e) {
			}
		}
		if (bMin) {
			mTempMin = nVal;
		} else {
			mTempMax = nVal;
		}
	}
	//---------------------------------------------------------------------------
	public void setStrRainFall(byte nNo, String str) {
		byte nVal = NO_PARAM;
		try {
			nVal = Byte.parseByte(str);
		} catch (NumberFormatException e) {
		}
		// Indexes 0 to 3 fill a time slot; any other index sets the daily figure.
		if (nNo < 0 || nNo > 3) {
			mRainFall = nVal;
		} else {
			mRainFallParTime[nNo] = nVal;
		}
	}
	//---------------------------------------------------------------------------
	public boolean setStrWezHour3(Calendar calDate, String str) {
		boolean bRet = false;
		// Expects three space-separated fields: the hour with the hour marker, the weather and the
		// temperature.
		String[] strWork = str.split(" ");
		try {
			int nPos, nHour;
			// Set before parsing; on failure, clear() sets it back to true.
			mIsWeek = false;

			// needs hour, weather and temperature fields
			if (strWork.length < 3) {
				throw new NumberFormatException();
			}

			// assign the hour of the data
			nPos = strWork[0].indexOf("\u6642"); // hour marker
			if (nPos == -1) {
				// invalid hour
				throw new NumberFormatException();
			}
			nHour = Integer.parseInt(strWork[0].substring(0, nPos));
			// Also moves the caller's calendar to this hour while keeping its day, so later lines
			// continue from it.
			calDate.set(Calendar.HOUR_OF_DAY, nHour);
			mDate = calDate.getTimeInMillis();

			// weather
			setStrWez(strWork[1]);

			// temperature
			nPos = strWork[2].indexOf("\u2103"); // degrees Celsius
			if (nPos == -1) {
				// invalid value
				throw new NumberFormatException();
			}
			// An hourly entry keeps its single temperature in mTempMax, and mTempMin stays
			// NO_PARAM.
			setStrTemp(false, strWork[2].substring(0, nPos));
			bRet = true;
		} catch (NumberFormatException e) {
			clear();
		}
		return bRet;
	}
	//---------------------------------------------------------------------------
	public String toStringDate() {
		String str;
		mCal.setTimeInMillis(mDate);
		// A date of 0 means unset, and the calendar value is not used.
		if (mDate == 0) {
			str = "--/--";
		} else {
			if (mIsWeek == true) {
				// MONTH is zero-based, hence the +1, so 5 March prints as 03/05; hourly entries
				// also append the hour and the hour marker.
				str = String.format("%02d/%02d", (mCal.get(Calendar.MONTH)+1), mCal.get(Calendar.DATE));
			} else {
				str = String.format("%02d/%02d %02d\u6642", (mCal.get(Calendar.MONTH)+1), mCal.get(Calendar.DATE),
					mCal.get(Calendar.HOUR_OF_DAY));
			}
		}
		return str;
	}
	//---------------------------------------------------------------------------
	public String toStringDate4Widget(DataSetting.DataWidget params, int[] colText) {
		String str;
		mCal.setTimeInMillis(mDate);
		if (mDate == 0) {
			str = "--/--";
		} else {
			str = String.format("%02d/%02d", (mCal.get(Calendar.MONTH)+1), mCal.get(Calendar.DATE));
		}
		// colText[0] is an output: Sunday and Saturday get their own colours and other days get
		// mColText. The weekday is taken from mDate even when it is 0.
		switch (mCal.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			colText[0] = params.mColSun;
			break;
		case Calendar.SATURDAY:
			colText[0] = params.mColSat;
			break;
		default:
			colText[0] = params.mColText;
			break;
		}
		return str;
	}
	//---------------------------------------------------------------------------
	public String toStringHour4Widget() {
		String str;
		mCal.setTimeInMillis(mDate);
		// Daily entries show no hour.
		if (mIsWeek) {
			str = "";
		} else {
			if (mDate == 0) {
				str = "--\u6642";
			} else {
				str = String.format("%02d\u6642", mCal.get(Calendar.HOUR_OF_DAY));
			}
		}
		return str;
	}
	//---------------------------------------------------------------------------
	public String toStringWeather() {
		String[] lstWeather = { WS_NONE,
			WS_SUN, WS_CLOUD, WS_RAIN, WS_SNOW,
			WS_STIME, WS_ARW, WS_ONE };

		mStrWeather.setLength(0);
		// mWez1 and mStatus index the table by code value; WEZ_ONE (8) lies past the table's end,
		// so its string is substituted directly.
		mStrWeather.append(lstWeather[mWez1]);
		if (mStatus > 0) {
			mStrWeather.append(mStatus == WEZ_ONE ? WS_ONE : lstWeather[mStatus]);
			// mWez2 is only shown after a status word.
			if (mWez2 > 0) {
				mStrWeather.append(lstWeather[mWez2]);
			}
		}
		return mStrWeather.toString();
	}
	//---------------------------------------------------------------------------
	public String toStringRainFall() {
		String str;
		if (mIsWeek == true) {
			// Daily entries print the current value and then the four slots. For example, a daily
			// 30 with slots 10, 20, 30 and 40 gives 30, the percent sign, then (10/20/30/40).
			str = String.format("%s\uff05(%s/%s/%s/%s)",
				toStringNum(getRainNow()),
				toStringNum(mRainFallParTime[0]), toStringNum(mRainFallParTime[1]),
				toStringNum(mRainFallParTime[2]), toStringNum(mRainFallParTime[3]));
		} else {
			str = "";
		}
		return str;
	}
	//---------------------------------------------------------------------------
	public String toStringRainFall4widget() {
		String str;
		if (mIsWeek == true) {
			str = toStringNum(getRainNow())+"\uff05";
		} else {
			str = "";
		}
		return str;
	}
	//---------------------------------------------------------------------------
	public byte getRainNow() {
		byte nRet;
		// A daily figure, when present, takes precedence over the slots.
		if (mRainFall != NO_PARAM) {
			nRet = mRainFall;
		} else {
			long nNow = System.currentTimeMillis();
			Calendar cal = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();
			cal.setTimeInMillis(nNow);
			cal2.setTimeInMillis(mDate);
			// On the same day of year as now, the slot for the current hour is used: hour/6 capped
			// at 3, so 14:00 gives slot 2. Otherwise the largest slot value is used.
			if (cal.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
				int nHour = cal.get(Calendar.HOUR_OF_DAY);
				nRet = mRainFallParTime[Math.min(nHour/6, 3)];
			} else {
				nRet = (byte)Math.max(mRainFallParTime[0],
					Math.max(mRainFallParTime[1],
						Math.max(mRainFallParTime[2], mRainFallParTime[3])));
			}
		}
		return nRet;
	}
	//---------------------------------------------------------------------------
	public String toStringTemp() {
		return toStringNum(mTempMin)+"/"+toStringNum(mTempMax)+"\u2103";
	}
	//---------------------------------------------------------------------------
	public String toStringNum(byte nNum) {
		// Maps NO_PARAM to "--" and prints other values in decimal.
		return (nNum == NO_PARAM ? "--" : Integer.toString(nNum));
	}
	//---------------------------------------------------------------------------
	final String Dec2String(int nVal, int nDigit) {
		// Left-pads with zeros and keeps the last nDigit characters, so (7, 2) gives 07.
		String sTmp = "00000"+nVal;
		return sTmp.substring(sTmp.length()-nDigit);
	}
	//---------------------------------------------------------------------------
	public String getDataString() {
		// The field order must match setDataString; a cleared entry gives "true 0 0 0 0 127 127
		// 127 127 127 127 127".
		return String.format("%b %d %d %d %d %d %d %d %d %d %d %d",
			mIsWeek, mDate, mWez1, mWez2, mStatus, mTempMin, mTempMax, mRainFall,
			mRainFallParTime[0], mRainFallParTime[1], mRainFallParTime[2], mRainFallParTime[3]);
	}
	//---------------------------------------------------------------------------
	public boolean setDataString(String strData) {
		boolean bRet = true;
		String[] strTmp = strData.split(" ");
		int nCnt = 0;
		// The entry is cleared first, so input with fewer than 12 fields (an empty string
		// included) leaves a cleared entry and still returns true.
		clear();
		if (strTmp.length >= 12) {
			try {
				mIsWeek = Boolean.parseBoolean(strTmp[nCnt++]);
				mDate = Long.parseLong(strTmp[nCnt++]);
				mWez1 = Byte.parseByte(strTmp[nCnt++]);
				mWez2 = Byte.parseByte(strTmp[nCnt++]);
				mStatus = Byte.parseByte(strTmp[nCnt++]);
				mTempMin = Byte.parseByte(strTmp[nCnt++]);
				mTempMax = Byte.parseByte(strTmp[nCnt++]);
				mRainFall = Byte.parseByte(strTmp[nCnt++]);
				for (int ii=0; ii < mRainFallParTime.length; ii++) {
					mRainFallParTime[ii] = Byte.parseByte(strTmp[nCnt++]);
				}
			} catch (NumberFormatException e) {
				// A bad field discards any fields already read and reports false.
				clear();
				bRet = false;
			}
		}
		return bRet;
	}
}
