package com.fenvetor.missouri;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Radio131481's jobs (StationTest). */
@RunWith(RobolectricTestRunner.class)
public class Radio131481Test extends StationTest {
	public Radio131481Test() {
		super("Radio131481");
	}
}
