package com.torsarix.ukraineflaglivewallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Main screen of the application with preview, settings and exit buttons.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		final Button previewButton = findViewById(R.id.preview_button);

		final Button settingsButton = findViewById(R.id.settings_button);

		final Button exitButton = findViewById(R.id.exit_button);

		previewButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);

		loadBannerAd();

		// The loaded address is the decoded prefix with this app's package name appended, so the
		// page it requests depends on the package.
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

		// The promo page loads only when AdsHelper reports a connection. Otherwise the web view
		// stays empty on its black background.
		if (AdsHelper.isNetworkConnected(this)) {
			webView.loadUrl(appsUrl);
		}
	}

	protected boolean loadBannerAd() {
		String bannerAdUnitID = getResources().getString(R.string.bannerAd);
		// A banner unit ID of "0" in resources turns the banner off. The AdView is then left
		// untouched and false is returned.
		if (bannerAdUnitID.equals("0")) {
			return false;
		}

		AdView adViewBanner = findViewById(R.id.adViewBanner_main);
		AdRequest adRequest = new AdRequest.Builder().build();
		adViewBanner.loadAd(adRequest);
		return true;
	}

	/**
	 * when the Preview button is clicked MainActivity finishes and calls the activity where user can preview the wallpaper.
	 * when the Settings button is clicked calls SettingsActivity where user can change settings of wallpaper
	 * when the Exit button is clicked application finishes if the "no_thanks" preference is enabled in shared preferences, otherwise dialog window is 
	 * shown and wallpaper can be rated
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.preview_button:
			// This activity finishes before the preview starts, so leaving the preview does not
			// come back here.
			finish();
			startActivity(new Intent(this, Preview.class));
			break;

		case R.id.settings_button:
			Intent intent = new Intent(this, SettingsActivity.class);
			intent.putExtra("parent", "MainActivity");
			startActivity(intent);
			break;

		case R.id.exit_button:
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
			// A missing "no_thanks" preference reads as false, so the dialog is shown until that
			// preference is set true.
			boolean dontShow = preferences.getBoolean("no_thanks", false);
			if (!dontShow) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(this.getTitle());
				// Cancelable lets back or an outside touch close the dialog without finishing the
				// activity.
				alertDialogBuilder.setCancelable(true);
				alertDialogBuilder.setPositiveButton(R.string.rate, new RateClickListener(this));
				alertDialogBuilder.setNeutralButton(R.string.exit, new ExitClickListener(this));
				alertDialogBuilder.setNegativeButton(R.string.no_thanks, new NoThanksClickListener(this));

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} else {
				finish();
			}
			break;
		}
	}
}
