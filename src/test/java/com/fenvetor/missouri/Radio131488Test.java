/*
 * Runs StationJobs for Radio131488 and overrides only what the second row is expected to show and
 * play.
 */
package com.fenvetor.missouri;

import java.util.Arrays;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

/** Radio131488's jobs from its launcher entry: a .pls link, then a file on the station's server. */
@RunWith(RobolectricTestRunner.class)
public class Radio131488Test extends StationJobs {
    public Radio131488Test() {
        super("Radio131488");
    }

    @Override
    List<String> second() {
        // The second row's expected title and description.
        return Arrays.asList("Station track", "A one-second track from the station server");
    }

    @Override
    DataSource secondSource() {
        // Same host and port 18000 that the other tests start StreamServer on.
        return DataSource.toDataSource("http://localhost:18000/track.wav");
    }
}
