/*
 * Exercises ShareActionProvider in two forms inside a PodcastPreferences activity: as a share
 * submenu and as an ActivityChooserView action widget. setUp inflates the radio list options menu
 * into a MenuBuilder and keeps its share item. Each test first registers text/plain share targets
 * with the shadow package manager. It then calls provider() to set a history file and share intent
 * before opening the menu or the widget. Launches are read from the shadow activity. Ranking is
 * checked through the rebuilt submenu and through the ActivityChooserModel for the widget's
 * history file.
 */
package com.fenvetor.missouri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.FrameLayout;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {
	private PodcastPreferences host;
	private MenuBuilder menu;
	private MenuItem share;

	@Before
	public void setUp() {
		// setup() runs the activity through its start lifecycle, so its menu inflater and package
		// manager are ready for the menu below.
		host = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
		menu = new MenuBuilder(host);
		host.getSupportMenuInflater().inflate(R.menu.radio_list_options_menu, menu);
		share = menu.findItem(R.id.share);
	}

	/** Installs an app whose activity takes text shares (the host's part). */
	private ComponentName installSharer(String label) throws Exception {
		ComponentName component = new ComponentName("org.example." + label, "org.example.Send");
		// The nonLocalizedLabel is the title the submenu shows, which is why the tests compare
		// titles against these labels.
		shadowOf(host.getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = label;
		// ACTION_SEND, the default category and text/plain match the intent built in provider(),
		// so every installed sharer resolves for it.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(host.getPackageManager()).addIntentFilterForActivity(component, filter);
		return component;
	}

	private ShareActionProvider provider(String historyFile) {
		ShareActionProvider provider = (ShareActionProvider) share.getActionProvider();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "Listening to a station");
		// Each test passes its own history file name, so choices recorded by one test do not rank
		// the targets in another.
		provider.setHistoryFileName(historyFile);
		provider.setShareIntent(intent);
		return provider;
	}

	@Test
	public void theShareSubmenuListsTheTargetsSendsTheChosenOneAndRanksItFirst() throws Exception {
		ComponentName mail = installSharer("Mail");
		ComponentName chat = installSharer("Chat");
		provider("share_history_menu.xml");

		menu.performIdentifierAction(R.id.share, 0);
		SubMenu targets = share.getSubMenu();
		assertEquals(2, targets.size());
		// The order of the resolved targets is not fixed. The test therefore takes whichever title
		// landed second and checks the pair as a set.
		String second = targets.getItem(1).getTitle().toString();
		assertEquals(new HashSet<String>(Arrays.asList("Mail", "Chat")),
				new HashSet<String>(Arrays.asList(targets.getItem(0).getTitle().toString(), second)));

		// Id 1 is the second row, as the next assertion shows by matching the launched component
		// to the title read at index 1. Choosing it must launch that app and record the choice.
		targets.performIdentifierAction(1, 0);
		Intent sent = shadowOf(host).getNextStartedActivity();
		assertEquals(second.equals("Chat") ? chat : mail, sent.getComponent());
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Listening to a station", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(host.getFileStreamPath("share_history_menu.xml").exists());

		menu.performIdentifierAction(R.id.share, 0);
		// After one recorded choice, the chosen target heads the rebuilt submenu.
		assertEquals(second, share.getSubMenu().getItem(0).getTitle().toString());
	}

	@Test
	public void theActionBarWidgetListsAllButTheDefaultWhichItsButtonThenSends() throws Exception {
		installSharer("Mail");
		installSharer("Chat");
		installSharer("Notes");
		ActivityChooserView widget = (ActivityChooserView) provider("share_history_widget.xml")
				.onCreateActionView();
		FrameLayout bar = new FrameLayout(host);
		host.addContentView(bar, new FrameLayout.LayoutParams(-1, -1));
		bar.addView(widget);
		// Idling the main looper runs the posted layout and loading work, so the widget has its
		// activities before the clicks.
		shadowOf(Looper.getMainLooper()).idle();
		// Reads the ranked order for the same history file. The expected first row and the adapter
		// count are taken from it rather than hard-coded.
		ActivityChooserModel model = ActivityChooserModel.get(host, "share_history_widget.xml");

		widget.expandActivitiesButton.performClick();
		assertTrue(widget.getListPopupWindow().isShowing());
		// the default activity has its own button, so row 0 is the model's second activity
		assertEquals(model.getActivityCount() - 1, widget.adapter.getCount());
		String row0 = model.getActivity(1).activityInfo.packageName;
		widget.getListPopupWindow().performItemClick(0);
		assertEquals(row0, shadowOf(host).getNextStartedActivity().getComponent().getPackageName());

		// Choosing row 0 ranked that package first, so the default button now launches the same
		// package.
		widget.defaultActivityButton.performClick();
		assertEquals(row0, shadowOf(host).getNextStartedActivity().getComponent().getPackageName());
	}
}
