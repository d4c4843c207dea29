/*
 * Opens SettingsFragmentActivity under Robolectric for each FragmentType, passing the type in the
 * "FRAGMENT" extra, and checks every screen against the app's default SharedPreferences. Tests
 * write to those preferences before opening a screen to change what it shows, and read them
 * afterwards to see what the screen stored. The helpers reopen the animations screen or the
 * backgrounds gallery dialog on each call, so every check reflects the preferences as they are at
 * that moment. The tests cover which keys each screen offers, slider and checkbox writes, the
 * stored gallery pick, and the effects list.
 */
package com.torsarix.ukraineflaglivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentActivityTest {

	/**
	 * The same default preferences the activity reads, so a commit here before open() changes what
	 * the screen builds.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		SettingsFragmentActivity.anyPrefChanged = 0;
	}

	private SettingsFragmentActivity open(SettingsFragmentActivity.FragmentType type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsFragmentActivity.class);
		intent.putExtra("FRAGMENT", type);
		// setup() runs the activity through create, start and resume, so preferences and the
		// gallery dialog already exist when it returns.
		return Robolectric.buildActivity(SettingsFragmentActivity.class, intent).setup().get();
	}

	@Test
	public void commonShowsPeriodTransitionDoubleTapAndVolume() {
		SettingsFragmentActivity activity = open(SettingsFragmentActivity.FragmentType.COMMON);
		for (String key : new String[] { "period", "transition", "double_tap", "volumeLevel" }) {
			assertNotNull(key, activity.findPreference(key));
		}
	}

	private PreferenceCategory animations() {
		return (PreferenceCategory) open(SettingsFragmentActivity.FragmentType.ANIMATIONS).findPreference("animationsCategory");
	}

	@Test
	public void animationsShowOneSliderPerCrowdInTheEnginesOrder() {
		PreferenceCategory category = animations();
		// the heart crowd; rain and snowfall wait for their effect, and the flag is no crowd
		assertEquals(1, category.getPreferenceCount());
		SeekBarPref heart = (SeekBarPref) category.getPreference(0);
		assertEquals("seekBar1", heart.getKey());
		ViewGroup view = (ViewGroup) heart.getView(null, null);
		Bitmap thumbnail = ((BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable()).getBitmap();
		assertEquals(100, thumbnail.getWidth());
		assertEquals(100, thumbnail.getHeight());

		// commit writes synchronously, so the screen opened on the next line already sees rain
		// enabled.
		prefs.edit().putString("effects", "rain_enabled").commit();
		category = animations();
		assertEquals(2, category.getPreferenceCount());
		SeekBarPref rain = (SeekBarPref) category.getPreference(1);
		assertEquals("seekBar2", rain.getKey());
		// The slider field is read only after getView has built the row, hence this call with its
		// result ignored.
		rain.getView(null, null);
		assertEquals(100, rain.slider.getMax());
		assertEquals(100, rain.slider.getProgress());
	}

	@Test
	public void slidersAndCheckboxesStoreWhatTheEngineReads() {
		SeekBarPref heart = (SeekBarPref) animations().getPreference(0);
		ViewGroup view = (ViewGroup) heart.getView(null, null);
		CheckBox check = (CheckBox) view.getChildAt(1);
		assertTrue(heart.slider.isEnabled());
		assertEquals(10, heart.slider.getProgress());

		// Moving the slider must write seekBar1 at once and raise anyPrefChanged, with no save
		// step in between.
		heart.slider.setProgress(42);
		assertEquals(42, prefs.getInt("seekBar1", 0));
		assertTrue(SettingsFragmentActivity.anyPrefChanged > 0);

		// Unchecking stores seekBarEnabled1 as false and disables the slider; checking it again
		// re-enables the slider.
		check.setChecked(false);
		assertFalse(prefs.getBoolean("seekBarEnabled1", true));
		assertFalse(heart.slider.isEnabled());
		check.setChecked(true);
		assertTrue(heart.slider.isEnabled());
	}

	private View row(ListAdapter gallery, int position) {
		// A null convertView makes the adapter build a fresh row, so checked state and thumbnails
		// show its current data.
		return gallery.getView(position, null, null);
	}

	private boolean checked(ListAdapter gallery, int position) {
		return ((CheckedTextView) row(gallery, position).findViewById(R.id.check)).isChecked();
	}

	private ListView gallery() {
		open(SettingsFragmentActivity.FragmentType.BACKGROUNDS);
		// Opening BACKGROUNDS leaves the gallery as the latest AlertDialog, whose list holds the
		// rows.
		return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
	}

	private void pick(ListView gallery, int position) {
		// The position doubles as the row id; idling the main looper then runs posted work, so the
		// preference is written before the next read.
		gallery.performItemClick(row(gallery.getAdapter(), position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backgroundsOpenTheGalleryAndStoreThePick() {
		ListView gallery = gallery();
		ListAdapter adapter = gallery.getAdapter();
		// Row 0 is the "Dynamic" entry and rows 1 to 3 are image backgrounds.
		assertEquals(4, adapter.getCount());
		assertEquals("Dynamic", ((CheckedTextView) row(adapter, 0).findViewById(R.id.check)).getText().toString());
		assertTrue(checked(adapter, 0));
		for (int i = 1; i < 4; i++) {
			// thumbnails of the 320 x 200 backgrounds, decoded at one eighth
			Bitmap thumbnail = ((BitmapDrawable) ((ImageView) row(adapter, i).findViewById(R.id.image)).getDrawable()).getBitmap();
			// 320 / 8 = 40 and 200 / 8 = 25.
			assertEquals(40, thumbnail.getWidth());
			assertEquals(25, thumbnail.getHeight());
		}

		pick(gallery, 2);
		String picked = prefs.getString("listBackground", "-1");
		// The stored value is passed through Decryptor.decrypt, and the result must start with
		// "ground_".
		assertTrue(Decryptor.decrypt(picked).startsWith("ground_"));
		gallery = gallery();
		assertTrue(checked(gallery.getAdapter(), 2));
		assertFalse(checked(gallery.getAdapter(), 0));

		pick(gallery, 0);
		// A null default makes the check fail if the key is missing, so picking Dynamic must store
		// "-1" explicitly.
		assertEquals("-1", prefs.getString("listBackground", null));
	}

	@Test
	public void effectsListEachEffectOfThePackOnceAndKeepTheMist() {
		SettingsFragmentActivity activity = open(SettingsFragmentActivity.FragmentType.EFFECTS);
		ListPreference effects = (ListPreference) activity.findPreference("effects");
		Map<String, String> shown = new HashMap<String, String>();
		for (int i = 0; i < effects.getEntries().length; i++) {
			shown.put(effects.getEntries()[i].toString(), effects.getEntryValues()[i].toString());
		}
		// The map keeps only one pair per label, so a label listed twice would vanish there; this
		// count of 12 is what catches it. Entry order is not checked.
		assertEquals(12, effects.getEntries().length);
		Map<String, String> expected = new HashMap<String, String>();
		String[] pairs = { "None", "0", "Drops on glass", "drops_on_glass", "Misted glass", "misted_glass",
				"Frozen glass", "frozen_glass", "Crash glass", "crash_glass", "Overlay", "overlay_enabled",
				"Rain", "rain_enabled", "Snowfall", "snowfall_enabled", "Sparks", "sparks_enabled",
				"Fireworks", "fireworks_enabled", "Stamps", "stamps_enabled", "Web", "web_enabled" };
		for (int i = 0; i < pairs.length; i += 2) {
			expected.put(pairs[i], pairs[i + 1]);
		}
		assertEquals(expected, shown);
		// The mist setting is a preference of its own on this screen, apart from the effects list.
		assertNotNull(activity.findPreference("mist_enabled"));
	}
}
