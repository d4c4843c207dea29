/*
 * Runs an animated live wallpaper. Each engine sorts the bundled background assets into portrait
 * and landscape lists. reloadSettings loads bitmaps and effect choices through WallpaperAssets.
 * drawFrame redraws about every 40 ms through a Handler-posted runnable while the wallpaper is
 * visible, painting background, sprite layers, particles, mist and overlay in that order. Touch
 * input pushes sprites away, spawns spark, firework or stamp particles, scrolls the background, or
 * erases trails through a glass overlay. reloadSettings only ever sets the effect flags to true,
 * so clearing them is left to releaseResources, which runs before it when settings change.
 */
package com.torsarix.ukraineflaglivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Returns a new WallpaperEngine from every onCreateEngine call. All engines share one Handler,
 * created without a Looper argument, so frame callbacks run on the thread that constructed the
 * service.
 */
public class LiveWallpaperService extends WallpaperService {

    /**
     * Shared scheduler for frameRunnable; each engine removes its pending callback before posting
     * a new one.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    /**
     * Holds all per-surface drawing state. The required call order is reloadSettings (after the
     * surface size is known), then drawFrame, which reschedules itself; releaseResources tears
     * down before a reload.
     */
    class WallpaperEngine extends Engine {

        private WallpaperAssets resources;
        private int surfaceWidth, surfaceHeight;
        /** The settings change count that this engine last reloaded for. */
        private int prefChangesSeen = SettingsFragmentActivity.anyPrefChanged;
        /**
         * Horizontal pixel offset into the background bitmap, drawn at -scrollOffset. Drags clamp
         * it to the range from 0 to bitmap width minus surfaceWidth.
         */
        private int scrollOffset;
        /**
         * Screen x at ACTION_DOWN plus the scrollOffset at that moment, so scrollOffset =
         * touchStartX - x during a move keeps the image under the finger.
         */
        private int touchStartX;
        private boolean sparksEnabled;
        /**
         * Both start at -1 until the first spark stores a touch point; each later spark receives
         * the previous point as its start.
         */
        private int lastSparkX = -1, lastSparkY = -1;
        private boolean fireworksEnabled;
        private boolean stampsEnabled;
        private boolean webEnabled;
        /**
         * Set at the start of drawFrame so the measured elapsed time covers only the drawing work.
         */
        private long lastFrameTime;
        SharedPreferences prefs;
        private Bitmap effectBitmap;
        private Canvas overlayCanvas;
        private Bitmap overlayBitmap;
        /**
         * Paint used to cut transparent holes into overlayBitmap along touch trails.
         */
        private Paint erasePaint;
        private ArrayList < Point > currentTrail;
        private ArrayList < Integer > trailTimers;
        private ArrayList < Particle > sprites;
        private ArrayList < Particle > particles;
        private ArrayList < Particle > effectSprites;
        /**
         * Finished glass trails, index-paired with trailTimers; each is redrawn every frame until
         * its timer runs out.
         */
        private ArrayList < ArrayList < Point > > trails;
        /**
         * Result of loadAssets; while false, touches are ignored and frames draw nothing.
         */
        private boolean ready;
        /**
         * Set when a trail expires; the next frame rebuilds overlayBitmap from effectBitmap,
         * restoring the previously erased areas.
         */
        private boolean pathsChanged;
        private boolean glassEnabled;
        /**
         * "0" means no full-screen effect bitmap; any other value is the name passed to
         * loadMatchingBitmap.
         */
        private String effectMode;
        private int touchX;
        private int touchY;
        private Random random;
        /**
         * Frames left before the in-progress trail's points are cleared; drawFrame decrements it
         * once per frame.
         */
        private int trailLife;
        /**
         * Zero until the first touch, then computed once from the surface size.
         */
        private int brushRadius;
        Bitmap backgroundBitmap1, backgroundBitmap2, mistBitmap;
        /**
         * True when the "listBackground" preference is "-1", its default. In that case
         * backgroundBitmap1 and backgroundBitmap2 rotate with a crossfade instead of showing one
         * chosen image.
         */
        private boolean singleBackground;
        /**
         * Index into activeBackgrounds of the background on screen; the one after it is preloaded.
         * It wraps to 0 at the list size.
         */
        private int backgroundIndex;
        private boolean fadeDone;
        private long fadeElapsed;
        /**
         * Alpha units per millisecond of fade: 8/64 = 0.125, so full alpha 255 needs 2040 ms of
         * fadeElapsed.
         */
        private float fadeRate;
        private long lastSwitchTime;
        private int periodMillis;
        /**
         * Mist x position. It drops by one pixel per frame and resets to 0 once a full bitmap
         * width has passed.
         */
        private int mistOffset;
        private boolean mistEnabled;
        /**
         * activeBackgrounds aliases one of the other two lists, chosen by orientation in
         * reloadSettings.
         */
        ArrayList < String> activeBackgrounds, horizontalBackgrounds, verticalBackgrounds;
        Context context;

