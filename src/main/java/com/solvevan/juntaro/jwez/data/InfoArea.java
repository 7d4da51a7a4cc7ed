/*
 * Holds one area as a number and two names. AREA_NONE with placeholder names marks an empty entry.
 * Values are parsed from the text "no,name,nameR".
 */
package com.solvevan.juntaro.jwez.data;

public class InfoArea {
  public int mAreaNo;
  public String mAreaName;
  public String mAreaNameR;

  // 定数
  static public final int AREA_NONE = -1; // 無効コード
  /**
   * Numbers at or below this are listed as prefectures by TableInfoArea.
   */
  static public final int AREANO_MIN = 99; // 都道府県判定
  static public final String AREA_NONAME = "------------"; // ダミー名称

  // コンストラクタ
  public InfoArea() {
    clear();
  }
  public InfoArea(int nNo, String sName, String sNameR) {
    clear();
    setParams(nNo, sName, sNameR);
  }
  public InfoArea(InfoArea src) {
    clear();
    copy(src);
  }

  public void clear() {
    mAreaNo = AREA_NONE;
    mAreaName = AREA_NONAME;
    mAreaNameR = AREA_NONAME;
  }
  public void copy(InfoArea src) {
    mAreaNo = src.mAreaNo;
    mAreaName = src.mAreaName;
    mAreaNameR = src.mAreaNameR;
  }

  void setParams(int nArea, String sName, String sNameR) {
    clear();
    mAreaNo = nArea;
    // For AREA_NONE the names stay placeholders whatever was passed.
    if (nArea != AREA_NONE) {
      mAreaName = sName;
      mAreaNameR = sNameR;
    }
  }

  public boolean setString(String sData) {
    // "-1,-,-" gives AREA_NONE with placeholder names. Fields past the third are ignored; fewer
    // than three fields, or a non-numeric number, return false and leave the object unchanged.
    String[] sParam = sData.split(",");
    try {
      if (sParam.length >= 3) {
        int nArea = Integer.parseInt(sParam[0]);
        setParams(nArea, sParam[1], sParam[2]);
        return true;
      }
    } catch (NumberFormatException e) {
      return false;
    }
    return false;
  }
}
