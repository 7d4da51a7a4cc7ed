/*
 * Settings screen built from the setting XML. It reports RESULT_OK at once, so the caller gets OK
 * however the screen is left, and the area preference opens ActSetArea.
 */
package com.solvevan.juntaro.jwez;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class ActSetting extends PreferenceActivity {
	PreferenceScreen mSetArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.setting);
		setResult(RESULT_OK, null);

		mSetArea = (PreferenceScreen)findPreference( getString( R.string.PREF_KEY_SETAREA ) );
		mSetArea.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick( Preference arg0 ) {
				Intent actSetArea = new Intent( ActSetting.this, ActSetArea.class );
				startActivity( actSetArea );
				// Returning true marks the click as handled.
				return true;
			}
		} );

		return;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