        /**
         * The callback drawFrame schedules. It is removed before each repost and whenever the
         * surface hides or is destroyed, so at most one frame is pending.
         */
        private final Runnable frameRunnable = new WallpaperRunnable(this);
        private GestureDetector gestureDetector;

        WallpaperEngine() {
            backgroundIndex = 0;
            fadeDone = true;
            fadeElapsed = 0;
            fadeRate = 8f / 64f;
            random = new Random();
            brushRadius = 0;
            // Base context of the service, used for asset access and for constructing particles.
            context = getBaseContext();
            activeBackgrounds = new ArrayList < String>();
            horizontalBackgrounds = new ArrayList < String>();
            verticalBackgrounds = new ArrayList < String>();
            prefs = PreferenceManager.getDefaultSharedPreferences(LiveWallpaperService.this);
            resources = WallpaperAssets.getInstance();
            String[] assets = null;
            try {
                assets = context.getAssets().list("");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Classifies each asset by its name from Decryptor.decrypt but stores the undecrypted
            // name, which is what later reaches loadCroppedBitmap. A name containing "ground_"
            // with no orientation tag lands in neither list.
            for (String encrypted: assets) {
                String asset = Decryptor.decrypt(encrypted);
                if (asset.contains("ground_") && !asset.contains("blankstub")) {
                    if (asset.contains("_vert") || asset.contains("_portrait")) {
                        verticalBackgrounds.add(encrypted);
                    } else if (asset.contains("_hor") || asset.contains("_landscape")) {
                        horizontalBackgrounds.add(encrypted);
                    }
                }
            }
            // With no oriented backgrounds, writing "0" makes singleBackground false in
            // reloadSettings, turning rotation off. commit() writes synchronously before
            // reloadSettings can read the value.
            if (verticalBackgrounds.size() == 0 && horizontalBackgrounds.size() == 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("listBackground", "0");
                editor.commit();
            } else {
                // Oriented backgrounds were found, so the fallback below is skipped.
                return;
            }
            // Fallback: every asset whose name contains "ground_", with no exclusion for
            // "blankstub", goes into the horizontal list. Exceptions are swallowed per asset.
            for (String encrypted: assets) {
                String asset = Decryptor.decrypt(encrypted);
                try {
                    if (asset.contains("ground_")) {
                        horizontalBackgrounds.add(encrypted);
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            setTouchEventsEnabled(true);
            // SRC_OUT with a fully transparent source yields alpha 0 wherever a path is painted,
            // so drawing trails with this paint clears those overlay pixels.
            erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            erasePaint.setColor(Color.TRANSPARENT);
            erasePaint.setAlpha(0);
            // The trail collections are created here so touch and draw code can assume they are
            // non-null. releaseResources replaces them with empty lists.
            currentTrail = new ArrayList<Point>();
            trailTimers = new ArrayList<Integer>();
            particles = new ArrayList<Particle>();
            trails = new ArrayList<>();
            mistOffset = 0;
            // Receives every touch event first, from onTouchEvent.
            gestureDetector = new GestureDetector(context, new DoubleTapListener(this));
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops the frame loop before releasing bitmaps the runnable would otherwise draw.
            handler.removeCallbacks(frameRunnable);
            releaseResources();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // A static count raised from the settings screen; each engine does a full release and
            // reload on its next visibility change, then keeps the count so it happens once.
            if (SettingsFragmentActivity.anyPrefChanged != prefChangesSeen) {
                handler.removeCallbacks(frameRunnable);
                releaseResources();
                reloadSettings();
                prefChangesSeen = SettingsFragmentActivity.anyPrefChanged;
            }
            if (visible) {
                // drawFrame posts the next frame itself, so one call restarts the loop.
                drawFrame();
            } else {
                handler.removeCallbacks(frameRunnable);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Stored before reloadSettings and drawFrame, which size bitmaps, brush and scroll
            // limits from these values.
            surfaceWidth = width;
            surfaceHeight = height;
            // Every reload runs after releaseResources, which clears the effect flags and the
            // stamp bitmaps that loadAssets adds to.
            if (isVisible()) {
                releaseResources();
                reloadSettings();
                drawFrame();
            } else {
                releaseResources();
                reloadSettings();
            }
        }

        private void reloadSettings() {
            // loadAssets returns whether drawing may proceed; the result gates both touch handling
            // and drawFrame.
            ready = resources.loadAssets(context, surfaceWidth, surfaceHeight);
            effectSprites = new ArrayList<Particle>();
            prefs = PreferenceManager.getDefaultSharedPreferences(LiveWallpaperService.this);
            // The period preference is in seconds: "15" becomes 15000 ms. Integer.valueOf throws
            // NumberFormatException for non-numeric text.
            periodMillis = Integer.valueOf(prefs.getString("period", "15"))*1000;
            singleBackground = prefs.getString("listBackground", "-1").equals("-1");
            effectMode = "0";
            //select layout
            if (verticalBackgrounds.size() == 0) {
                activeBackgrounds = horizontalBackgrounds;
            } else if (horizontalBackgrounds.size() == 0) {
                activeBackgrounds = verticalBackgrounds;
            } else if (surfaceWidth < surfaceHeight) {
                activeBackgrounds = verticalBackgrounds;
            } else {
                activeBackgrounds = horizontalBackgrounds;
            }
            //load assets
            if (resources.backgroundBitmaps.size() == 0) {
                if (!singleBackground) {
                    // Preview mode, or portrait-only assets, crop to the screen width; otherwise
                    // the crop is twice the width so a drag can scroll across it.
                    if (isPreview() || horizontalBackgrounds.size() == 0) {
                        backgroundBitmap1 = resources.loadCroppedBitmap(context, prefs.getString("listBackground", activeBackgrounds.get(0)), surfaceWidth, surfaceHeight);
                    } else {
                        backgroundBitmap1 = resources.loadCroppedBitmap(context, prefs.getString("listBackground", activeBackgrounds.get(0)), surfaceWidth * 2, surfaceHeight);
                    }
                } else {
                    // Loads the current and the next background for the crossfade. With 3 entries
                    // and backgroundIndex 2, the next index wraps to 0.
                    backgroundBitmap1 = resources.loadCroppedBitmap(context, activeBackgrounds.get(backgroundIndex), surfaceWidth, surfaceHeight);
                    backgroundBitmap2 = resources.loadCroppedBitmap(context, activeBackgrounds.get((backgroundIndex + 1 == activeBackgrounds.size()) ? 0 : backgroundIndex + 1), surfaceWidth, surfaceHeight);
                }
            }
            // Exactly one effect is chosen per reload. The first five values set flags or modes;
            // "overlay_enabled" maps to effectMode "overlay".
            String effectString = prefs.getString("effects", "0");
            mistEnabled = prefs.getBoolean("mist_enabled", false);
            if (effectString.equals("web_enabled")) {
                webEnabled = true;
            } else if (effectString.equals("sparks_enabled")) {
                sparksEnabled = true;
            } else if (effectString.equals("fireworks_enabled")) {
                fireworksEnabled = true;
            } else if (effectString.equals("stamps_enabled")) {
                stampsEnabled = true;
            } else if (effectString.equals("drops_on_glass")) {
                effectMode = "drops_on_glass";
            } else if (effectString.equals("frozen_glass")) {
                effectMode = "frozen_glass";
            } else if (effectString.equals("misted_glass")) {
                effectMode = "misted_glass";
            } else if (effectString.equals("crash_glass")) {
                effectMode = "crash_glass";
            } else if (effectString.equals("overlay_enabled")) {
                effectMode = "overlay";
            }
            //load effects
            if (!effectMode.equals("0")) {
                // Only the three glass modes get an erasable copy; other modes draw effectBitmap
                // unchanged.
                glassEnabled = effectMode.equals("misted_glass") || effectMode.equals("drops_on_glass") || effectMode.equals("frozen_glass");
                effectBitmap = resources.loadMatchingBitmap(context, effectMode, surfaceWidth, surfaceHeight);
                if (glassEnabled) {
                    // Mutable copy so erasing never alters effectBitmap, which pathsChanged later
                    // copies again to restore the glass.
                    overlayBitmap = effectBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    overlayCanvas = new Canvas(overlayBitmap);
                }
            }
            if (mistEnabled) {
                // Twice the screen width, because drawFrame tiles two copies side by side as it
                // scrolls.
                mistBitmap = resources.loadFogBitmap(context, surfaceWidth * 2, surfaceHeight);
            }
            // Web mode reuses the glass machinery: trails erase holes in the web image.
            if (webEnabled) {
                glassEnabled = true;
                effectBitmap = resources.loadMatchingBitmap(context, "web_", surfaceWidth, surfaceHeight);
                overlayBitmap = effectBitmap.copy(Bitmap.Config.ARGB_8888, true);
                overlayCanvas = new Canvas(overlayBitmap);
            }
            //create animated sprites
            createSprites();
            //set position
            if (resources.backgroundBitmaps.size() == 0) {
                // Starts centred: a 2160-pixel bitmap on a 1080-pixel surface gives (2160 - 1080)
                // / 2 = 540.
                scrollOffset = (backgroundBitmap1.getWidth() - surfaceWidth) / 2;
            } else {
                scrollOffset = (resources.backgroundBitmaps.get(0).getWidth() - surfaceWidth) / 2;
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Stops drawing once the surface is gone; resources stay loaded until onDestroy or a
            // reload.
            handler.removeCallbacks(frameRunnable);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                                     float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            // Launcher page offsets never move the wallpaper. For glass and web effects they pin
            // the background to its left edge, so it lines up with the overlay drawn at 0,0.
            if (glassEnabled || webEnabled) {
                scrollOffset = 0;
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            int actionMode = event.getAction();
            // Events before assets load, or while hidden, skip all effect handling but still reach
            // super.
            if (isVisible() && ready) {
                if (brushRadius == 0) {
                    // Mean of width and height divided by 15: 1080x1920 gives 1500 / 15 = 100
                    // pixels.
                    brushRadius = (surfaceWidth + surfaceHeight) / 2 / 15;
                }
                gestureDetector.onTouchEvent(event);
                switch (actionMode) {
                    case MotionEvent.ACTION_DOWN:
                        // Stored in bitmap coordinates; ACTION_MOVE subtracts the current x from
                        // it to derive scrollOffset.
                        touchStartX = (int) event.getX() + scrollOffset;
                        int distance;
                        // Repel radius is one fifth of the height: 1920 gives 384 pixels.
                        int influence = surfaceHeight / 5;
                        // Each press starts a fresh trail with a 100-frame lifetime, seeded with
                        // the touch point.
                        if (glassEnabled) {
                            currentTrail = new ArrayList<Point>();
                            trailLife = 100;
                            currentTrail.add(new Point((int) event.getX(), (int) event.getY()));
                        }
                        // A sound plays only for a press in the central band, strictly between one
                        // third and 0.6 of each dimension, and only while "seekBarEnabled0" is
                        // true.
                        if (event.getX() > surfaceWidth / 3 && event.getX() < surfaceWidth * 0.6 && event.getY() > surfaceHeight / 3 && event.getY() < surfaceHeight * 0.6 && prefs.getBoolean("seekBarEnabled0", true)) {
                            resources.playRandomSound(context);
                        }
                        // Pushes nearby scaled sprites, except rain, meteor and bird, away from
                        // the touch. Touch x plus scrollOffset matches sprite coordinates, since
                        // sprites draw shifted by -scrollOffset.
                        if (sprites != null && sprites.size() > 0) {
                            for (Particle particle: sprites) {
                                if (particle.isScaled() && !(particle.getType() == ParticleType.RAIN) && !(particle.getType().equals(ParticleType.METEOR)) && !(particle.getType().equals(ParticleType.BIRD))) {
                                    distance = (int) Math.abs(Math.sqrt(Math.pow(particle.getX() + particle.getWidth() / 2 - (event.getX() + scrollOffset), 2) + Math.pow(particle.getY() + particle.getHeight() / 2 - event.getY(), 2)));
                                    if (distance < influence) {
                                        if (particle.getX() + particle.getWidth() / 2 > event.getX() + scrollOffset) {
                                            particle.setImpulseX(1);
                                        } else {
                                            particle.setImpulseX(-1);
                                        }
                                        if (particle.getY() + particle.getHeight() / 2 > event.getY()) {
                                            particle.setImpulseY(1);
                                        } else {
                                            particle.setImpulseY(-1);
                                        }
                                        // A closer touch pushes longer: distance 84 with influence
                                        // 384 gives (384 - 84) / 10 = 30 frames.
                                        particle.setImpulseFrames((influence - distance) / 10);
                                    }
                                }
                            }
                        }
                        // A burst makes 10 rounds over every firework bitmap, passing the round
                        // number 1 to 10 and the touch point as both start and end.
                        if (fireworksEnabled) {
                            for (int j = 0; j < 10; j++) {
                                for (int i = 0; i < resources.fireworkBitmaps.size(); i++) {
                                    touchX = (int) event.getX();
                                    touchY = (int) event.getY();
                                    particles.add(new Particle(context, resources.fireworkBitmaps.get(i), resources.fireworkConfigs.get(i), surfaceWidth, surfaceHeight, j + 1, touchX, touchY, touchX, touchY));
                                }
                            }
                        }
                        if (stampsEnabled) {
                            int ind = random.nextInt(resources.stampBitmaps.size());
                            touchX = (int) event.getX();
                            touchY = (int) event.getY();
                            // The current effectSprites size goes in as the second argument, so
                            // each stamp gets a running number.
                            Particle newParticle = new Particle(context, effectSprites.size(), resources.stampBitmaps.get(ind), resources.stampConfigs.get(ind), surfaceWidth, surfaceHeight, 0, 0, 0);
                            // Centres the stamp on the touch using one animation frame's width: a
                            // 400-pixel strip of 4 frames gives 100, so x = touchX - 50.
                            newParticle.setX(touchX - resources.stampBitmaps.get(ind).getWidth() / resources.stampConfigs.get(ind).getFrames() / 2);
                            newParticle.setY(touchY - resources.stampBitmaps.get(ind).getHeight() / 2);
                            effectSprites.add(newParticle);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (glassEnabled) {
                            // Archives the finished trail with a 200-frame timer at the same index
                            // in trailTimers, then starts an empty trail.
                            trails.add(currentTrail);
                            currentTrail = new ArrayList<Point>();
                            trailTimers.add(200);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (glassEnabled) {
                            // In glass modes a drag extends the trail instead of scrolling.
                            currentTrail.add(new Point((int) event.getX(), (int) event.getY()));
                        } else if (!webEnabled && !sparksEnabled && !fireworksEnabled) {
                            // With touchStartX 600 (touch 100, offset 500), moving the finger to x
                            // 50 gives offset 550, before clamping to the bitmap's right edge.
                            scrollOffset = touchStartX - (int) event.getX();
                            if (scrollOffset < 0) {
                                scrollOffset = 0;
                            } else if (resources.backgroundBitmaps.size() == 0) {
                                if (scrollOffset > backgroundBitmap1.getWidth() - surfaceWidth) {
                                    scrollOffset = backgroundBitmap1.getWidth() - surfaceWidth;
                                }
                            } else if (scrollOffset > resources.backgroundBitmaps.get(0).getWidth() - surfaceWidth) {
                                scrollOffset = resources.backgroundBitmaps.get(0).getWidth() - surfaceWidth;
                            }
                        }
                        // Each move event adds one random spark running from the previous spark
                        // point to the current touch.
                        if (sparksEnabled) {
                            int ind = random.nextInt(resources.sparkBitmaps.size());
                            touchX = (int) event.getX();
                            touchY = (int) event.getY();
                            particles.add(new Particle(context, resources.sparkBitmaps.get(ind), resources.sparkConfigs.get(ind), surfaceWidth, surfaceHeight, 0, lastSparkX, lastSparkY, touchX, touchY));
                            lastSparkX = touchX;
                            lastSparkY = touchY;
                        }
                        break;
                }
            }
            // Always called, whether or not the engine handled the event.
            super.onTouchEvent(event);
        }

        /**
         * Draw one frame of the animation. This method gets called repeatedly
         * by posting a delayed Runnable while the wallpaper is visible.
         */
        void drawFrame() {
            // The frame is drawn only when ready, but the reschedule at the end runs regardless,
            // so the loop keeps polling until assets load.
            SurfaceHolder holder = getSurfaceHolder();
            long timeElapsedSinceLastFrame;
            lastFrameTime = System.currentTimeMillis();
            int j;
            if (ready) {
                Canvas canvas = null;
                try {
                    // lockCanvas can return null when the surface is unavailable; the frame is
                    // then skipped and only rescheduled.
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                        // Black base, so the margins left by centred or faded bitmaps show black.
                        canvas.drawColor(Color.BLACK);
                        if (resources.backgroundBitmaps.size() == 0) {
                            if (!singleBackground) {
                                canvas.drawBitmap(backgroundBitmap1, -scrollOffset, 0, null);
                            } else {
                                // Crossfade mode: fadeDone alternates between holding one image
                                // and fading to the next.
                                if (!fadeDone) {
                                    // When the fade completes, the incoming image becomes the
                                    // current one. It is recentred, the index advances, the next
                                    // image is preloaded, and the period is re-read in case
                                    // settings changed.
                                    if (crossfadeBackgrounds(canvas)) {
                                        fadeElapsed = 0;
                                        fadeDone = true;
                                        backgroundBitmap1 = backgroundBitmap2;
                                        scrollOffset = (backgroundBitmap1.getWidth() - surfaceWidth) / 2;
                                        // As in reloadSettings: with 3 backgrounds and the index
                                        // now 2, the image after it is at 0.
                                        backgroundIndex = (backgroundIndex + 1 == activeBackgrounds.size()) ? 0 : backgroundIndex + 1;
                                        backgroundBitmap2 = resources.loadCroppedBitmap(context, activeBackgrounds.get((backgroundIndex + 1 == activeBackgrounds.size()) ? 0 : backgroundIndex + 1), surfaceWidth, surfaceHeight);
                                        periodMillis = Integer.valueOf(prefs.getString("period", "15")) * 1000;
                                    }
                                } else {
                                    drawHoldingBackground(canvas);
                                }
                            }
                            // Sprite layers are drawn in bitmap order, then the stamp particles on
                            // top.
                            for (j = 0; j < resources.spriteBitmaps.size(); j++) {
                                drawSpritesForLayer(canvas, j);
                            }
                            drawParticles(canvas);
                        } else {
                            // Layered mode runs to the larger of the two counts, interleaving
                            // background j, then sprites of layer j; the stamp particles go on
                            // top once all layers are drawn.
                            for (j = 0; j < ((resources.backgroundBitmaps.size() > resources.spriteBitmaps.size()) ? resources.backgroundBitmaps.size() : resources.spriteBitmaps.size()); j++) {
                                if (j < resources.backgroundBitmaps.size()) {
                                    // Preview ignores scrolling. Names with "_top" anchor to the
                                    // top edge, "_bottom" to the bottom edge, and anything else
                                    // centres in both axes.
                                    if (isPreview()) {
                                        if (resources.backgroundNames.get(j).contains("_top")) {
                                            canvas.drawBitmap(resources.backgroundBitmaps.get(j), -(resources.backgroundBitmaps.get(j).getWidth() - surfaceWidth) / 2, 0, null);
                                        } else if (resources.backgroundNames.get(j).contains("_bottom")) {
                                            canvas.drawBitmap(resources.backgroundBitmaps.get(j), -(resources.backgroundBitmaps.get(j).getWidth() - surfaceWidth) / 2, surfaceHeight - resources.backgroundBitmaps.get(j).getHeight(), null);
                                        } else {
                                            canvas.drawBitmap(resources.backgroundBitmaps.get(j), -(resources.backgroundBitmaps.get(j).getWidth() - surfaceWidth) / 2, -(resources.backgroundBitmaps.get(j).getHeight() - surfaceHeight) / 2, null);
                                        }
                                    } else {
                                        // Outside preview, layer 0 is drawn at the scroll offset
                                        // only; the other layers keep the name-based placement.
                                        if (j == 0) {
                                            canvas.drawBitmap(resources.backgroundBitmaps.get(j), -scrollOffset, -(resources.backgroundBitmaps.get(j).getHeight() - surfaceHeight) / 2, null);
                                        } else if (resources.backgroundNames.get(j).contains("_top")) {
                                            canvas.drawBitmap(resources.backgroundBitmaps.get(j), -(resources.backgroundBitmaps.get(j).getWidth() - surfaceWidth) / 2, 0, null);
                                        } else if (resources.backgroundNames.get(j).contains("_bottom")) {
                                            canvas.drawBitmap(resources.backgroundBitmaps.get(j), -(resources.backgroundBitmaps.get(j).getWidth() - surfaceWidth) / 2, surfaceHeight - resources.backgroundBitmaps.get(j).getHeight(), null);
                                        } else {
                                            canvas.drawBitmap(resources.backgroundBitmaps.get(j), -(resources.backgroundBitmaps.get(j).getWidth() - surfaceWidth) / 2, -(resources.backgroundBitmaps.get(j).getHeight() - surfaceHeight) / 2, null);
                                        }
                                    }
                                }
                                if (j < resources.spriteBitmaps.size()) {
                                    drawSpritesForLayer(canvas, j);
                                }
                            }
                            drawParticles(canvas);
                        }
                        if (mistEnabled) {
                            // Two copies sit side by side at the bottom edge, so the band stays
                            // covered while it slides left one pixel per frame.
                            canvas.drawBitmap(mistBitmap, mistOffset, surfaceHeight - mistBitmap.getHeight(), null);
                            canvas.drawBitmap(mistBitmap, mistOffset + mistBitmap.getWidth(), surfaceHeight - mistBitmap.getHeight(), null);
                            mistOffset--;
                            // Wraps once a full copy has left the screen: a 2160-pixel mist resets
                            // after reaching -2161.
                            if (mistOffset < -mistBitmap.getWidth()) {
                                mistOffset = 0;
                            }
                        }
                        // While a trail is in progress, only it is erased. Once it is archived,
                        // the stored trails are re-erased every frame, which matters after
                        // pathsChanged restores the overlay.
                        if (glassEnabled) {
                            if (currentTrail.size() > 0) {
                                Path trailPath = new Path();
                                trailPath.moveTo(currentTrail.get(0).x, currentTrail.get(0).y);
                                for (int i = 1; i < currentTrail.size(); i++) {
                                    // The first point only sets the path start; every later point
                                    // adds a brushRadius circle, so a one-point trail erases
                                    // nothing.
                                    trailPath.addCircle(currentTrail.get(i).x, currentTrail.get(i).y, brushRadius, Path.Direction.CW);
                                }
                                overlayCanvas.drawPath(trailPath, erasePaint);
                                // The in-progress trail keeps erasing for 100 frames, after which
                                // its points are dropped even if the finger is still down.
                                if (trailLife > 0) {
                                    trailLife--;
                                } else {
                                    currentTrail.clear();
                                }
                            } else {
                                if (trails.size() > 0) {
                                    for (int k = 0; k < trails.size(); k++) {
                                        Path trailPath = new Path();
                                        ArrayList<Point> trail = trails.get(k);
                                        if (trail.size() > 0) {
                                            trailPath.moveTo(trail.get(0).x, trail.get(0).y);
                                            for (int i = 1; i < trail.size(); i++) {
                                                trailPath.addCircle(trail.get(i).x, trail.get(i).y, brushRadius, Path.Direction.CW);
                                            }
                                        }
                                        overlayCanvas.drawPath(trailPath, erasePaint);
                                    }
                                }
                            }
                            // Counts down each archived trail's timer. At most one expired trail
                            // is removed per frame, and the loop exits there because removal
                            // shifts later indices.
                            for (int k = 0; k < trails.size(); k++) {
                                if (trailTimers.get(k) <= 0) {
                                    trails.remove(k);
                                    trailTimers.remove(k);
                                    pathsChanged = true;
                                    break;
                                } else
                                    trailTimers.set(k, trailTimers.get(k) - 1);
                            }
                            canvas.drawBitmap(overlayBitmap, 0, 0, null);
                        } else if (!effectMode.equals("0")) {
                            canvas.drawBitmap(effectBitmap, 0, 0, null);
                        }
                        if (sparksEnabled || fireworksEnabled) {
                            // Particles are drawn before culling, so a particle removed this frame
                            // was still shown once.
                            for (Particle particle: particles) {
                                particle.draw(canvas, 0);
                            }
                            // Backwards iteration lets remove(i) run without skipping the next
                            // element. A particle goes once it leaves the screen or is older than
                            // 2000 ms.
                            for (int i = (particles.size() - 1); i >= 0; i--) {
                                if ((particles.get(i).getX()) < 0 || particles.get(i).getX() > surfaceWidth || (particles.get(i).getY()) < 0 || particles.get(i).getY() > surfaceHeight) {
                                    particles.remove(i);
                                } else {
                                    if ((System.currentTimeMillis() - particles.get(i).getStartTime()) > 2000) {
                                        particles.remove(i);
                                    }
                                }
                            }
                        }
                        // Restores untouched glass from effectBitmap after a trail expires. The
                        // remaining archived trails are erased again on the next frame.
                        if (glassEnabled && pathsChanged) {
                            if (effectBitmap != null) {
                                overlayBitmap = effectBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                overlayCanvas = new Canvas(overlayBitmap);
                            }
                            pathsChanged = false;
                        }
                    }
                } finally {
                    // Posting happens in finally, so the surface is released even when drawing
                    // throws.
                    if (canvas != null) {
                        try {
                            holder.unlockCanvasAndPost(canvas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Clearing any pending frame before posting keeps a single scheduled callback, even
            // when drawFrame is called from onVisibilityChanged while one is queued.
            handler.removeCallbacks(frameRunnable);
            timeElapsedSinceLastFrame = System.currentTimeMillis() - lastFrameTime;
            if (isVisible()) {
                // Aims for a 40 ms frame interval, about 25 fps: a 15 ms draw waits 25 ms. A draw
                // longer than 40 ms gives a non-positive delay, so the next frame is queued
                // without waiting.
                handler.postDelayed(frameRunnable, 40 - timeElapsedSinceLastFrame);
            }
        }

        /**
         * Draws sprites whose getTrigger() equals the layer index; createSprites passes the sprite
         * bitmap index as the second constructor argument. Preview with layered backgrounds uses
         * the centred offset, matching how those backgrounds draw there; every other case follows
         * scrollOffset.
         */
        private void drawSpritesForLayer(Canvas canvas, int actualLayer) {
            if (sprites != null) {
                for (Particle particle: sprites) {
                    if (particle.getTrigger() == actualLayer) {
                        if (particle.isScaled()) {
                            particle.draw(canvas, -scrollOffset);
                        } else if (resources.backgroundBitmaps.size() == 0) {
                            particle.draw(canvas, -scrollOffset);
                        } else if (isPreview()) {
                            particle.draw(canvas, -(resources.backgroundBitmaps.get(0).getWidth() - surfaceWidth) / 2);
                        } else {
                            particle.draw(canvas, -scrollOffset);
                        }
                    }
                }
            }
        }

        /**
         * Draws stamps and drops each one that has passed fully beyond the edge it is moving
         * toward, for example speedY > 0 with y > surfaceHeight. Iterating backwards keeps indices
         * valid after a removal.
         */
        private void drawParticles(Canvas canvas) {
            if (effectSprites != null && effectSprites.size() > 0) {
                for (int i = effectSprites.size() - 1; i >= 0; i--) {
                    effectSprites.get(i).draw(canvas, 0);
                    if ((effectSprites.get(i).getSpeedY() > 0 && effectSprites.get(i).getY() > surfaceHeight) || (effectSprites.get(i).getSpeedY() < 0 && effectSprites.get(i).getY() < -effectSprites.get(i).getHeight()) || (effectSprites.get(i).getSpeedX() > 0 && effectSprites.get(i).getX() > surfaceWidth) || (effectSprites.get(i).getSpeedX() < 0 && effectSprites.get(i).getX() < -effectSprites.get(i).getWidth())) {
                        effectSprites.remove(effectSprites.get(i));
                    }
                }
            }
        }

        /**
         * Rebuilds the sprite list from scratch. Sprite i is controlled by preference keys
         * numbered i + 1, because "seekBarEnabled0" is the sound toggle in onTouchEvent.
         */
        private void createSprites() {
            sprites = new ArrayList<Particle>();
            for (int i = 0; i < resources.spriteBitmaps.size(); i++) {
                if (prefs.getBoolean("seekBarEnabled" + (i + 1), true)) {
                    if (resources.spriteConfigs.get(i).getRandomScale()) {
                        // Randomly scaled sprites come as a crowd sized by "seekBar" + (i + 1),
                        // defaulting to 100 for rain and snowfall and 10 otherwise. Every other
                        // sprite is created once.
                        int particleAmount = (resources.spriteConfigs.get(i).getType() == ParticleType.RAIN || resources.spriteConfigs.get(i).getType() == ParticleType.SNOWFALL) ? 100 : 10;
                        for (int j = 0; j < prefs.getInt("seekBar" + (i + 1), particleAmount); j++) {
                            sprites.add(new Particle(context, i, resources.spriteBitmaps.get(i), resources.spriteConfigs.get(i), surfaceWidth * 2, surfaceHeight, 0, 0, 0));
                        }
                    } else if (resources.backgroundBitmaps.size() == 0) {
                        // Single-bitmap mode takes backgroundBitmap1's size as the last two
                        // arguments; layered mode takes WallpaperAssets' screen size.
                        sprites.add(new Particle(context, i, resources.spriteBitmaps.get(i), resources.spriteConfigs.get(i), surfaceWidth * 2, surfaceHeight, 0, backgroundBitmap1.getWidth(), backgroundBitmap1.getHeight()));
                    } else {
                        sprites.add(new Particle(context, i, resources.spriteBitmaps.get(i), resources.spriteConfigs.get(i), surfaceWidth * 2, surfaceHeight, 0, resources.screenWidth, resources.screenHeight));
                    }
                }
            }
        }

        private void releaseResources() {
            // Cleared first so touches and frames stop using the engine while its bitmaps are
            // being dropped.
            ready = false;
            resources.stopSound();
            handler.removeCallbacks(frameRunnable);
            resources.reset();
            glassEnabled = false;
            effectBitmap = null;
            pathsChanged = false;
            sprites = null;
            // Trail state is replaced rather than cleared, and trailLife is reset to its per-press
            // value.
            currentTrail = new ArrayList<Point>();
            trailLife = 100;
            trails = new ArrayList<>();
            trailTimers = new ArrayList<Integer>();
            overlayBitmap = null;
            webEnabled = false;
            backgroundBitmap1 = null;
            backgroundBitmap2 = null;
            effectMode = "0";
            sparksEnabled = false;
            fireworksEnabled = false;
            stampsEnabled = false;
            // Requests a collection after dropping the bitmap references; the VM may ignore it.
            System.gc();
        }

        /**
         * Shows the current background at the scroll offset. Once periodMillis has passed since
         * lastSwitchTime, it starts a fade. lastSwitchTime starts at 0, so the first call starts a
         * fade right away.
         */
        private void drawHoldingBackground(Canvas canvas) {
            canvas.drawBitmap(backgroundBitmap1, -scrollOffset, 0, null);
            long currentMillis = System.currentTimeMillis();
            if (currentMillis - lastSwitchTime > periodMillis) {
                lastSwitchTime = currentMillis;
                fadeDone = false;
            }
        }

        /**
         * Blends the outgoing and incoming backgrounds with complementary alpha. fadeElapsed is
         * the time since the fade began at lastSwitchTime. When the result is true, the caller
         * resets fadeElapsed and swaps the bitmaps.
         */
        private boolean crossfadeBackgrounds(Canvas canvas) {
            fadeElapsed = System.currentTimeMillis() - lastSwitchTime;
            // With fadeElapsed 1000, ceil(1000 * 0.125) = 125, so the old image gets alpha 130 and
            // the new one 125. Progress is capped at 255.
            int progress = (int)(Math.ceil((float) fadeElapsed * fadeRate));
            progress = (progress > 255) ? 255 : progress;
            Paint bg1Paint = new Paint();
            bg1Paint.setAlpha(255 - progress);
            Paint bg2Paint = new Paint();
            bg2Paint.setAlpha(progress);
            // Portrait-only images on a landscape surface are centred horizontally by the outgoing
            // image's width. Landscape-only images follow scrollOffset, and the remaining case
            // draws at the origin.
            if (horizontalBackgrounds.size() == 0 && surfaceWidth > surfaceHeight) {
                canvas.drawBitmap(backgroundBitmap1, (surfaceWidth - backgroundBitmap1.getWidth()) / 2, 0, bg1Paint);
                canvas.drawBitmap(backgroundBitmap2, (surfaceWidth - backgroundBitmap1.getWidth()) / 2, 0, bg2Paint);
            } else if (verticalBackgrounds.size() == 0) {
                canvas.drawBitmap(backgroundBitmap1, -scrollOffset, 0, bg1Paint);
                canvas.drawBitmap(backgroundBitmap2, -scrollOffset, 0, bg2Paint);
            } else {
                canvas.drawBitmap(backgroundBitmap1, 0, 0, bg1Paint);
                canvas.drawBitmap(backgroundBitmap2, 0, 0, bg2Paint);
            }
            return (progress == 255);
        }
    }
}
