package com.fenvetor.missouri;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.util.DataSource;

/** Radio131488's jobs (StationJobs): its list ends with a file the station server serves. */
public class Radio131488Test extends StationJobs {
    @Override
    String station() {
        return "Radio131488";
    }

    @Override
    List<String> second() {
        return Arrays.asList("Station track", "A one-second track from the station server");
    }

    @Override
    DataSource secondSource() throws IOException {
        return DataSource.toDataSource("http://localhost:18000/track.wav");
    }
}
