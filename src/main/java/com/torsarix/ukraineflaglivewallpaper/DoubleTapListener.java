/*
 * Opens the settings screen when the wallpaper is double-tapped, unless the "double_tap"
 * preference is off; it counts as on when unset.
 */
package com.torsarix.ukraineflaglivewallpaper;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    final LiveWallpaperService.WallpaperEngine engine;

    DoubleTapListener(LiveWallpaperService.WallpaperEngine engine){
        this.engine = engine;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (engine.prefs.getBoolean("double_tap", true)) {

            // Starting an activity from outside an activity context needs a new task
            Intent flagIntent = new Intent(engine.context, SettingsActivity.class);
            flagIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            engine.context.startActivity(flagIntent);
        }
        // Returning true consumes the double tap even when the preference disables it.
        return true;
    }
}
