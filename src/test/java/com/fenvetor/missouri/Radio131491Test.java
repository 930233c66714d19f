package com.fenvetor.missouri;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Radio131491, written after Radio131490, does each job Radio131490 does: those jobs run here from
 * its own launcher entry.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio131491Test extends Radio131490Test {
    @Override
    String station() {
        return "Radio131491";
    }
}
