/*
 * Holds the app settings as a singleton. It keeps AREA_NUM area slots, each with two InfoArea
 * entries, in the default shared preferences. Each slot is one "no,name,nameR;no,name,nameR"
 * string stored under "Area" plus its index. Widget parameters live in a separate preferences file
 * per widget ID and are cached in a map. The Init functions write defaults only for keys that are
 * not set yet; loadWidgetParams reads those keys back and saveWidgetParams writes the working
 * fields.
 */
package com.solvevan.juntaro.jwez.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solvevan.juntaro.jwez.R;

import java.util.HashMap;

/* アプリ設定
 */

public class DataSetting {
        
        /**
         * Sets both the slot array size and the number of "Area" keys written on save.
         */
        static public final int AREA_NUM = 5;           // エリアデータ登録数
        static public final String PREF_KEY_AREA="Area";

        // 属性
        static DataSetting mThis = null;
        SharedPreferences mPref = null;

        /**
         * Keyed by widget ID; loadWidgetParams reuses the cached object and refreshes its fields.
         */
        HashMap<Integer, DataWidget> mTblWidgetParams = new HashMap<Integer, DataWidget>();
        
        // singleton instance
        public static DataSetting getInstance(Context context) {
          // The first caller's context supplies the preferences; contexts passed later are
          // ignored.
          if (mThis == null) {
            mThis = new DataSetting(context);
            
            mThis.loadAreaDatas();
          }
          return mThis;
        }
        
        private DataSetting(Context context) {
                // Fills every slot with empty InfoArea objects so loadAreaDatas can call setString
                // on them directly.
                if (mInfoAreaFull == null) {
                        mInfoAreaFull = new InfoAreaFull[AREA_NUM];
                        for(int ii=0; ii<AREA_NUM; ii++) {
                                mInfoAreaFull[ii] = new InfoAreaFull();
                        }
                }
                if (mPref == null) {
                        mPref = PreferenceManager.getDefaultSharedPreferences(context);
                }
        }
        
        // エリア
        InfoAreaFull[] mInfoAreaFull;

        // アプリ
        public InfoAreaFull[] getAreasFull() { return mInfoAreaFull; }

        
// 設定データ読み込み
public void loadAreaDatas() {
        // 各エリア読み込み
        for(int ii=0; ii<mInfoAreaFull.length; ii++) {
                String sDatas;
                // Slot 0 defaults to a fixed area pair and the other slots to the empty pair. "-1"
                // parses to AREA_NONE, so names stay as placeholders.
                if (ii==0) {
                    sDatas = mPref.getString(PREF_KEY_AREA + ii, "13,東京都,Tokyo;4410,東京,Tokyo");
                } else {
                        sDatas = mPref.getString(PREF_KEY_AREA + ii, "-1,-,-;-1,-,-");
                }
                String [] sData = sDatas.split(";");

                // The stored string must hold a ';'. If setString rejects a part, that InfoArea
                // keeps its earlier contents.
                mInfoAreaFull[ii].mInfoAreas1.setString(sData[0]);
                mInfoAreaFull[ii].mInfoAreas2.setString(sData[1]);
        }
}

public void saveAreaDatas() {

  SharedPreferences.Editor ed = mPref.edit();
  int nCnt=0;

    for (int ii = 0; ii < mInfoAreaFull.length; ii++) {
      // Slots whose first area is AREA_NONE are skipped and the rest are packed onto consecutive
      // keys. For example, with slots 0 and 2 in use, Area0 and Area1 are written and Area2 to
      // Area4 are emptied. The array in memory stays unpacked until the next load.
      if (mInfoAreaFull[ii].mInfoAreas1.mAreaNo != InfoArea.AREA_NONE) {
        String sTmp = String.format("%d,%s,%s;%d,%s,%s",
            mInfoAreaFull[ii].mInfoAreas1.mAreaNo,
            mInfoAreaFull[ii].mInfoAreas1.mAreaName,
            mInfoAreaFull[ii].mInfoAreas1.mAreaNameR,
            mInfoAreaFull[ii].mInfoAreas2.mAreaNo,
            mInfoAreaFull[ii].mInfoAreas2.mAreaName,
            mInfoAreaFull[ii].mInfoAreas2.mAreaNameR);
        
        ed.putString(PREF_KEY_AREA + nCnt, sTmp);
        nCnt++;
      }

    }

    // 以降は空にする
    for (; nCnt < mInfoAreaFull.length; nCnt++) {
        ed.putString(PREF_KEY_AREA+nCnt, "-1,-,-;-1,-,-");
    }
    // commit writes synchronously before returning.
    ed.commit();
    
}

