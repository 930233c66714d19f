package com.fenvetor.missouri;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Radio131480's jobs (StationTest). */
@RunWith(RobolectricTestRunner.class)
public class Radio131480Test extends StationTest {
	public Radio131480Test() {
		super("Radio131480");
	}
}
