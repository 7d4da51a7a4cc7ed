/*
 * Holds one area's forecast: text fields, announce and fetch times, eight mWeek entries and ten
 * mHour3 entries, each a WezParDay. The area comes from DataSetting's full area list by index, and
 * its mAreaNo names a private SharedPreferences file ("WezData" plus that number), so each area is
 * stored separately. Clear resets everything. The setters and setWezHour3 fill the fields from
 * fetched text. savePrefData writes all of it, and loadPrefData reads it back for the same area.
 * The constructor must get a real area index, because Clear with -1 reuses the mArea that is
 * already set.
 */
package com.solvevan.juntaro.jwez.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class WezData {
	/**
	 * Sizes of mWeek and mHour3, and so the number of Week_ and Hour_ keys written to each
	 * preferences file.
	 */
	public static final byte WEEK_DAYS = 8;
	public static final byte HOUR3_NUM = 10;

	StringBuffer mCopyright;
	StringBuffer mPrefecture;
	StringBuffer mRegion;
	StringBuffer mCity;
	StringBuffer mTitle;
	StringBuffer mCondition;
	StringBuffer mConditionLocal;
	long mAnnounce;
	long mDateGet;
	/**
	 * Only Clear and loadPrefData assign it here; it is saved and restored alongside the data.
	 */
	boolean bUpdate;
	WezParDay[] mWeek;
	WezParDay[] mHour3;
	/**
	 * Selected area; the area-name getters read from it rather than from mPrefecture or mCity.
	 */
	DataSetting.InfoAreaFull mArea;
	
	/**
	 * Per-area preferences file, reopened by every Clear call.
	 */
	SharedPreferences mPref;

	static final String PKEY_COPYRIGHT = "CopyRight";
	static final String PKEY_PREFECTURE = "Prefecture";
	static final String PKEY_REGION = "Region";
	static final String PKEY_CITY = "City";
	static final String PKEY_TITLE = "Title";
	static final String PKEY_CONDITION = "Condition";
	static final String PKEY_CONDITIONL = "ConditionLocal";
	static final String PKEY_DATE_GET = "DateGet";
	static final String PKEY_ANNOUNCE = "DateAnnounce";
	static final String PKEY_UPDATE = "Update";

	/**
	 * Joined with the slot index to form keys, e.g. Week_0 to Week_7 and Hour_0 to Hour_9.
	 */
	static final String PKEY_WEEK = "Week_";
	static final String PKEY_HOUR = "Hour_";

	//---------------------------------------------------------------------------
	public WezData(Context ctx, int nAreaPos) {
		mCopyright = new StringBuffer(32);
		mPrefecture = new StringBuffer(32);
		mRegion = new StringBuffer(32);
		mCity = new StringBuffer(32);
		mTitle = new StringBuffer(64);
		mCondition = new StringBuffer(32*32);
		mConditionLocal = new StringBuffer(32*32);

		// Slots are allocated once here and later reset in place, so they must exist before the
		// Clear call below touches them.
		mWeek = new WezParDay[WEEK_DAYS];
		for (int ii=0; ii<mWeek.length; ii++) {
			mWeek[ii] = new WezParDay();
		}
		mHour3 = new WezParDay[HOUR3_NUM];
		for (int ii=0; ii<mHour3.length; ii++) {
			mHour3[ii] = new WezParDay();
		}

		Clear(ctx, nAreaPos);
	}
	//---------------------------------------------------------------------------
	public void setCopyright(CharSequence str) {
		mCopyright.setLength(0);
		mCopyright.append(str);
	}
	//---------------------------------------------------------------------------
	public void setTitle(CharSequence str) {
		mTitle.setLength(0);
		mTitle.append(str);
	}
	//---------------------------------------------------------------------------
	public void setCondition(CharSequence str) {
		mCondition.setLength(0);
		mCondition.append(str);
	}
	//---------------------------------------------------------------------------
	public void setConditionLocal(CharSequence str) {
		mConditionLocal.setLength(0);
		mConditionLocal.append(str);
	}
	//---------------------------------------------------------------------------
	public void setDateAnnounce(long nDate) {
		mAnnounce = nDate;
	}
	//---------------------------------------------------------------------------
	public void setDateGet(long nDate) {
		mDateGet = nDate;
	}
	//---------------------------------------------------------------------------
	public void setPrefecture(CharSequence str) {
		mPrefecture.setLength(0);
		mPrefecture.append(str);
	}
	//---------------------------------------------------------------------------
	public void setRegion(CharSequence str) {
		mRegion.setLength(0);
		mRegion.append(str);
	}
	//---------------------------------------------------------------------------
	public void setCity(CharSequence str) {
		mCity.setLength(0);
		mCity.append(str);
	}
	//---------------------------------------------------------------------------
	public void setWeek(short nIdx, WezParDay data) {
		// Copies the values into the existing slot instead of storing the given object; nIdx must
		// be 0 to WEEK_DAYS-1.
		mWeek[nIdx].set(data);
	}
	//---------------------------------------------------------------------------
	public int getAreaNo() {
		return mArea.mInfoAreas2.mAreaNo;
	}
	//---------------------------------------------------------------------------
	public WezParDay[] getWezWeek() {
		return mWeek;
	}
	//---------------------------------------------------------------------------
	public WezParDay[] getWezHour3() {
		return mHour3;
	}
	//---------------------------------------------------------------------------
	public String getInfoLocal() {
		return mConditionLocal.toString();
	}
	//---------------------------------------------------------------------------
	public String getInfo() {
		return mCondition.toString();
	}
	//---------------------------------------------------------------------------
	public String getPrefecture() {
		// Reads the selected area's name, not the mPrefecture buffer; getPrefectureK returns the
		// same value.
		return mArea.mInfoAreas1.mAreaName;
	}
	//---------------------------------------------------------------------------
	public String getCity() {
		return mArea.mInfoAreas2.mAreaName;
	}
	//---------------------------------------------------------------------------
	public String getPrefectureK() {
		return mArea.mInfoAreas1.mAreaName;
	}
	//---------------------------------------------------------------------------
	public String getCityK() {
		return mArea.mInfoAreas2.mAreaName;
	}
	//---------------------------------------------------------------------------
	public String getPrefectureR() {
		return mArea.mInfoAreas1.mAreaNameR;
	}
	//---------------------------------------------------------------------------
	public String getCityR() {
		return mArea.mInfoAreas2.mAreaNameR;
	}
	//---------------------------------------------------------------------------
	public String getRegion() {
		return mRegion.toString();
	}
	//---------------------------------------------------------------------------
	public long getUpdateDate() {
		// Returns the announce time set by setDateAnnounce.
		return mAnnounce;
	}
	//---------------------------------------------------------------------------
	public long getDateGet() {
		return mDateGet;
	}
	//---------------------------------------------------------------------------
	public void Clear(Context ctx, int nAreaPos) {
		// -1 keeps the current mArea, as loadPrefData does; any other value indexes DataSetting's
		// full area list.
		if (nAreaPos != -1) {
			DataSetting data = DataSetting.getInstance(ctx);
			DataSetting.InfoAreaFull[] area = data.getAreasFull();
			mArea = area[nAreaPos];
		}
		// Reopened here so that switching area also switches to that area's preferences file.
		mPref = ctx.getApplicationContext().getSharedPreferences( "WezData" + mArea.mInfoAreas2.mAreaNo, Context.MODE_PRIVATE);

		mCopyright.setLength(0);
		mPrefecture.setLength(0);
		mRegion.setLength(0);
		mCity.setLength(0);
		mTitle.setLength(0);
		mCondition.setLength(0);
		mConditionLocal.setLength(0);
		// -1 marks that no time is known yet.
		mDateGet = -1;
		mAnnounce = -1;
		bUpdate = false;

		for (int ii=0; ii<mWeek.length; ii++) {
			mWeek[ii].clear();
		}
		for (int ii=0; ii<mHour3.length; ii++) {
			mHour3[ii].clear();
		}
	}
	//---------------------------------------------------------------------------
	public void setWezHour3(String str) {
		// Entries are separated by "<br />" markup; newlines are removed first so the split and
		// the trims see single lines.
		String[] sHour3 = str.replace("\n", "").split("<br />");

		// The cursor starts two days back, at the top of the hour, and day headers only move it
		// forward. For example, on the 15th it starts at the 13th, and a header for day 15
		// advances it twice.
		Calendar calDate = Calendar.getInstance();
		calDate.add(Calendar.DAY_OF_MONTH, -2);
		calDate.set(Calendar.MINUTE, 0);
		calDate.set(Calendar.SECOND, 0);
		calDate.set(Calendar.MILLISECOND, 0);

		byte nCount = 0;
		try {
			for (String strWez : sHour3) {
				strWez = strWez.trim();
				int nPos = strWez.indexOf("\u65e5"); // day-of-month header line
				if (nPos != -1) {
					// The digits before the day marker give the day of month; a non-numeric prefix
					// throws and resets every slot below.
					int nDay = Integer.parseInt(strWez.substring(0, nPos));
					// Steps one day at a time, rolling over month ends, until the day of month
					// matches the header.
					while (calDate.get(Calendar.DAY_OF_MONTH) != nDay) {
						calDate.add(Calendar.DAY_OF_MONTH, 1);
					}
				} else {
					// Once all HOUR3_NUM slots are filled, the remaining lines are ignored.
					if (nCount >= mHour3.length) {
						break;
					}
					// A rejected line clears its slot and returns false, so the next line reuses
					// the same slot.
					if (mHour3[nCount].setStrWezHour3(calDate, strWez)) {
						nCount++;
					}
				}
			}
		} catch (NumberFormatException e) {
			// A bad day header discards every hourly entry parsed so far by replacing each slot
			// with a fresh instance.
			for (int ii=0; ii<mHour3.length; ii++) {
				mHour3[ii] = new WezParDay();
			}
		}
	}
	//---------------------------------------------------------------------------
	public void savePrefData() {
		SharedPreferences.Editor edit = mPref.edit();
		edit.putString(PKEY_COPYRIGHT, mCopyright.toString());
		edit.putString(PKEY_PREFECTURE, mPrefecture.toString());
		edit.putString(PKEY_REGION, mRegion.toString());
		edit.putString(PKEY_CITY, mCity.toString());
		edit.putString(PKEY_TITLE, mTitle.toString());
		edit.putString(PKEY_CONDITION, mCondition.toString());
		edit.putString(PKEY_CONDITIONL, mConditionLocal.toString());
		edit.putLong(PKEY_DATE_GET, mDateGet);
		edit.putLong(PKEY_ANNOUNCE, mAnnounce);
		edit.putBoolean(PKEY_UPDATE, bUpdate);
		for (int ii=0; ii<mWeek.length; ii++) {
			// Each entry is stored as the 12-field string from getDataString.
			edit.putString(PKEY_WEEK+ii, mWeek[ii].getDataString());
		}
		for (int ii=0; ii<mHour3.length; ii++) {
			edit.putString(PKEY_HOUR+ii, mHour3[ii].getDataString());
		}
		// commit writes synchronously before returning.
		edit.commit();
	}
	//---------------------------------------------------------------------------
	public void loadPrefData(Context ctx) {
		// Clears the buffers and reopens this area's file without changing mArea, so the appends
		// below start from empty.
		Clear(ctx, -1);

		mCopyright.append(mPref.getString(PKEY_COPYRIGHT, ""));
		mPrefecture.append(mPref.getString(PKEY_PREFECTURE, ""));
		mRegion.append(mPref.getString(PKEY_REGION, ""));
		mCity.append(mPref.getString(PKEY_CITY, ""));
		mTitle.append(mPref.getString(PKEY_TITLE, ""));
		mCondition.append(mPref.getString(PKEY_CONDITION, ""));
		mConditionLocal.append(mPref.getString(PKEY_CONDITIONL, ""));
		// Missing keys give 0 here, unlike the -1 that Clear sets.
		mDateGet = mPref.getLong(PKEY_DATE_GET, 0);
		mAnnounce = mPref.getLong(PKEY_ANNOUNCE, 0);
		// A missing update flag defaults to true.
		bUpdate = mPref.getBoolean(PKEY_UPDATE, true);
		for (int ii=0; ii<mWeek.length; ii++) {
			// An absent key yields an empty string, which setDataString leaves as a cleared entry.
			mWeek[ii].setDataString(mPref.getString(PKEY_WEEK+ii, ""));
		}
		for (int ii=0; ii<mHour3.length; ii++) {
			mHour3[ii].setDataString(mPref.getString(PKEY_HOUR+ii, ""));
		}
	}
}
