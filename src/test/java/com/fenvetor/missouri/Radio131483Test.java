package com.fenvetor.missouri;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Radio131483's jobs (StationTest). */
@RunWith(RobolectricTestRunner.class)
public class Radio131483Test extends StationTest {
	public Radio131483Test() {
		super("Radio131483");
	}
}
