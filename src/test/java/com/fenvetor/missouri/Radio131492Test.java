/*
 * Passes the name Radio131492 to StationJobs' constructor and overrides nothing, so every check is
 * an inherited one.
 */
package com.fenvetor.missouri;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Radio131492's jobs: those of StationJobs; its ticker runs the other way round, and the time still blinks only while paused. */
@RunWith(RobolectricTestRunner.class)
public class Radio131492Test extends StationJobs {
    public Radio131492Test() {
        super("Radio131492");
    }
}
