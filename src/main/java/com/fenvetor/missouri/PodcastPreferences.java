package com.fenvetor.missouri;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

/*
 * PodcastPreferences.java
 * Preferences for viewing Podcasts
 */

public class PodcastPreferences extends SherlockPreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private ListPreference playModePreference;
	
	// method to retrieve the current default play mode
	public static PlayerType getDefaultPlayMode(Context context) {
		PlayerType retVal = PlayerType.STREAM;
		
		SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(context);
		
		if (null != prefs) {
			retVal = PlayerType.valueOf(
					prefs.getString("DEFAULT_PLAY_MODE", 
							PlayerType.STREAM.name()));
		}
		
		return retVal;
	}
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // load the preferences from resource file
        addPreferencesFromResource(R.xml.podcast_prefs);

        // show the app title in the action bar
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
			ActionBarHelper.setDisplayOptions(actionBar, true, false);
			ActionBarHelper.setTitle(actionBar, this.getString(R.string.app_name));
			actionBar.setHomeButtonEnabled(false);
        }

        // The key must match the one in podcast_prefs and the one read by getDefaultPlayMode, and
        // the cast requires that entry to be a ListPreference.
        playModePreference =
        	(ListPreference) getPreferenceScreen().findPreference(
        			"DEFAULT_PLAY_MODE");
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// now set the summaries for the preference items
		playModePreference.setSummary(
				playModePreference.getEntry().toString());

		// register for shared preference changes so the summaries
		// follow the chosen values
		SharedPreferences prefs = 
				PreferenceManager.getDefaultSharedPreferences(this);

		if (null != prefs) {
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, 
			String key) {
		
		// findPreference returns null for keys not on this screen, and instanceof is false for
		// null, so such changes are ignored.
		Preference pref = this.findPreference(key);
		if (pref instanceof ListPreference) {
			pref.setSummary(((ListPreference) pref).getEntry());
		}		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
    protected void onStop() {
		super.onStop();
		ActivityTracker.onStop(this);
    }
}
