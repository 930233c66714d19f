package com.fenvetor.missouri;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Radio131482's jobs (StationTest). */
@RunWith(RobolectricTestRunner.class)
public class Radio131482Test extends StationTest {
	public Radio131482Test() {
		super("Radio131482");
	}
}
