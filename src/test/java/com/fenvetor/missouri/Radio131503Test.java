package com.fenvetor.missouri;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Radio131503's jobs from its launcher entry, as StationJobs has them, and its own go-to entry. */
@RunWith(RobolectricTestRunner.class)
public class Radio131503Test extends StationJobs {
    public Radio131503Test() {
        super("Radio131503");
    }

    @Test
    public void theGoToEntryOnlySaysThereIsNoCurrentTrack() throws Exception {
        launch();

        screen.menu(R.id.goto_current_track);
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());
    }
}
