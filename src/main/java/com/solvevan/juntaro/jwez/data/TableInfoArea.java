/*
 * Reads the raw "area" resource as Shift_JIS text, one area per line, and adds a copy of each line
 * that parses to mTblArea. For each area numbered at or below AREANO_MIN, it also records that
 * entry's index in mTblArea into mTblPrefecture.
 */
package com.solvevan.juntaro.jwez.data;

import android.content.Context;

import com.solvevan.juntaro.jwez.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TableInfoArea {

  // 対象エリアテーブル
  public ArrayList<InfoArea> mTblArea = new ArrayList<InfoArea>();
  
  // 都道府県リスト
  public ArrayList<Integer> mTblPrefecture = new ArrayList<Integer>();
  
  /**
   * The lists start empty anyway; loadArea only appends, so a second call adds duplicate entries.
   */
  public TableInfoArea() {
          mTblArea.clear();
          mTblPrefecture.clear();
  }
  
  public boolean loadArea(Context context) {
    InfoArea infoAreaWork;
    BufferedReader reader = null;
        try {
          InputStream is = context.getResources().openRawResource(R.raw.area);
            // One work object is reused for parsing; a copy is added per line so that each list
            // entry is a separate object.
            infoAreaWork = new InfoArea();
                reader = new BufferedReader(
                new InputStreamReader(is, "SHIFT_JIS"));
            while (true) {
                String sTmp = reader.readLine();
                if (sTmp == null) {
                        break;
                }
                // Lines that setString rejects are skipped.
                if (infoAreaWork.setString(sTmp)) {
                  // 複製
                  InfoArea infoArea = new InfoArea(infoAreaWork);
                        mTblArea.add(infoArea);
                        // Stores the position in mTblArea, not the area number.
                        if (infoArea.mAreaNo <= InfoArea.AREANO_MIN) {
                                // 都道府県を登録
                                mTblPrefecture.add(mTblArea.size()-1);
                        }
                }
            }
        } catch (IOException e) {
          // Entries added before the error stay in the lists.
          return false;
        } finally {
          if (reader != null) {
            try {
              reader.close();
            } catch (IOException e) {
            }
          }
        }
        return true;
}

}
