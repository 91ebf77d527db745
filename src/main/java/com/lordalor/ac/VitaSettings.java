/*
 * Shows the wallpaper's settings screen and stores its choices in the shared preferences that
 * Vita.SHARED_PREFS_NAME names.
 */
package com.lordalor.ac;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class VitaSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The name is set before the preferences are inflated, so each choice is read from and
		// written to that file and not to the default one.
		getPreferenceManager().setSharedPreferencesName(Vita.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.mon_settings);
	}
}
