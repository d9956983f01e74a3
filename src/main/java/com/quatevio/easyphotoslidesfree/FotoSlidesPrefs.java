/*
 * Builds the settings screen from the preferences XML and attaches handlers to three entries found
 * by string-resource keys, which must exist in that XML. The upgrade entry opens a market: URI for
 * a store listing. The feedback entry opens a chooser for a plain-text send with a prefilled
 * subject and recipient. The default-time list seeds its default from Utils and writes each new
 * choice back through Utils.putDefaultTime.
 */
package com.quatevio.easyphotoslidesfree;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.quatevio.easyphotoslidesfree.Engine.Utils;

public class FotoSlidesPrefs extends PreferenceActivity {
    /** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Gets the preferences from the /res/xml directory */
		addPreferencesFromResource(R.xml.preferences);
		
		Preference upgrade = getPreferenceScreen().
			findPreference(getResources().getString(R.string.prefs_upgrade_id));
		upgrade.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW)
				  .setData(Uri.parse("market://details?id=com.quatevio.easyphotoslides"));
				startActivity(goToMarket);
				// Returning false marks the click as not handled, so the preference's default
				// click handling still runs after the intent starts.
				return false;
			}
		});
		
		Preference feedback = getPreferenceScreen().
				findPreference(getResources().getString(R.string.prefs_feedback_id));
		feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						getString(R.string.app_name) + " feedback");
				// EXTRA_EMAIL takes an array of recipient addresses, and here it holds one.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
				emailIntent.setType("text/plain");
				Intent i = Intent.createChooser(emailIntent, "Send feedback");
				startActivity(i);
				// Returning true marks the click as handled.
				return true;
			}
		});
		
		ListPreference pref = (ListPreference)getPreferenceScreen().
				findPreference(getResources().getString(R.string.prefs_defaulttime_key));
		pref.setDefaultValue(Utils.getDefaultTime(this));
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the chosen entry value as a string. It must be numeric, so "5" gives
				// 5 and a non-numeric value throws NumberFormatException. Returning true also lets
				// the preference store the new value.
				Utils.putDefaultTime(FotoSlidesPrefs.this, Integer.parseInt(newValue.toString()));
				return true;
			}
		});

	}
}
