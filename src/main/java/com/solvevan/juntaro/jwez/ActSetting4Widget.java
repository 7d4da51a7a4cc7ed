/*
 * Settings screen for one widget. The widget id from the intent picks a separate preferences file.
 * Three list preferences, two for size and one for icon size, show their chosen entry as summary.
 * A change listener is registered in onResume and removed in onPause; while the screen is visible
 * it refreshes the summary of whichever of those keys changed.
 */
package com.solvevan.juntaro.jwez;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

public class ActSetting4Widget extends PreferenceActivity {
	public static final String PARAM_WIDGETID = "WidgetID";

	ListPreference          mSizeX;
	ListPreference          mSizeY;
	ListPreference          mSizeIcon;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// A missing extra falls back to 0, so settings go to the file "Widget0".
		int    nID = intent.getIntExtra( PARAM_WIDGETID, 0 );
		
		// 各々別の設定ファイルを使う
		getPreferenceManager().setSharedPreferencesName( "Widget" + nID );

		// Must follow setSharedPreferencesName, so the preferences bind to the per-widget file.
		addPreferencesFromResource(R.xml.setting4widget);
		setResult(RESULT_OK, null);

		mSizeX = (ListPreference)findPreference( getString( R.string.PREF_KEY_W_SIZE_X ) );
		// The null checks let the screen work even when the XML lacks one of these keys.
		if( mSizeX != null ) {
			mSizeX.setSummary( mSizeX.getEntry() );
		}
		mSizeY = (ListPreference)findPreference( getString( R.string.PREF_KEY_W_SIZE_Y ) );
		if( mSizeY != null ) {
			mSizeY.setSummary( mSizeY.getEntry() );
		}
		mSizeIcon = (ListPreference)findPreference( getString( R.string.PREF_KEY_W_ICON_SIZE ) );
		if( mSizeIcon != null ) {
			mSizeIcon.setSummary( mSizeIcon.getEntry() );
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener( mListener );

		return;
	}

	@Override
	protected void onResume() {
		super.onResume();

		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener( mListener );

		return;
	}

	private SharedPreferences.OnSharedPreferenceChangeListener mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key ) {
			// Keys are matched against resource strings; changes to any other key are ignored.
			if( key.equals( getString( R.string.PREF_KEY_W_SIZE_X ) ) ) {
				if( mSizeX != null ) {
					mSizeX.setSummary( mSizeX.getEntry() );
				}
			} else if( key.equals( getString( R.string.PREF_KEY_W_SIZE_Y ) ) ) {
				if( mSizeY != null ) {
					mSizeY.setSummary( mSizeY.getEntry() );
				}
			} else if( key.equals( getString( R.string.PREF_KEY_W_ICON_SIZE ) ) ) {
				if( mSizeIcon != null ) {
					mSizeIcon.setSummary( mSizeIcon.getEntry() );
				}
			}
		}
	};
}
