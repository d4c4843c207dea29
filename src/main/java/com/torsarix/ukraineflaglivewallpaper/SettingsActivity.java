/*
 * Builds the settings hub: one button per settings category, each opening SettingsFragmentActivity
 * with a FragmentType and the current adProcessed flag, plus an exit button. Which of the
 * backgrounds and effects buttons appear depends on a scan of decrypted asset names. The
 * adProcessed flag goes out to each child screen and comes back through onActivityResult, so once
 * a child reports that it showed the interstitial, later screens opened from here show a banner
 * instead. A banner and a promotional WebView are set up at the end of onCreate, and the WebView
 * loads only when AdsHelper reports a network connection.
 */
package com.torsarix.ukraineflaglivewallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

/**
 * This class represents Activity which is called when the Settings button on the
 * MainActivity is clicked
 * 
 */

public class SettingsActivity extends Activity implements View.OnClickListener {

	/**
	 * Starts false and is overwritten by the extra of any child result that carries data.
	 */
	public boolean adProcessed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Called before any child screen can be opened; the child screens check
		// AdsHelper.interstitial and show it only once it reports loaded.
		AdsHelper.loadInterstitial(this);

		setContentView(R.layout.settings_layout);

		Button common = findViewById(R.id.settings_common_button);
		Button animations = findViewById(R.id.settings_animations_button);
		Button background = findViewById(R.id.settings_backgrounds_button);
		Button effects = findViewById(R.id.settings_effects_button);
		// Hidden by default; it is shown below only if some asset name matches an effect key.
		effects.setVisibility(View.GONE);
		Button exit = findViewById(R.id.settings_exit_button);

		common.setOnClickListener(this);
		animations.setOnClickListener(this);

		String[] assets = null;
		try {
			assets = getAssets().list("");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The scan stops at the first decrypted name containing "background" and hides the button.
		// The click listener is attached for every name checked before that, so with no such name
		// the button stays visible and clickable.
		for (String asset : assets) {
			String str = Decryptor.decrypt(asset);
			try {
				if (str.contains("background")) {
					background.setVisibility(View.GONE);
					break;
				}
				background.setOnClickListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		boolean effectsExists = false;
		// Stops at the first decrypted name that contains any entry of effectKeys; for example, a
		// name containing "snowfall" sets effectsExists and both loops end.
		for (String asset : assets) {
			String str = Decryptor.decrypt(asset);
			try {
				for (String key : effectKeys) {
					if (str.contains(key)) {
						effectsExists = true;
						break;
					}
				}
				if (effectsExists) {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (effectsExists) {
			effects.setVisibility(View.VISIBLE);
			effects.setOnClickListener(this);
		}

		exit.setOnClickListener(this);

		loadBannerAd();

		// The decoded prefix with the package name appended is the address given to both the
		// WebView and PromoWebViewClient.
		String appsUrl = new String(Codec.getInstance().decode("aHR0cDovL21pc3RlcmRyb2lkLm5ldC9wcm9tb3Rpb24vYWR2ZXJ0cy8/cGFja2FnZT0="))
				+ getPackageName();

		WebView webView = findViewById(R.id.apps_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setBackgroundColor(Color.BLACK);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.setInitialScale(1);

		PromoWebViewClient apWebViewClient = new PromoWebViewClient(this, appsUrl, webView);
		webView.setWebViewClient(apWebViewClient);

		if (AdsHelper.isNetworkConnected(this)) {
			webView.loadUrl(appsUrl);
		}
	}

	/**
	 * Substrings looked for in decrypted asset names to decide whether the effects button is
	 * shown.
	 */
	public static String[] effectKeys = new String[] { "drops_on_glass", "misted_glass", "frozen_glass", "crash_glass", "overlay", "rain", "snowfall", "spark", "firework", "stamp", "fog", "web" };

	protected boolean loadBannerAd() {
		String bannerAdUnitID = getResources().getString(R.string.bannerAd);
		if (bannerAdUnitID.equals("0")) {
			return false;
		}
		AdView adViewBanner = findViewById(R.id.adViewBanner_settings);
		AdRequest adRequest = new AdRequest.Builder().build();
		adViewBanner.loadAd(adRequest);
		return true;
	}

	/**
	 * call to appropriate activities of application settings, depending
	 * which button is clicked
	 */
	@Override
	public void onClick(View view) {
		// Each category button starts the same activity for a result, differing only in
		// FragmentType and request code 1 to 4; onActivityResult ignores the request code.
		Intent intent;
		switch (view.getId()) {
		case R.id.settings_common_button:
			intent = new Intent(this, SettingsFragmentActivity.class);
			intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.COMMON);
			intent.putExtra("adProcessed", adProcessed);
			startActivityForResult(intent, 1);
			break;
		case R.id.settings_animations_button:
			intent = new Intent(this, SettingsFragmentActivity.class);
			intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.ANIMATIONS);
			intent.putExtra("adProcessed", adProcessed);
			startActivityForResult(intent, 2);
			break;
		case R.id.settings_backgrounds_button:
			intent = new Intent(this, SettingsFragmentActivity.class);
			intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.BACKGROUNDS);
			intent.putExtra("adProcessed", adProcessed);
			startActivityForResult(intent, 3);
			break;
		case R.id.settings_effects_button:
			intent = new Intent(this, SettingsFragmentActivity.class);
			intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.EFFECTS);
			intent.putExtra("adProcessed", adProcessed);
			startActivityForResult(intent, 4);
			break;
		case R.id.settings_exit_button:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child that never called setResult with data, for example one that showed no
		// interstitial, returns null data, so the earlier flag is kept.
		if (data != null) {
			adProcessed = data.getBooleanExtra("adProcessed", false);
		}
	}
}
