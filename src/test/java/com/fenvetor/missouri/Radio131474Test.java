package com.fenvetor.missouri;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Radio131474's jobs, from its launcher entry: the same as its sibling Radio131475's, whose helper
 * set, playlist manager, data and screen it shares, so it runs that station's tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio131474Test extends Radio131475Test {
    public Radio131474Test() {
        super("Radio131474");
    }
}
