/*
 * Shows one settings screen chosen by the FragmentType extra, trimming or filling its preferences
 * according to the decrypted names of the app's assets. COMMON drops transition and period when a
 * background asset exists and keeps the volume option only when a sound asset exists. ANIMATIONS
 * adds a SeekBarPref with a thumbnail for each translating sprite, BACKGROUNDS opens the
 * background list at once, and EFFECTS builds its effect choices from the assets found. Every
 * branch ends by showing the interstitial when adProcessed is false, and a banner otherwise. While
 * the activity is resumed, anyPrefChanged counts every shared-preference change.
 */
package com.torsarix.ukraineflaglivewallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsFragmentActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Copied from the launching intent; true means an earlier screen already showed the
	 * interstitial.
	 */
	private boolean adProcessed;

	enum FragmentType {
		COMMON, ANIMATIONS, BACKGROUNDS, EFFECTS
	}

	/**
	 * Default shared preferences; the animations branch reads them to find which effect is
	 * selected.
	 */
	SharedPreferences prefs;

	/**
	 * Static, so a change made through any instance counts; nothing in this class resets it.
	 */
	public static int anyPrefChanged;

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Counts every change, whatever the key, and runs only between onResume and onPause.
		anyPrefChanged++;
	}

	@Override
	protected void onResume() {
		// Registered here and removed in onPause, so changes made while another screen is in front
		// are not counted.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
	}

	
	@Override
	protected void onPause() {
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);		
		super.onPause();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adProcessed = getIntent().getBooleanExtra("adProcessed", false);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.settings_fragment_layout);
		// The code needs both getExtras() and the FRAGMENT extra; every launch from
		// SettingsActivity supplies both.
		FragmentType type = (FragmentType) getIntent().getExtras().get(
				"FRAGMENT");

		String[] assets = null;
		try {
			assets = getAssets().list("");
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (type.equals(FragmentType.COMMON)) {
			addPreferencesFromResource(R.xml.settings_fragment_common);
			PreferenceScreen screen = (PreferenceScreen) findPreference("common_settings_screen");
			Preference transition = findPreference("transition");
			Preference period = findPreference("period");
			Preference volume = findPreference("volumeLevel");

			// Removed first and added back below only if a sound asset exists.
			screen.removePreference(volume);

			// A decrypted name containing "background" removes both the transition and the
			// period options.
			for (String asset : assets) {
				String str = Decryptor.decrypt(asset);
				try {
					if (str.contains("background") ) {
						screen.removePreference(transition);
						screen.removePreference(period);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			for (String asset : assets) {
				String str = Decryptor.decrypt(asset);
				try {
					// Any name with "sound" next to an underscore on either side matches, for
					// example "loop_sound" or "sound_a".
					if (str.contains("_sound_") || str.contains("sound_")
							|| str.contains("_sound")) {
						screen.addPreference(volume);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Showing the interstitial sets the result that SettingsActivity stores; if it was
			// shown before, a banner is added instead.
			if (!adProcessed) {
				showInterstitialAd();
			} else {
				showBannerAd(R.string.bannerAd);
			}
		} else if (type.equals(FragmentType.ANIMATIONS)) {
			addPreferencesFromResource(R.xml.settings_fragment_animations);
			PreferenceCategory category = (PreferenceCategory) findPreference("animationsCategory");

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes only the dimensions into outWidth and outHeight; the full bitmap is decoded
			// separately from the same bytes.
			options.inJustDecodeBounds = true;
			// Counts every sprite that passes the rain and snowfall filter, including sprites
			// without "_tr_" that get no preference, so the key seekBarN names the Nth such sprite
			// in sorted order.
			int count = 1;

			// The effects screen stores the chosen effect as the value of "effects".
			boolean rain_enabled = prefs.getString("effects", "0").equals("rain_enabled");
			boolean snowfall_enabled = prefs.getString("effects", "0").equals("snowfall_enabled");
			// Numbered in the engine's order: WallpaperAssets.loadAssets sorts by decrypted name.
			Arrays.sort(assets, (a, b) -> Decryptor.decrypt(a).trim().compareTo(Decryptor.decrypt(b).trim()));
			for (String asset : assets) {
				String str = Decryptor.decrypt(asset);
				if (str.contains("sprite")) {
					// Rain and snowfall sprites get a slider only while that effect is selected,
					// and they are skipped without advancing count.
					if ((str.contains("_rain") && !rain_enabled)
							|| (str.contains("_snowfall") && !snowfall_enabled)) {
						continue;
					}
					if (str.contains("_tr_")) {
						// The frame count comes from the first underscore-separated part ending in
						// "fr". For "12fr", splitting on letters gives "12", so frames is 12;
						// without such a part it stays 1.
						String[] keys = str.split("_");
						int frames = 1;
						for (String key : keys) {
							if (key.endsWith("fr")) {
								frames = Integer
										.valueOf(key.split("[a-z]")[0]);
								break;
							}
						}
						byte[] encodedBytes = null;
						try {
							encodedBytes = Decryptor.decryptStream(getAssets()
									.open(asset));
						} catch (IOException e) {
							e.printStackTrace();
						}
						InputStream is = new ByteArrayInputStream(encodedBytes);
						BitmapFactory.decodeStream(is, null, options);
						Bitmap bitmap = BitmapFactory.decodeByteArray(
								encodedBytes, 0, encodedBytes.length);
						// first frame of the sprite sheet
						Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								options.outWidth / frames, options.outHeight);
						// For a 1200 by 200 sheet with 12 frames, the crop is 100 by 200, and this
						// stretches it to a 100 by 100 thumbnail without filtering.
						scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap,
								100, 100, false);
						SeekBarPref seekBarPref = new SeekBarPref(this,
								scaledBitmap, count);
						// Rain and snowfall sliders get a maximum and default of 100; other
						// sliders keep SeekBarPref's own values.
						if (str.contains("_rain") || str.contains("_snowfall")) {
							seekBarPref.setMaxValue(100);
							seekBarPref.setDefaultValue(100);
						}
						// The key uses count before it is incremented, so the first sprite gets
						// seekBar1.
						seekBarPref.setKey("seekBar" + count);
						count++;
						category.addPreference(seekBarPref);
					} else {
						count++;
					}
				}
			}
			if (!adProcessed) {
				showInterstitialAd();
			} else {
				showBannerAd(R.string.bannerAd);
			}
		} else if (type.equals(FragmentType.BACKGROUNDS)) {
			addPreferencesFromResource(R.xml.settings_fragment_backgrounds);
			PreferenceScreen screen = (PreferenceScreen) findPreference("backgrounds_settings_screen");
			Preference backgroundList = findPreference("listBackground");
			// Calls the screen's item-click handler with listBackground's order as the position,
			// as if that row had been tapped.
			screen.onItemClick(null, null, backgroundList.getOrder(), 0);
			if (!adProcessed) {
				showInterstitialAd();
			} else {
				showBannerAd(R.string.bannerAd);
			}
		} else if (type.equals(FragmentType.EFFECTS)) {
			addPreferencesFromResource(R.xml.settings_fragment_effects);
			// Each flag limits its effect to a single entry however many assets match; fog_enabled
			// only decides whether the mist option stays.
			boolean overlay_enabled = false, rain_enabled = false, snowfall_enabled = false, sparks_enabled = false, fireworks_enabled = false, stamps_enabled = false, fog_enabled = false;
			// The two lists run in parallel: the label at index i is shown for the value at index
			// i, starting with the none label paired with "0".
			List<String> entriesList = new ArrayList<String>();
			List<String> entryValuesList = new ArrayList<String>();
			entriesList.add(getResources().getString(R.string.none));
			entryValuesList.add("0");

			for (String asset : assets) {
				String str = Decryptor.decrypt(asset);

				// The else-if order matters, because a name that matches an earlier test never
				// reaches a later one. The glass and web tests add one entry for each matching
				// "_hor" name.
				if (str.contains("drops_on_glass") && str.contains("_hor")) {
					entriesList.add(getResources().getString(
							R.string.dropsonGlass));
					entryValuesList.add(getResources().getString(
							R.string.drops_on_glass));
				} else if (str.contains("misted_glass") && str.contains("_hor")) {
					entriesList.add(getResources().getString(
							R.string.mistedGlass));
					entryValuesList.add(getResources().getString(
							R.string.misted_glass));
				} else if (str.contains("frozen_glass") && str.contains("_hor")) {
					entriesList.add(getResources().getString(
							R.string.frozenGlass));
					entryValuesList.add(getResources().getString(
							R.string.frozen_glass));
				} else if (str.contains("crash_glass") && str.contains("_hor")) {
					entriesList.add(getResources().getString(
							R.string.crashGlass));
					entryValuesList.add(getResources().getString(
							R.string.crash_glass));
				} else if (str.contains("overlay_") && !overlay_enabled) {
					entriesList.add(getResources().getString(
							R.string.overlay_enabled));
					entryValuesList.add("overlay_enabled");
					overlay_enabled = true;

				} else if (str.contains("_rain") && !rain_enabled) {
					entriesList.add(getResources().getString(
							R.string.rain_enabled));
					entryValuesList.add("rain_enabled");
					rain_enabled = true;
				} else if (str.contains("_snowfall") && !snowfall_enabled) {
					entriesList.add(getResources().getString(
							R.string.snowfall_enabled));
					entryValuesList.add("snowfall_enabled");
					snowfall_enabled = true;
				} else if (str.contains("spark_") && !sparks_enabled) {
					entriesList.add(getResources().getString(
							R.string.sparks_enabled));
					entryValuesList.add("sparks_enabled");
					sparks_enabled = true;
				} else if (str.contains("firework_") && !fireworks_enabled) {
					entriesList.add(getResources().getString(
							R.string.fireworks_enabled));
					entryValuesList.add("fireworks_enabled");
					fireworks_enabled = true;
				} else if (str.contains("stamp_") && !stamps_enabled) {
					entriesList.add(getResources().getString(
							R.string.stamps_enabled));
					entryValuesList.add("stamps_enabled");
					stamps_enabled = true;

				} else if (str.contains("fog_")) {

					fog_enabled = true;

				} else if (str.contains("web_") && str.contains("_hor")) {
					entriesList.add(getResources().getString(
							R.string.web_enabled));
					entryValuesList.add("web_enabled");
				}

			}

			PreferenceScreen screen = (PreferenceScreen) findPreference("effects_settings_screen");
			ListPreference effect = (ListPreference) findPreference("effects");
			Preference fog = findPreference("mist_enabled");

			// Both arrays are set from lists built in step, so labels and values stay matched by
			// index.
			effect.setEntries(entriesList
					.toArray(new CharSequence[entriesList.size()]));
			effect.setEntryValues(entryValuesList
					.toArray(new CharSequence[entryValuesList.size()]));

			if (!fog_enabled) {
				screen.removePreference(fog);
			}
			if (!adProcessed) {
				showInterstitialAd();
			} else {
				showBannerAd(R.string.bannerAd);
			}
		}
	}

	/**
	 * Returns without effect when already processed, when no interstitial exists, or when it is not
	 * loaded. Otherwise it shows it and returns adProcessed true to the caller.
	 */
	private void showInterstitialAd() {
		if (adProcessed
				|| AdsHelper.interstitial == null
				|| (AdsHelper.interstitial != null && !AdsHelper.interstitial
						.isLoaded())) {
			return;
		}
		AdsHelper.interstitial.show();
		Intent intent = new Intent();
		intent.putExtra("adProcessed", true);
		// The launcher receives this result only after this activity finishes; it reaches
		// SettingsActivity.onActivityResult.
		setResult(RESULT_OK, intent);
	}

	protected boolean showBannerAd(int bannerAdUnitID) {
		String bannerString = getResources().getString(bannerAdUnitID);
		// A resource value of "0" turns the banner off, and the view is then never created or
		// added.
		if (!bannerString.equals("0")) {
			AdView adViewBanner = new AdView(this);
			adViewBanner.setAdSize(AdSize.BANNER);
			adViewBanner.setAdUnitId(bannerString);

			// Emulators are registered as test devices, so they receive test ads.
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			adViewBanner.loadAd(adRequest);
			// The banner view is added to the layout after loadAd has been called on it.
			LinearLayout layout = this
					.findViewById(R.id.adViewBanner_LinearLayout);
			layout.addView(adViewBanner);
		}
		return false;

	}
}
