/*
 * Drives LiveWallpaperService's engine under Robolectric with native graphics and checks drawing,
 * scrolling, sprites, touch effects, sound and settings reloads by reading the engine's private
 * fields and the pixels left on a bitmap-backed surface. Each test writes the default shared
 * preferences first, then starts the engine through start() or startVisible(), then feeds touches
 * with rising event times and either calls drawFrame() itself or idles the main looper. Raising
 * SettingsFragmentActivity.anyPrefChanged before a visibility change is how a test makes the
 * engine reload its settings.
 */
package com.torsarix.ukraineflaglivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the engine as Android does, through LiveWallpaperService.onCreateEngine(), and plays the
 * wallpaper host's part that Robolectric lacks: the surface to draw on, visibility, the preview
 * flag, touches, and media info for the player.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperServiceTest {

	/**
	 * The size every engine is started with; pixel positions, scroll limits and the push range
	 * below are all measured against it.
	 */
	private static final int WIDTH = 480, HEIGHT = 800;

	/** The host's surface: a bitmap that each frame is drawn on. */
	static class Surface extends BaseSurfaceHolder {
		/**
		 * Each lockCanvas wraps this same bitmap, so after a frame its pixels are what the engine
		 * last drew and tests read them directly.
		 */
		final Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		int frames;

		@Override
		public Canvas lockCanvas() {
			// Counting locks counts frames, the figure the timing test checks after each
			// visibility change and each idle of the looper.
			frames++;
			return new Canvas(bitmap);
		}

		/**
		 * Nothing to post: the frame is already in the bitmap.
		 */
		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}

		@Override
		public void onUpdateSurface() {
		}

		@Override
		public void onRelayoutContainer() {
		}

		@Override
		public boolean onAllowLockCanvas() {
			// Always lets the engine lock a canvas, so no frame is skipped for want of a surface.
			return true;
		}

		@Override
		public boolean isCreating() {
			// Reports the surface as already created rather than still being set up.
			return false;
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}
	}

	private SharedPreferences prefs;
	private Surface surface;
	/**
	 * Event time for synthetic touches; touch() adds 100 ms each call, so every MotionEvent is
	 * later than the one before and a tap's down and up are 100 ms apart.
	 */
	private long time;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The field is static and outlives a test, so it is reset here; tests raise it to signal a
		// settings change.
		SettingsFragmentActivity.anyPrefChanged = 0;
		surface = new Surface();
		// Robolectric's MediaPlayer needs media info for a data source before it can prepare;
		// every source here reports a 250 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
	}

	/**
	 * Builds the engine as the host would and sets the host state WallpaperService reads, then
	 * runs onCreate and onSurfaceChanged in that order so the engine knows its size before any
	 * frame; the engine is left not visible.
	 */
	private LiveWallpaperService.WallpaperEngine start(boolean preview) throws Exception {
		LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
		LiveWallpaperService.WallpaperEngine engine = (LiveWallpaperService.WallpaperEngine) service.onCreateEngine();
		// Replaces the engine's own holder, so lockCanvas hands out the test bitmap.
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mSurfaceHolder", surface);
		Class<?> wrapperType = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Object theUnsafe = unsafe.get(null);
		// allocateInstance creates the wrapper without running any constructor, so only
		// mIsPreview, set next, holds a chosen value.
		Object wrapper = theUnsafe.getClass().getMethod("allocateInstance", Class.class).invoke(theUnsafe, wrapperType);
		ReflectionHelpers.setField(wrapperType, wrapper, "mIsPreview", preview);
		// Engine.isPreview() reads mIsPreview through this field, which makes the preview flag the
		// test's choice.
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mIWallpaperEngine", wrapper);
		engine.onCreate(surface);
		engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		return engine;
	}

	private LiveWallpaperService.WallpaperEngine startVisible() throws Exception {
		LiveWallpaperService.WallpaperEngine engine = start(false);
		show(engine, true);
		return engine;
	}

	private void show(LiveWallpaperService.WallpaperEngine engine, boolean visible) {
		// Engine.isVisible() returns mReportedVisible, so it is set before the callback to agree
		// with the visibility the engine is told.
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mReportedVisible", visible);
		engine.onVisibilityChanged(visible);
	}

	private void touch(LiveWallpaperService.WallpaperEngine engine, int action, int x, int y) {
		time += 100;
		// Only the event time moves; the down time stays 0 and the meta state is 0.
		MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
		engine.onTouchEvent(event);
	}

	private void tap(LiveWallpaperService.WallpaperEngine engine, int x, int y) {
		touch(engine, MotionEvent.ACTION_DOWN, x, y);
		touch(engine, MotionEvent.ACTION_UP, x, y);
	}

	@SuppressWarnings("unchecked")
	private <T> T field(Object object, String name) {
		// The caller's type parameter picks the cast, so a field of the wrong type fails where the
		// result is used, not here.
		return (T) ReflectionHelpers.getField(object, name);
	}

	/**
	 * Frame 1 is drawn on becoming visible and frame 2 after 40 ms of looper time; hiding stops
	 * frames, as a whole idle second adds none. A settings change is taken up only once per raise
	 * of anyPrefChanged: the first show after it loads sparks, and the second show leaves
	 * sparksEnabled true although "effects" is then "0".
	 */
	@Test
	public void drawsAFrameAbout40MsApartWhileVisibleAndReloadsAfterASettingsChange() throws Exception {
		LiveWallpaperService.WallpaperEngine engine = start(false);
		// start alone has loaded the wallpaper, before any frame is drawn.
		assertTrue(this.<Boolean>field(engine, "ready"));
		assertEquals(0, surface.frames);
		show(engine, true);
		assertEquals(1, surface.frames);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		assertEquals(2, surface.frames);

		show(engine, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, surface.frames);

		prefs.edit().putString("effects", "sparks_enabled").commit();
		SettingsFragmentActivity.anyPrefChanged++;
		show(engine, true);
		assertTrue(this.<Boolean>field(engine, "sparksEnabled"));
		// once per change: the next visibility change keeps what was loaded
		prefs.edit().putString("effects", "0").commit();
		show(engine, true);
		assertTrue(this.<Boolean>field(engine, "sparksEnabled"));
	}

	/** Draws frames about 40 ms apart until the background on screen changes, as the host would. */
	private void driveToSwap(LiveWallpaperService.WallpaperEngine engine) throws InterruptedException {
		Bitmap shown = engine.backgroundBitmap1;
		long start = System.currentTimeMillis();
		// The loop ends on a new Bitmap object in backgroundBitmap1, not on changed pixels.
		while (engine.backgroundBitmap1 == shown) {
			// A 10 s wall-clock limit turns a swap that never comes into a failure instead of an
			// endless loop.
			assertTrue("no swap", System.currentTimeMillis() - start < 10000);
			// Real time passes between frames, about 40 ms as the host would space them.
			Thread.sleep(40);
			engine.drawFrame();
		}
	}

	/**
	 * With period "0" the next crossfade starts at once. After swap n background n % 3 must show,
	 * so swap 3 wraps back to the first. The period is raised to 15 before the third swap, and
	 * that fade already under way still completes. The two extra frames after it must then leave
	 * fadeDone true.
	 */
	@Test
	public void dynamicBackgroundsRotateInOrderWithACrossfadeOnePeriodApart() throws Exception {
		prefs.edit().putString("period", "0").commit();
		LiveWallpaperService.WallpaperEngine engine = startVisible();
		int[] colours = new int[3];
		for (int i = 0; i < 3; i++) {
			// Each active background is cropped to the surface size, so pixel (0, 0) can be
			// compared with the engine's cropped bitmap.
			colours[i] = WallpaperAssets.getInstance().loadCroppedBitmap(engine.context,
					engine.activeBackgrounds.get(i), WIDTH, HEIGHT).getPixel(0, 0);
		}
		assertEquals(colours[0], engine.backgroundBitmap1.getPixel(0, 0));
		for (int swap = 1; swap <= 3; swap++) {
			if (swap == 3) {
				prefs.edit().putString("period", "15").commit();
			}
			engine.drawFrame();
			// the crossfade has begun and takes more than one frame
			assertFalse(this.<Boolean>field(engine, "fadeDone"));
			driveToSwap(engine);
			assertEquals(colours[swap % 3], engine.backgroundBitmap1.getPixel(0, 0));
		}
		// the next crossfade waits for the period
		engine.drawFrame();
		engine.drawFrame();
		assertTrue(this.<Boolean>field(engine, "fadeDone"));
	}

	/**
	 * Tries every shipped asset name and returns the one that decrypts to plainName; fails with
	 * the plain name when none does.
	 */
	private String asset(String plainName) throws Exception {
		for (String asset : RuntimeEnvironment.getApplication().getAssets().list("")) {
			if (Decryptor.decrypt(asset).equals(plainName)) {
				return asset;
			}
		}
		throw new AssertionError(plainName);
	}

	/**
	 * listBackground holds the encrypted asset name, and seekBarEnabled1 false turns off sprite 1
	 * (the heart crowd, as the sprite test shows). A single chosen background leaves
	 * backgroundBitmap2 null. Dragging 50 px left raises scrollOffset by 50. Far drags clamp it to
	 * width − WIDTH on the right and 0 on the left.
	 */
	@Test
	public void aChosenBackgroundIsDrawnAloneAndADragScrollsItWithinItsEdges() throws Exception {
		prefs.edit().putString("listBackground", asset("ground_2_hor.png")).putBoolean("seekBarEnabled1", false).commit();
		LiveWallpaperService.WallpaperEngine engine = startVisible();
		assertNull(engine.backgroundBitmap2);
		assertEquals(Color.rgb(255, 215, 0), engine.backgroundBitmap1.getPixel(0, 0));
		assertEquals(Color.rgb(255, 215, 0), surface.bitmap.getPixel(5, 5));

		int width = engine.backgroundBitmap1.getWidth();
		int offset = field(engine, "scrollOffset");
		touch(engine, MotionEvent.ACTION_DOWN, 300, 100);
		touch(engine, MotionEvent.ACTION_MOVE, 250, 100);
		assertEquals(offset + 50, (int) field(engine, "scrollOffset"));
		// x = −2000 lies far past either edge, so only the clamp decides the offset.
		touch(engine, MotionEvent.ACTION_MOVE, -2000, 100);
		assertEquals(width - WIDTH, (int) field(engine, "scrollOffset"));
		touch(engine, MotionEvent.ACTION_MOVE, 2000, 100);
		assertEquals(0, (int) field(engine, "scrollOffset"));
	}

	/**
	 * The colour encodes the column: red is x % 256 and green is x / 256 * 40, for example x = 300
	 * gives rgb(44, 40, 0). Every column below 1792 reads distinct, so a drawn pixel shows which
	 * source column it came from; rows are alike.
	 */
	private static Bitmap gradient(int width, int height) {
		int[] colours = new int[width * height];
		for (int i = 0; i < colours.length; i++) {
			colours[i] = Color.rgb(i % width % 256, i % width / 256 * 40, 0);
		}
		return Bitmap.createBitmap(colours, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Two gradient layers are added to the shared WallpaperAssets lists after start: a base three
	 * screens wide and a strip named with "_top", 200 px wider than the screen. The base is drawn
	 * from scrollOffset, follows drags and is clamped between 0 and 2 × WIDTH = 960. The strip is
	 * drawn from 100 px in, half its extra width, and stays there through the drag.
	 */
	@Test
	public void aDragScrollsTheBaseLayerOfLayeredBackgroundsWithinItsEdgesAndNotTheTopStrip() throws Exception {
		prefs.edit().putBoolean("seekBarEnabled1", false).putBoolean("seekBarEnabled2", false).commit();
		LiveWallpaperService.WallpaperEngine engine = startVisible();
		WallpaperAssets assets = WallpaperAssets.getInstance();
		Bitmap base = gradient(WIDTH * 3, HEIGHT), top = gradient(WIDTH + 200, 50);
		assets.backgroundBitmaps.add(base);
		assets.backgroundNames.add("background_1_hor.png");
		assets.backgroundBitmaps.add(top);
		assets.backgroundNames.add("background_2_top_hor.png");
		// The engine draws from the shared lists, so the added layers show on the next frame
		// without a reload.
		engine.drawFrame();
		int offset = field(engine, "scrollOffset");
		assertEquals(base.getPixel(offset + 10, 400), surface.bitmap.getPixel(10, 400));
		assertEquals(top.getPixel(100 + 10, 10), surface.bitmap.getPixel(10, 10));

		touch(engine, MotionEvent.ACTION_DOWN, 300, 400);
		// Dragging 100 px left moves the base's source window 100 px right.
		touch(engine, MotionEvent.ACTION_MOVE, 200, 400);
		engine.drawFrame();
		assertEquals(base.getPixel(offset + 100 + 10, 400), surface.bitmap.getPixel(10, 400));
		assertEquals(top.getPixel(100 + 10, 10), surface.bitmap.getPixel(10, 10));
		touch(engine, MotionEvent.ACTION_MOVE, -2000, 400);
		engine.drawFrame();
		assertEquals(base.getPixel(WIDTH * 2 + 10, 400), surface.bitmap.getPixel(10, 400));
		touch(engine, MotionEvent.ACTION_MOVE, 2000, 400);
		engine.drawFrame();
		assertEquals(base.getPixel(10, 400), surface.bitmap.getPixel(10, 400));
	}

	/**
	 * Configs are read from the sprite file names in name order. With seekBar1 at 3 the heart
	 * crowd has three sprites, which with the one flag makes four, though the heart config's
	 * amount is 5.
	 */
	@Test
	public void spritesFollowTheirNamesAndCrowdSettingsAndATapPushesThemAway() throws Exception {
		prefs.edit().putInt("seekBar1", 3).commit();
		LiveWallpaperService.WallpaperEngine engine = startVisible();
		// in the order of their names: the heart crowd, then the flag
		ParticleConfig heart = WallpaperAssets.getInstance().spriteConfigs.get(0);
		assertEquals(ParticleType.HEART, heart.getType());
		assertEquals(2, heart.getFrames());
		assertEquals(5, heart.getAmount());
		assertTrue(heart.getRandomScale());
		assertEquals(1, heart.getSpeedX());
		assertEquals(1, heart.getSpeedY());
		ParticleConfig flag = WallpaperAssets.getInstance().spriteConfigs.get(1);
		assertEquals(ParticleType.STATIC, flag.getType());
		assertEquals(2, flag.getFrames());
		assertEquals(30, flag.getAmount());
		assertEquals(0, flag.getPosition().x);
		assertFalse(flag.getRandomScale());
		List<Particle> sprites = field(engine, "sprites");
		assertEquals(4, sprites.size());

		// a butterfly moving left past the left edge turns back there
		heart.setType(ParticleType.BUTTERFLY);
		Particle butterfly = sprites.get(1);
		// From x = −w − 10 a step of −2 would give −w − 12; the frame gives −w − 8, a step of +2.
		butterfly.setX(-butterfly.getWidth() - 10);
		ReflectionHelpers.setField(butterfly, "speedX", -2);
		engine.drawFrame();
		assertEquals(-butterfly.getWidth() - 8, butterfly.getX());
		heart.setType(ParticleType.HEART);

		Particle pushed = sprites.get(0);
		int offset = field(engine, "scrollOffset");
		// Adding scrollOffset puts the sprite at screen x 100, where the touch below is aimed.
		pushed.setX(offset + 100);
		pushed.setY(100);
		// 30 left of and 40 above its centre: 50 away, within a fifth of the height
		touch(engine, MotionEvent.ACTION_DOWN, 100 + pushed.getWidth() / 2 - 30, 100 + pushed.getHeight() / 2 - 40);
		assertEquals(1, (int) field(pushed, "impulseX"));
		assertEquals(1, (int) field(pushed, "impulseY"));
		// HEIGHT / 5 = 160, so the push lasts (160 − 50) / 10 = 11 frames; impulse (1, 1) points
		// right and down, away from a touch up and left of the centre.
		assertEquals((HEIGHT / 5 - 50) / 10, (int) field(pushed, "impulseFrames"));

		// Turning off sprite 1 and raising anyPrefChanged makes the next show reload, leaving only
		// the flag.
		prefs.edit().putBoolean("seekBarEnabled1", false).commit();
		SettingsFragmentActivity.anyPrefChanged++;
		show(engine, true);
		sprites = field(engine, "sprites");
		assertEquals(1, sprites.size());
		assertEquals(ParticleType.STATIC, sprites.get(0).getType());
	}

	/**
	 * The down adds no spark and each move adds one, giving two. Backdating the last spark's
	 * startTime by 2001 ms puts it past its two-second life, so the next frame removes it.
	 */
	@Test
	public void aDragAddsSparksThatLeaveOffScreenOrAfterTwoSeconds() throws Exception {
		prefs.edit().putString("effects", "sparks_enabled").commit();
		LiveWallpaperService.WallpaperEngine engine = startVisible();
		List<Particle> particles = field(engine, "particles");
		touch(engine, MotionEvent.ACTION_DOWN, 200, 300);
		touch(engine, MotionEvent.ACTION_MOVE, 210, 300);
		touch(engine, MotionEvent.ACTION_MOVE, 220, 300);
		assertEquals(2, particles.size());
		// the first spark runs from (-1, -1) and leaves the screen at once
		engine.drawFrame();
		assertEquals(1, particles.size());
		ReflectionHelpers.setField(particles.get(0), "startTime", System.currentTimeMillis() - 2001);
		engine.drawFrame();
		assertEquals(0, particles.size());
	}

	@Test
	public void aTapAddsAFireworkBurst() throws Exception {
		prefs.edit().putString("effects", "fireworks_enabled").commit();
		LiveWallpaperService.WallpaperEngine engine = startVisible();
		tap(engine, 100, 100);
		// One tap, a down and an up, yields ten particles in the shared particles list.
		assertEquals(10, ((List<?>) field(engine, "particles")).size());
	}

	/**
	 * A second onSurfaceChanged must keep stampConfigs and stampBitmaps the same length. A stamp
	 * tapped after it has its top-left at (200 − s / 2, 300 − s / 2), where s is the first stamp
	 * bitmap's height, used for both axes.
	 */
	@Test
	public void aTapAddsAStampCentredOnItAlsoAfterASurfaceChange() throws Exception {
		prefs.edit().putString("effects", "stamps_enabled").commit();
		LiveWallpaperService.WallpaperEngine engine = startVisible();
		engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		WallpaperAssets assets = WallpaperAssets.getInstance();
		assertEquals(assets.stampConfigs.size(), assets.stampBitmaps.size());
		tap(engine, 200, 300);
		List<Particle> stamps = field(engine, "effectSprites");
		assertEquals(1, stamps.size());
		int size = assets.stampBitmaps.get(0).getHeight();
		assertEquals(200 - size / 2, stamps.get(0).getX());
		assertEquals(300 - size / 2, stamps.get(0).getY());
	}

	/**
	 * volumeLevel 30 gives 0.3 on both channels, so the level is out of 100. WIDTH / 10 = 48 lies
	 * outside the central band. assertSame relies on a new sound replacing the shared mediaPlayer
	 * object, so an unchanged object means neither later tap played.
	 */
	@Test
	public void aCentralTapPlaysASoundAtTheSetVolumeUnlessTurnedOff() throws Exception {
		prefs.edit().putInt("volumeLevel", 30).commit();
		LiveWallpaperService.WallpaperEngine engine = startVisible();
		tap(engine, WIDTH / 2, HEIGHT / 2);
		MediaPlayer player = WallpaperAssets.getInstance().mediaPlayer;
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertEquals(0.3f, shadowOf(player).getLeftVolume(), 0.001f);
		assertEquals(0.3f, shadowOf(player).getRightVolume(), 0.001f);

		// outside the central band, or with the sound off, nothing new plays
		tap(engine, WIDTH / 10, HEIGHT / 2);
		prefs.edit().putBoolean("seekBarEnabled0", false).commit();
		tap(engine, WIDTH / 2, HEIGHT / 2);
		assertSame(player, WallpaperAssets.getInstance().mediaPlayer);
	}

	/**
	 * Decrypts and decodes an asset at full size and returns its middle pixel, the reference for
	 * the glass checks.
	 */
	private int centre(String plainName) throws Exception {
		byte[] bytes = Decryptor.decryptStream(RuntimeEnvironment.getApplication().getAssets().open(asset(plainName)));
		Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
	}

	/**
	 * The 480 × 800 surface is taller than wide, so each glass must come from its _vert image,
	 * scaled to exactly the surface size. The centre pixel's alpha and red must match the source
	 * within 2, leaving room for scaling. The engine is not shown, so the image is loaded by start
	 * alone.
	 */
	@Test
	public void eachGlassLoadsItsImageForTheSurfacesOrientation() throws Exception {
		for (String glass : new String[] { "drops_on_glass", "misted_glass", "frozen_glass" }) {
			prefs.edit().putString("effects", glass).commit();
			LiveWallpaperService.WallpaperEngine engine = start(false);
			Bitmap image = field(engine, "effectBitmap");
			assertEquals(WIDTH, image.getWidth());
			assertEquals(HEIGHT, image.getHeight());
			int expected = centre(glass + "_vert.png");
			int pixel = image.getPixel(WIDTH / 2, HEIGHT / 2);
			assertEquals(glass, Color.alpha(expected), Color.alpha(pixel), 2);
			assertEquals(glass, Color.red(expected), Color.red(pixel), 2);
		}
	}

	/**
	 * A down, two 40 px diagonal moves and an up, ending at (180, 180), the point the glass tests
	 * read.
	 */
	private void dragAcross(LiveWallpaperService.WallpaperEngine engine) {
		touch(engine, MotionEvent.ACTION_DOWN, 100, 100);
		touch(engine, MotionEvent.ACTION_MOVE, 140, 140);
		touch(engine, MotionEvent.ACTION_MOVE, 180, 180);
		touch(engine, MotionEvent.ACTION_UP, 180, 180);
	}

	/**
	 * Reads the alpha of the engine's overlayBitmap; 0 there means the glass was wiped.
	 */
	private int glassAlphaAt(LiveWallpaperService.WallpaperEngine engine, int x, int y) {
		return Color.alpha(((Bitmap) field(engine, "overlayBitmap")).getPixel(x, y));
	}

	private void frames(LiveWallpaperService.WallpaperEngine engine, int count) {
		for (int i = 0; i < count; i++) {
			engine.drawFrame();
		}
	}

	/**
	 * One frame after the drag the trail end is clear, while an untouched point keeps the original
	 * alpha. The trail is still clear after 151 frames and misted back to that alpha after 211.
	 */
	@Test
	public void aDragClearsTheGlassWhichMistsOverWhenItsTimerRunsOut() throws Exception {
		prefs.edit().putString("effects", "misted_glass").commit();
		LiveWallpaperService.WallpaperEngine engine = startVisible();
		int glass = glassAlphaAt(engine, 180, 180);
		dragAcross(engine);
		engine.drawFrame();
		assertEquals(0, glassAlphaAt(engine, 180, 180));
		assertEquals(glass, glassAlphaAt(engine, 400, 700));
		frames(engine, 150);
		assertEquals(0, glassAlphaAt(engine, 180, 180));
		frames(engine, 60);
		assertEquals(glass, glassAlphaAt(engine, 180, 180));
	}

	/**
	 * The first trail has run 150 frames before the reload. After the reload and a new drag, one
	 * trail is left, and it is still clear 60 frames later, a time the old trail's remaining time
	 * would not cover.
	 */
	@Test
	public void aTrailAfterAReloadKeepsItsFullTime() throws Exception {
		prefs.edit().putString("effects", "misted_glass").commit();
		LiveWallpaperService.WallpaperEngine engine = startVisible();
		dragAcross(engine);
		frames(engine, 150);
		SettingsFragmentActivity.anyPrefChanged++;
		show(engine, true);
		dragAcross(engine);
		frames(engine, 60);
		assertEquals(1, ((List<?>) field(engine, "trails")).size());
		assertEquals(0, glassAlphaAt(engine, 180, 180));
	}

	@Test
	public void theWebClearsLikeGlass() throws Exception {
		prefs.edit().putString("effects", "web_enabled").commit();
		LiveWallpaperService.WallpaperEngine engine = startVisible();
		// The web has some alpha at the centre before any touch.
		assertNotEquals(0, glassAlphaAt(engine, WIDTH / 2, HEIGHT / 2));
		touch(engine, MotionEvent.ACTION_DOWN, WIDTH / 2 - 20, HEIGHT / 2);
		touch(engine, MotionEvent.ACTION_MOVE, WIDTH / 2, HEIGHT / 2);
		engine.drawFrame();
		// A 20 px drag ending at the centre clears it there by the next frame.
		assertEquals(0, glassAlphaAt(engine, WIDTH / 2, HEIGHT / 2));
	}

	/**
	 * With sprites off, crash glass and the plain overlay leave overlayBitmap null. A top-left
	 * pixel and a middle-band pixel must differ.
	 */
	@Test
	public void crashGlassAndOverlayAreDrawnAsTheyAre() throws Exception {
		prefs.edit().putBoolean("seekBarEnabled1", false).commit();
		for (String effect : new String[] { "crash_glass", "overlay_enabled" }) {
			prefs.edit().putString("effects", effect).commit();
			LiveWallpaperService.WallpaperEngine engine = startVisible();
			assertNull(field(engine, "overlayBitmap"));
			// the shapes stand in the middle band, left of the flag
			assertNotEquals(effect, surface.bitmap.getPixel(5, 100), surface.bitmap.getPixel(130, 250));
		}
	}

	/**
	 * startVisible already drew one frame, so after two more the band has moved 1 px per frame to
	 * −3. The bottom row, where the mist lies, must be brighter by channel sum than the ground
	 * near the top.
	 */
	@Test
	public void theMistBandMovesLeftAlongTheBottom() throws Exception {
		prefs.edit().putBoolean("mist_enabled", true).putBoolean("seekBarEnabled1", false).commit();
		LiveWallpaperService.WallpaperEngine engine = startVisible();
		assertNotNull(engine.mistBitmap);
		frames(engine, 2);
		assertEquals(-3, (int) field(engine, "mistOffset"));
		int ground = surface.bitmap.getPixel(5, 100), mist = surface.bitmap.getPixel(5, HEIGHT - 5);
		assertTrue(Color.red(mist) + Color.green(mist) + Color.blue(mist) > Color.red(ground) + Color.green(ground) + Color.blue(ground));
	}

	/**
	 * Each effect must add 100 particles of its type. All are set to y = 100 so one frame can show
	 * every one has moved down.
	 */
	@Test
	public void rainAndSnowfallCrowdsFall() throws Exception {
		String[] effects = { "rain_enabled", "snowfall_enabled" };
		ParticleType[] types = { ParticleType.RAIN, ParticleType.SNOWFALL };
		for (int i = 0; i < 2; i++) {
			prefs.edit().putString("effects", effects[i]).commit();
			LiveWallpaperService.WallpaperEngine engine = startVisible();
			List<Particle> crowd = new ArrayList<Particle>();
			for (Particle particle : this.<List<Particle>>field(engine, "sprites")) {
				if (particle.getType() == types[i]) {
					particle.setY(100);
					crowd.add(particle);
				}
			}
			assertEquals(100, crowd.size());
			engine.drawFrame();
			for (Particle particle : crowd) {
				assertTrue(effects[i], particle.getY() > 100);
			}
		}
	}

	/**
	 * Two taps 100 ms apart at one point start SettingsActivity with FLAG_ACTIVITY_NEW_TASK, which
	 * a start from a service context needs. getNextStartedActivity consumes that intent, so null
	 * afterwards means the taps with double_tap false started nothing.
	 */
	@Test
	public void aDoubleTapOpensTheSettingsUnlessTurnedOff() throws Exception {
		LiveWallpaperService.WallpaperEngine engine = startVisible();
		tap(engine, 100, 100);
		tap(engine, 100, 100);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		prefs.edit().putBoolean("double_tap", false).commit();
		tap(engine, 100, 100);
		tap(engine, 100, 100);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
