/*
 * Checks Decryptor against the app's shipped assets under Robolectric. The names that decrypt to
 * something non-empty must be exactly PACK's names. Each listed file's decrypted stream must be a
 * WAV starting with RIFF or an image of the listed size. Text that is not whole cipher text must
 * decrypt to an empty string rather than throw.
 */
package com.torsarix.ukraineflaglivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DecryptorTest {

	/** The placeholder pack: plain name and image size (0 x 0 for the sound). */
	private static final String[] PACK = {
			"ground_1_hor.png 320 200", "ground_2_hor.png 320 200", "ground_3_hor.png 320 200",
			"sprite_static_2fr_30pr_0pos0pos.png 120 40", "sprite_heart_tr_2fr_5pr_1gr_1wd.png 80 40",
			"sprite_rain_tr_1fr_3pr_20gr_2wd.png 8 32", "sprite_snowfall_tr_1fr_2pr_3gr_1wd.png 32 32",
			"drops_on_glass_hor.png 320 200", "drops_on_glass_vert.png 200 320",
			"misted_glass_hor.png 320 200", "misted_glass_vert.png 200 320",
			"frozen_glass_hor.png 320 200", "frozen_glass_vert.png 200 320",
			"crash_glass_hor.png 320 200", "crash_glass_vert.png 200 320",
			"web_1_hor.png 320 200", "web_1_vert.png 200 320", "overlay_1.png 320 200", "fog_1.png 320 60",
			"spark_1fr_3pr.png 16 16", "firework_1fr_3pr.png 16 16", "stamp_static_1fr_10pr.png 40 40",
			"tap_sound_1.wav 0 0" };

	@Test
	public void shippedAssetsDecryptToThePlaceholderPack() throws IOException {
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		Map<String, String> shipped = new HashMap<String, String>();
		for (String asset : assets.list("")) {
			String name = Decryptor.decrypt(asset);
			// framework asset paths are no cipher text
			if (!name.isEmpty()) {
				shipped.put(name, asset);
			}
		}
		// Comparing the map's size with PACK catches extra decrypted names, and the loop below
		// catches missing ones; two assets decrypting to one name would collapse into a single
		// entry.
		assertEquals(PACK.length, shipped.size());
		for (String entry : PACK) {
			// Each entry splits on single spaces into name, width and height; the sound's width
			// and height go unused.
			String[] parts = entry.split(" ");
			assertTrue(parts[0], shipped.containsKey(parts[0]));
			byte[] bytes = Decryptor.decryptStream(assets.open(shipped.get(parts[0])));
			if (parts[0].endsWith(".wav")) {
				assertEquals("RIFF", new String(bytes, 0, 4));
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inJustDecodeBounds, BitmapFactory fills only outWidth and outHeight and
				// allocates no pixels, so the check compares the header's size, for example "320
				// 200" for ground_1_hor.png.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
				assertEquals(parts[0], parts[1] + " " + parts[2], options.outWidth + " " + options.outHeight);
			}
		}
	}

	@Test
	public void textThatIsNoWholeCipherTextGivesEmpty() {
		assertEquals("", Decryptor.decrypt("images/android_logo.png"));
		assertEquals("", Decryptor.decrypt("not+url/safe"));
		// 9 bytes: no whole number of 8-byte blocks
		assertEquals("", Decryptor.decrypt("AAAAAAAAAAAA"));
	}
}
