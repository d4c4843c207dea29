/*
 * Runs SettingsActivity under Robolectric and checks that each of its four menu buttons starts
 * SettingsFragmentActivity with the matching fragment type, and that the exit button finishes it.
 * The second test follows the ad flow across screens. The first screen opened uses up the loaded
 * interstitial and shows no banner. Its OK result is fed back to the menu, after which the next
 * screen is started with adProcessed true. That screen shows a banner AdView of 50 dp beside a
 * list of nonzero height.
 */
package com.torsarix.ukraineflaglivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void menuOpensEachScreenAndExits() {
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		int[] buttons = { R.id.settings_common_button, R.id.settings_animations_button,
				R.id.settings_backgrounds_button, R.id.settings_effects_button };
		String[] words = { "Common", "Animations", "Backgrounds", "Effects" };
		for (int i = 0; i < buttons.length; i++) {
			Button button = (Button) activity.findViewById(buttons[i]);
			assertEquals(View.VISIBLE, button.getVisibility());
			assertEquals(words[i], button.getText().toString());
			button.performClick();
			// getNextStartedActivity removes the intent it returns, so each pass of the loop sees
			// only the intent its own click started.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(SettingsFragmentActivity.class.getName(), intent.getComponent().getClassName());
			// Button i is paired with FragmentType.values()[i], so the buttons array must stay in
			// the enum's declaration order.
			assertEquals(SettingsFragmentActivity.FragmentType.values()[i], intent.getSerializableExtra("FRAGMENT"));
			// The default is true, so this passes only if the extra is present and set to false.
			assertFalse(intent.getBooleanExtra("adProcessed", true));
		}
		activity.findViewById(R.id.settings_exit_button).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstScreenShowsTheInterstitialAndLaterOnesABanner() {
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		// InterstitialAd.loadAd is what sets the loaded flag, so this checks that creating the
		// menu already loaded the ad the first screen will use.
		assertTrue(AdsHelper.interstitial.isLoaded());

		activity.findViewById(R.id.settings_common_button).performClick();
		Intent first = shadowOf(activity).getNextStartedActivity();
		SettingsFragmentActivity common = Robolectric.buildActivity(SettingsFragmentActivity.class, first).setup().get();
		// InterstitialAd.show clears the loaded flag, so false here means the common screen showed
		// the interstitial.
		assertFalse(AdsHelper.interstitial.isLoaded());
		assertEquals(0, ((LinearLayout) common.findViewById(R.id.adViewBanner_LinearLayout)).getChildCount());
		assertEquals(Activity.RESULT_OK, shadowOf(common).getResultCode());
		// Delivers the common screen's OK result back to the menu; the adProcessed true expected
		// in the next launch depends on this step.
		shadowOf(activity).receiveResult(first, Activity.RESULT_OK, shadowOf(common).getResultIntent());

		activity.findViewById(R.id.settings_effects_button).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("adProcessed", false));
		SettingsFragmentActivity effects = Robolectric.buildActivity(SettingsFragmentActivity.class, next).setup().get();
		LinearLayout banner = (LinearLayout) effects.findViewById(R.id.adViewBanner_LinearLayout);
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof AdView);

		View root = effects.getWindow().getDecorView();
		// Views have no size until measured and laid out, so the window is laid out at a fixed 480
		// x 800 px before any height is read.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		assertTrue(effects.findViewById(android.R.id.list).getHeight() > 0);
		float density = effects.getResources().getDisplayMetrics().density;
		// AdSize.BANNER is 50 dp, so at density 2 the banner must be 100 px high.
		assertEquals(Math.round(50 * density), banner.getChildAt(0).getHeight());
	}
}