  /**
   * The instance initializer creates both areas, so neither is null.
   */
  static public class InfoAreaFull{
        public InfoArea mInfoAreas1;
        public InfoArea mInfoAreas2;
        
        {
                mInfoAreas1 = new InfoArea();
                mInfoAreas2 = new InfoArea();
        }
};

//-------------------------------------------------
// Widget共通設定
public class DataWidget {
  /**
   * Defaults for a new object; loadWidgetParams overwrites most of them with its own defaults,
   * such as 6 info lines and icon size 48.
   */
  public byte mSizeX = 5;                         // サイズX
  public byte mSizeY = 0;                         // サイズY
  public byte mInfoLines = 5;                     // 本文の最大行数
  public byte mDatePos = 11;                      // 日付位置(1x4）
  /**
   * The hour position and the colours are not read by loadWidgetParams, so they keep these values.
   */
  public byte mHourPos = 21;                      // 時刻位置(1x4）
  public byte mRainPos = 43;                      // 雨情報位置(1x4）
  public byte mTempPos = 53;                      // 気温位置(1x4）
  public byte mTapAreaType = 0;           // 領域による画面タップ時の処理
  public short mIconSize = 64;                    // アイコンサイズ
  public int mColText = 0xffffffff;               // 文字色
  public int mColSat = 0xffc0ffc0;                // 土曜文字色
  public int mColSun = 0xffffc0e0;                // 日曜文字色
  public int mColRain = 0xffd0d0ff;               // 雨情報文字色
  public int mColTemp = 0xffffc0e0;               // 気温情報文字色
  /**
   * The working fields are stored as ints and are the only ones saveWidgetParams writes; the rest
   * are stored as strings.
   */
  public byte mAreaPos = 0;                               // 作業用エリア位置
  public byte mDispType = 0;                              // 作業用表示タイプ
  public byte mPosition = 0;                              // 作業用表示位置
  public byte mPosMax = 0;                                // 作業用位置最大
}

/**
 * Writes the size and tap defaults for this layout, then the defaults shared by all widgets.
 */
static public void Init4Widget1x4(Context context, int nWidgetID) {
  int [] nKeys = {R.string.PREF_KEY_W_SIZE_X, R.string.PREF_KEY_W_SIZE_Y, R.string.PREF_KEY_W_TAP_AREA_TYPE};
  String [] nVals = {"S,1", "S,5", "S,1"};
  SharedPreferences pref = getWidgetPreferences(context, nWidgetID);
  InitFunc(context, pref, nKeys, nVals);
  Init4Widget(context, pref);
}

static public void Init4Widget4x1(Context context, int nWidgetID) {
  int [] nKeys = {R.string.PREF_KEY_W_SIZE_X, R.string.PREF_KEY_W_SIZE_Y, R.string.PREF_KEY_W_TAP_AREA_TYPE};
  String [] nVals = {"S,5", "S,1", "S,0"};
  SharedPreferences pref = getWidgetPreferences(context, nWidgetID);
  InitFunc(context, pref, nKeys, nVals);
  Init4Widget(context, pref);
}

static public void Init4Widget(Context context, SharedPreferences pref) {
  int [] nKeys = {R.string.PREF_KEY_W_INFO_LINES, R.string.PREF_KEY_W_ICON_SIZE,
    R.string.PREF_KEY_W_DATE_POS, R.string.PREF_KEY_W_RAIN_POS, R.string.PREF_KEY_W_TEMP_POS,
    R.string.PREF_KEY_W_AREA_POS, R.string.PREF_KEY_W_POS, R.string.PREF_KEY_W_IS_DISP_TYPE};
  // Entries marked "I" are stored as ints to match the getInt calls in loadWidgetParams; entries
  // marked "S" are stored as strings. The POS_MAX key gets no default here, so loading falls back
  // to 0.
  String [] nVals = {"S,6", "S,48", "S,11", "S,53", "S,63", "I,0", "I,0", "I,0"};
  InitFunc(context, pref, nKeys, nVals);
}

static public SharedPreferences getWidgetPreferences(Context context, int nWidgetID) {
  // One private preferences file per widget, named "Widget" plus the ID.
  return context.getSharedPreferences("Widget" + nWidgetID, 0);
}

public DataWidget loadWidgetParams(Context context, int nWidgetID) {
  DataWidget nParams = mTblWidgetParams.get(nWidgetID);
  if (nParams == null) {
    // 作成する
    nParams = new DataWidget();
    mTblWidgetParams.put(nWidgetID, nParams);
  }

  // 設定ファイル読み込み
  SharedPreferences pref = getWidgetPreferences(context, nWidgetID);

  // 読み込み
  nParams.mSizeX = Byte.valueOf(pref.getString(context.getString(R.string.PREF_KEY_W_SIZE_X), "5"));
  nParams.mSizeY = Byte.valueOf(pref.getString(context.getString(R.string.PREF_KEY_W_SIZE_Y), "1"));
  nParams.mInfoLines = Byte.valueOf(pref.getString(context.getString(R.string.PREF_KEY_W_INFO_LINES), "6"));
  nParams.mIconSize = Short.valueOf(pref.getString(context.getString(R.string.PREF_KEY_W_ICON_SIZE), "48"));
  nParams.mDatePos = Byte.valueOf(pref.getString(context.getString(R.string.PREF_KEY_W_DATE_POS), "11"));
  nParams.mRainPos = Byte.valueOf(pref.getString(context.getString(R.string.PREF_KEY_W_RAIN_POS), "53"));
  nParams.mTempPos = Byte.valueOf(pref.getString(context.getString(R.string.PREF_KEY_W_TEMP_POS), "63"));
  nParams.mTapAreaType = Byte.valueOf(pref.getString(context.getString(R.string.PREF_KEY_W_TAP_AREA_TYPE), "0"));

  // The cast keeps only the low byte, so 200 reads back as -56.
  nParams.mAreaPos = (byte)pref.getInt(context.getString(R.string.PREF_KEY_W_AREA_POS), 0);
  nParams.mDispType = (byte)pref.getInt(context.getString(R.string.PREF_KEY_W_IS_DISP_TYPE), 0);
  nParams.mPosition = (byte)pref.getInt(context.getString(R.string.PREF_KEY_W_POS), 0);
  nParams.mPosMax = (byte)pref.getInt(context.getString(R.string.PREF_KEY_W_POS_MAX), 0);

  return nParams;
}

public void saveWidgetParams(Context context, int nWidgetID, DataWidget nParams) {
  SharedPreferences pref = getWidgetPreferences(context, nWidgetID);
  SharedPreferences.Editor edt = pref.edit();
  
  // 作業用パラメータを設定
  edt.putInt(context.getString(R.string.PREF_KEY_W_AREA_POS), nParams.mAreaPos);
  edt.putInt(context.getString(R.string.PREF_KEY_W_IS_DISP_TYPE), nParams.mDispType);
  edt.putInt(context.getString(R.string.PREF_KEY_W_POS), nParams.mPosition);
  edt.putInt(context.getString(R.string.PREF_KEY_W_POS_MAX), nParams.mPosMax);
  edt.commit();
}

public void removeWidgetParams(Context context, int nWidgetID) {
  SharedPreferences pref = getWidgetPreferences(context, nWidgetID);
  SharedPreferences.Editor edt = pref.edit();
  
  // Empties the widget's file; the cached DataWidget in mTblWidgetParams remains.
  edt.clear();
  edt.commit();
}

// 未設定のキーに初期値を書き込む（"型,値" 形式：S=文字列, B=真偽, I=整数, X=16進整数）
static void InitFunc(Context context, SharedPreferences pref, int [] nKeys, String [] sVals) {
  SharedPreferences.Editor edt = pref.edit();

  for(int ii=0; ii<nKeys.length; ii++) {
    // "S,6" splits into type "S" and value "6". An existing value is read back and rewritten, so
    // user settings survive. "X,ff" would default to 255. Unknown type letters are skipped.
    String [] sValInit = sVals[ii].split(",");
    String sKey = context.getString(nKeys[ii]);
    if ("S".equals(sValInit[0])) {
      String sVal = pref.getString(sKey, sValInit[1]);
      edt.putString(sKey, sVal);
    } else if ("B".equals(sValInit[0])) {
      boolean bVal =pref.getBoolean(sKey, Boolean.valueOf(sValInit[1]));
      edt.putBoolean(sKey, bVal);
    } else if ("I".equals(sValInit[0])) {
      int nVal = pref.getInt(sKey, Integer.valueOf(sValInit[1]));
      edt.putInt(sKey, nVal);
    } else if ("X".equals(sValInit[0])) {
      int nVal = pref.getInt(sKey, Integer.parseInt(sValInit[1], 16));
      edt.putInt(sKey, nVal);
    }
  }
  edt.commit();
}

}
