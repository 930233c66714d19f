package com.fenvetor.missouri;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Radio131496's jobs: those of StationJobs, and the menu's current track entry, which always says there is none. */
@RunWith(RobolectricTestRunner.class)
public class Radio131496Test extends StationJobs {
    public Radio131496Test() {
        super("Radio131496");
    }

    @Test
    public void goingToTheCurrentTrackSaysThereIsNone() throws Exception {
        launch();

        screen.menu(R.id.goto_current_track);
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());
    }
}
