/*
 * Passes the name Radio131494 to StationJobs' constructor and overrides nothing, so every check is
 * an inherited one.
 */
package com.fenvetor.missouri;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Radio131494's jobs: those of StationJobs; its ticker runs the other way round, and the time still blinks only while paused. */
@RunWith(RobolectricTestRunner.class)
public class Radio131494Test extends StationJobs {
    public Radio131494Test() {
        super("Radio131494");
    }
}
