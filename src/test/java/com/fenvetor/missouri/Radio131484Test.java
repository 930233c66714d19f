package com.fenvetor.missouri;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.util.DataSource;

/** Radio131484's jobs (StationJobs): its list ends with the tone bundled in its playlist folder. */
public class Radio131484Test extends StationJobs {
    @Override
    String station() {
        return "Radio131484";
    }

    @Override
    List<String> second() {
        return Arrays.asList("Station tone", "A short tone bundled with the app");
    }

    @Override
    DataSource secondSource() throws IOException {
        return host.asset("Radio131484/radio_playlist_515082_504518_131484/tone.wav");
    }
}
