/*
 * Passes the name Radio131493 to StationJobs' constructor and overrides nothing, so every check is
 * an inherited one.
 */
package com.fenvetor.missouri;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Radio131493's jobs: those of StationJobs; its ticker runs the other way round, and the time still blinks only while paused. */
@RunWith(RobolectricTestRunner.class)
public class Radio131493Test extends StationJobs {
    public Radio131493Test() {
        super("Radio131493");
    }
}
