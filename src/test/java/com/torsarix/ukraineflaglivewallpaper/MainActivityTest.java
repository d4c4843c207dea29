/*
 * Starts MainActivity under Robolectric and checks its screen: the button texts, the banner
 * background, and the promo WebView, which loads only on a connected network. The WebView's client
 * keeps its own page and hands other links to an ACTION_VIEW intent. Each button is then followed.
 * Preview goes through Preview to the system live-wallpaper screen, and Settings opens
 * SettingsActivity with a parent extra. Exit shows a dialog whose Rate, Exit and No thanks choices
 * all finish the activity; No thanks also saves no_thanks, so later exits skip the dialog.
 */
package com.torsarix.ukraineflaglivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity start() {
		return Robolectric.setupActivity(MainActivity.class);
	}

	/**
	 * Sets what ConnectivityManager reports as the active network; null means there is none.
	 */
	private void setNetwork(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	@Test
	public void opensWithItsButtonsBannerAndPromoPage() {
		// A connected Wi-Fi network lets the promo page load; its URL ends with the package name.
		setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MainActivity activity = start();
		assertEquals("Preview", ((Button) activity.findViewById(R.id.preview_button)).getText().toString());
		assertEquals("Settings", ((Button) activity.findViewById(R.id.settings_button)).getText().toString());
		assertEquals("Exit", ((Button) activity.findViewById(R.id.exit_button)).getText().toString());
		assertNotNull(activity.findViewById(R.id.adViewBanner_main).getBackground());
		WebView webView = (WebView) activity.findViewById(R.id.apps_web_view);
		assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith(activity.getPackageName()));
	}

	@Test
	public void promoPageWaitsForAConnectedNetwork() {
		// Neither no network nor a connecting one may leave any URL loaded in the WebView.
		setNetwork(null);
		assertNull(shadowOf((WebView) start().findViewById(R.id.apps_web_view)).getLastLoadedUrl());
		setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		assertNull(shadowOf((WebView) start().findViewById(R.id.apps_web_view)).getLastLoadedUrl());
	}

	@Test
	public void promoLinksOpenOutsideAndAFailedLoadHidesThePage() {
		MainActivity activity = start();
		WebView webView = (WebView) activity.findViewById(R.id.apps_web_view);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		String promo = shadowOf(webView).getLastLoadedUrl();
		// The client's own promo URL stays in the view (false); any other URL is handed to the
		// system as ACTION_VIEW and the view skips it (true).
		assertEquals(false, client.shouldOverrideUrlLoading(webView, promo));
		assertEquals(true, client.shouldOverrideUrlLoading(webView, "https://example.org/app"));
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://example.org/app", link.getDataString());

		// Any load error hides the WebView, whatever the code or URL.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", promo);
		assertEquals(View.GONE, webView.getVisibility());
	}

	@Test
	public void previewFinishesAndOpensTheLiveWallpaperPreview() {
		MainActivity activity = start();
		// The button finishes MainActivity and starts Preview. Preview, built with that same
		// intent, must start the system live-wallpaper screen for LiveWallpaperService and finish
		// as well.
		activity.findViewById(R.id.preview_button).performClick();
		assertTrue(activity.isFinishing());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Preview.class.getName(), intent.getComponent().getClassName());

		Preview preview = Robolectric.buildActivity(Preview.class, intent).setup().get();
		Intent system = shadowOf(preview).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, system.getAction());
		assertEquals(new ComponentName(preview, LiveWallpaperService.class),
				system.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		assertTrue(preview.isFinishing());
	}

	@Test
	public void settingsOpensTheSettingsMenu() {
		MainActivity activity = start();
		activity.findViewById(R.id.settings_button).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		// The caller's simple name travels as the "parent" extra.
		assertEquals("MainActivity", intent.getStringExtra("parent"));
	}

	private AlertDialog exitDialog(MainActivity activity) {
		activity.findViewById(R.id.exit_button).performClick();
		// ShadowAlertDialog records the most recently shown dialog, which is how the test gets
		// hold of it.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Clicks a dialog button; the dialog hands the click on through the main looper. */
	private void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the looper runs the queued click, so the listener has acted before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void exitDialogOffersRateExitAndNoThanks() {
		MainActivity activity = start();
		AlertDialog dialog = exitDialog(activity);
		assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
		assertEquals("Rate", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals("No thanks", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		// Rate opens the store page for this package and finishes the activity.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitFinishes() {
		MainActivity activity = start();
		click(exitDialog(activity), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noThanksIsRememberedSoALaterExitFinishesAtOnce() {
		MainActivity activity = start();
		AlertDialog dialog = exitDialog(activity);
		// No thanks finishes and stores no_thanks true. A later activity's exit button then
		// finishes it at once, and the latest dialog is still the first one, so no new dialog was
		// shown.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("no_thanks", false));

		MainActivity later = start();
		later.findViewById(R.id.exit_button).performClick();
		assertTrue(later.isFinishing());
		assertSame(dialog, ShadowAlertDialog.getLatestDialog());
	}
}
