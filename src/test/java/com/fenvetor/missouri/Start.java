/*
 * Runs one station end to end and reports what a user would see, as text and as an image. It reads
 * the station from a system property, launches it through Host and gives it two seconds of
 * simulated time. It then prints the action bar title, every laid-out list row (marking the row
 * whose background is the current-item color) and the now-playing line with its time and play or
 * pause state. Finally it draws the decor view into an ARGB bitmap and writes it as a PNG named
 * after the station under target.
 */
package com.fenvetor.missouri;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/**
 * The start command (README "Start"), not a test: surefire's default run leaves it out, as its name
 * matches none of the default includes. Under Robolectric, the host stand-in, it launches the
 * launcher entry of the station named by -Dstation as a user would, lets it play for two seconds,
 * prints what the screen shows and saves a screenshot as target/STATION.png. The stubs/ server
 * must be running on port 18000.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
	@Test
	public void start() throws Exception {
		// The property value is passed to Host.launch and also names the screenshot file.
		String station = System.getProperty("station", "Radio131472");
		Host host = new Host();
		// The host's media framework: every source plays, for an hour at most.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(3600000, 0));
		// The launched activity must be a SherlockListActivity, or this cast throws
		// ClassCastException.
		SherlockListActivity screen = (SherlockListActivity) host.launch(station).get();
		host.idleFor(Duration.ofSeconds(2));

		View title = screen.getSupportActionBar().getCustomView();
		System.out.println("== " + station);
		// Falls back to the activity title when the custom action bar view is missing or is not a
		// TextView.
		System.out.println("title: " + ((title instanceof TextView) ? ((TextView) title).getText() : screen.getTitle()));
		ListView list = screen.getListView();
		int current = screen.getResources().getColor(R.color.current_item);
		// getChildCount covers only the rows currently laid out on screen, not every adapter
		// entry.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A row is marked only when its background is a ColorDrawable of exactly the
			// current-item color; any other drawable counts as unmarked.
			boolean marked = (row.getBackground() instanceof ColorDrawable)
					&& ((ColorDrawable) row.getBackground()).getColor() == current;
			System.out.println((marked ? "> " : "  ") + ((TextView) row.findViewById(R.id.item_title)).getText()
					+ " | " + ((TextView) row.findViewById(R.id.item_description)).getText());
		}
		System.out.println("now playing: " + ((TextView) screen.findViewById(R.id.track_title)).getText() + " "
				+ ((TextView) screen.findViewById(R.id.time_current)).getText() + " ["
				+ ((screen.findViewById(R.id.pause).getVisibility() == View.VISIBLE) ? "pause" : "play") + "]");

		View window = screen.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the decor view, which the w360dp-h640dp qualifier
		// fixes.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		File file = new File("target", station + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			// Quality 100 has no effect on PNG, which is lossless. FileOutputStream needs the
			// target directory to exist already.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}
}
