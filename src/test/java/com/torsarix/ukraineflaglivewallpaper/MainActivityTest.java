package com.torsarix.ukraineflaglivewallpaper;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensWithItsThreeButtons() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals("Preview", ((Button) activity.findViewById(R.id.preview_button)).getText().toString());
		assertEquals("Settings", ((Button) activity.findViewById(R.id.settings_button)).getText().toString());
		assertEquals("Exit", ((Button) activity.findViewById(R.id.exit_button)).getText().toString());
	}
}
