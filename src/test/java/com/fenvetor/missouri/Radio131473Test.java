/*
 * Passes the name Radio131473 to StationJobs' constructor and adds nothing, so the inherited
 * checks run for that station.
 */
package com.fenvetor.missouri;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Radio131473's jobs from its launcher entry: its list is a .pls link and a bundled tone, as
 * StationJobs has it.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio131473Test extends StationJobs {
    public Radio131473Test() {
        super("Radio131473");
    }
}
