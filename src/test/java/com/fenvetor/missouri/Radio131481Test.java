/*
 * Passes Radio131481 to StationJobs' constructor with no overrides, so only the inherited checks
 * run for this station.
 */
package com.fenvetor.missouri;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Radio131481's jobs from its launcher entry: a .pls link and a bundled tone, as StationJobs has them. */
@RunWith(RobolectricTestRunner.class)
public class Radio131481Test extends StationJobs {
    public Radio131481Test() {
        super("Radio131481");
    }
}
