package com.fenvetor.missouri;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Radio131502's jobs from its launcher entry, as StationJobs has them, and its own go-to entry. */
@RunWith(RobolectricTestRunner.class)
public class Radio131502Test extends StationJobs {
    public Radio131502Test() {
        super("Radio131502");
    }

    @Test
    public void theGoToEntryOnlySaysThereIsNoCurrentTrack() throws Exception {
        launch();

        screen.menu(R.id.goto_current_track);
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());
    }
}
