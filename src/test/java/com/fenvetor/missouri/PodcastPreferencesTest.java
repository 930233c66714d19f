/*
 * Drives the preferences screen as a real activity through Robolectric. One test sets each
 * play-mode value in turn and checks both the shown summary and what getDefaultPlayMode reads
 * back. The other inflates the default options menu and checks which items ActionBarHelper takes
 * for itself.
 */
package com.fenvetor.missouri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.preference.ListPreference;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aChosenPlayModeIsShownAndReadBackByGetDefaultPlayMode() {
		PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
		ListPreference playMode = (ListPreference) screen.findPreference("DEFAULT_PLAY_MODE");
		CharSequence[] values = playMode.getEntryValues();
		// One entry per PlayerType, in the same order, so entry value i must read back as
		// PlayerType.values()[i].
		assertEquals(PlayerType.values().length, values.length);

		for (int i = 0; i < values.length; i++) {
			playMode.setValue(values[i].toString());
			assertEquals(playMode.getEntries()[i], playMode.getSummary());
			assertEquals(PlayerType.values()[i], PodcastPreferences.getDefaultPlayMode(context));
		}
	}

	@Test
	public void theMenuFallbackOpensThePreferencesScreenAndPassesOnOtherItems() {
		PodcastPreferences host = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
		MenuBuilder menu = new MenuBuilder(host);
		host.getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);

		// Refresh is not handled here and starts nothing; preferences is handled and starts
		// PodcastPreferences.
		assertFalse(ActionBarHelper.handleOptionsItem(host, menu.findItem(R.id.refresh)));
		assertNull(shadowOf(host).getNextStartedActivity());
		assertTrue(ActionBarHelper.handleOptionsItem(host, menu.findItem(R.id.preferences)));
		assertEquals(new ComponentName(context, PodcastPreferences.class),
				shadowOf(host).getNextStartedActivity().getComponent());
	}
}
