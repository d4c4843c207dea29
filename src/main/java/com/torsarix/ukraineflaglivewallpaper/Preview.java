/*
 * Starts the system screen that previews and sets a live wallpaper, naming LiveWallpaperService as
 * the component to show, then finishes so this activity does not stay behind that screen.
 */
package com.torsarix.ukraineflaglivewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the system live-wallpaper preview of this wallpaper and finishes.
 */
public class Preview extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
				new ComponentName(this, LiveWallpaperService.class));
		startActivity(intent);
		finish();
	}
}
