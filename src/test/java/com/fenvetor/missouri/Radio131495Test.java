/*
 * Passes Radio131495 to StationJobs' constructor, overriding nothing it inherits.
 */
package com.fenvetor.missouri;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Radio131495's jobs: those of StationJobs. */
@RunWith(RobolectricTestRunner.class)
public class Radio131495Test extends StationJobs {
    public Radio131495Test() {
        super("Radio131495");
    }
}
