/*
 * Passes Radio131480 to StationJobs' constructor with no overrides, so only the inherited checks
 * run for this station.
 */
package com.fenvetor.missouri;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Radio131480's jobs from its launcher entry: a .pls link and a bundled tone, as StationJobs has them. */
@RunWith(RobolectricTestRunner.class)
public class Radio131480Test extends StationJobs {
    public Radio131480Test() {
        super("Radio131480");
    }
}
