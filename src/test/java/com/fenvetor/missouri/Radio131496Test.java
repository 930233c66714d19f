/*
 * Passes Radio131496 to StationJobs' constructor with no overrides, so only the inherited checks
 * run for this station.
 */
package com.fenvetor.missouri;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Radio131496's jobs: those of StationJobs; its time blinks while paused as the ticker has it. */
@RunWith(RobolectricTestRunner.class)
public class Radio131496Test extends StationJobs {
    public Radio131496Test() {
        super("Radio131496");
    }
}
