/*
 * Passes the name Radio131471 to StationJobs' constructor and adds nothing, so the inherited
 * checks run for that station.
 */
package com.fenvetor.missouri;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Radio131471's jobs from its launcher entry: its list is a .pls link and a bundled tone, as
 * StationJobs has it.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio131471Test extends StationJobs {
    public Radio131471Test() {
        super("Radio131471");
    }
}
