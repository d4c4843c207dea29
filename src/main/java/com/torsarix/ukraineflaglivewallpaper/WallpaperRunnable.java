/*
 * Draws one engine frame each time run is called.
 */
package com.torsarix.ukraineflaglivewallpaper;

class WallpaperRunnable implements Runnable {
    final LiveWallpaperService.WallpaperEngine engine;

    WallpaperRunnable(LiveWallpaperService.WallpaperEngine engine){
        this.engine = engine;
    }

    @Override
    public void run() {
        this.engine.drawFrame();
    }
}
