package com.torsarix.ukraineflaglivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * The WallpaperAssets class loads and holds all of the assets and data which
 * we'll need for this wallpaper.
 */
public class WallpaperAssets {
	// Calling getInstance() makes an instance of WallpaperAssets, but if one
	// has already been created, then that one will be returned.
	private static WallpaperAssets instance = null;
	
	/**
	 * Shared preferences, used for things like the effect type and volume level
	 */
	SharedPreferences prefs;
	
	/**
	 * Particle configs, holds all of the configuration information we need
	 * for each type of particle.
	 * The config at an index belongs to the bitmap at the same index.
	 */
	public ArrayList<ParticleConfig> spriteConfigs, sparkConfigs, fireworkConfigs, stampConfigs;

	/**
	 * Particle bitmaps, holds all of the scaled images for our particles.
	 * The bitmap at an index belongs to the config at the same index.
	 */
	public ArrayList<Bitmap> spriteBitmaps = new ArrayList<Bitmap>(),
			sparkBitmaps = new ArrayList<Bitmap>(), 
			fireworkBitmaps = new ArrayList<Bitmap>(), 
			stampBitmaps = new ArrayList<Bitmap>();
	/**
	 * Background bitmaps.
	 */
	public ArrayList<Bitmap> backgroundBitmaps = new ArrayList<Bitmap>();
	
	/**
	 * Backgound names. This lets us know the name of each background image,
	 * at the same index as its bitmap.
	 */
	public ArrayList<String> backgroundNames = new ArrayList<String>();
	
	/**
	 * Screen Width. Since the ideal width of the background image might be 
	 * greater than the phone's screen width (especially if we're scaling by
	 * height), we'll need to keep track.
	 */
	public int screenWidth;
	
	/**
	 * Screen Height, taken from the first scaled background image.
	 */
	public int screenHeight;
	
	/**
	 * A bitmap factory option; set to only decode bounds. This way we can grab the
	 * sizes without actually decoding the bitmap.
	 */
	private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	/**
	 * Our input stream for reading the decrypted asset data.
	 */
	private InputStream currentStream;
	
	/**
	 * Sound Data. This will store multiple sound tracks in memory for random
	 * playback.
	 */
	private ArrayList<byte[]> soundData = null;
	
	/**
	 * Random number generator
	 */
	private Random random = new Random();
	
	/**
	 * Our main media player for playing music
	 */
	MediaPlayer mediaPlayer = new MediaPlayer();
	
	/**
	 * Constructor for WallpaperAssets class
	 */
	private WallpaperAssets() {
	}

	/**
	 * Gets the instance of WallpaperAssets.
	 * 
	 * @return The instance of WallpaperAssets.
	 */
	public static WallpaperAssets getInstance() {
		// Created lazily on first call; every caller then shares the same loaded lists.
		if (instance == null) {
			instance = new WallpaperAssets();
		}
		return instance;
	}

	/**
	 * Loads all assets: sounds, backgrounds matching the orientation, sprites
	 * and the particles of the effect chosen in the preferences. The bitmaps
	 * are scaled according to the settings in their file names.
	 * 	 	 
	 * @param context context for this class
	 * @param desiredWidth the width of the client's drawing surface
	 * @param desiredHeight the height of the client's drawing surface
	 * 
	 * @return always true
	 */
	public boolean loadAssets(Context context, int desiredWidth, int desiredHeight) {
	    //only decode bounds when decoding with our options
	    decodeOptions.inJustDecodeBounds = true;

		// With inJustDecodeBounds set, decodeStream with decodeOptions only fills outWidth and
		// outHeight. reset() replaces decodeOptions, so the flag is set again on every load.
		// Pixels are always decoded from the buffer without these options.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		/////////////////////////////////////////////////////////////////////
		//get a list of all of the assets and their decrypted names
		/////////////////////////////////////////////////////////////////////
		String[] assetNames = null;
		try {
			assetNames = context.getAssets().list("");
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		
		// decryptedNames holds the decrypted names, while assetNames keeps the raw names that are
		// needed to open the assets.
		String[] decryptedNames = new String[assetNames.length];
		for(int i = 0; i < assetNames.length; i++) {
			decryptedNames[i] = Decryptor.decrypt(assetNames[i]);
		}
		
		//sort our two arrays alphabetically according to the decrypted names
		int l = 0;
		String tmp = "";
		String tmpName = "";
		// Exchange sort by trimmed decrypted name. It swaps both arrays together, so
		// decryptedNames[i] stays the decrypted name of assetNames[i]. This alphabetical order sets
		// the index order of every list filled below and decides which background comes first.
		for (int i = 0; i < decryptedNames.length; i++) {
			for (int j = i+1; j < decryptedNames.length; j++) {
				l = decryptedNames[j].trim().compareTo(decryptedNames[i].trim());
				if (l < 0) {
					tmpName = decryptedNames[i];
					decryptedNames[i] = decryptedNames[j];
					decryptedNames[j] = tmpName;
					
					tmp = assetNames[i];
					assetNames[i] = assetNames[j];
					assetNames[j] = tmp;
				}
			}
		}
		
		//////////////////////////////////////////
		//run the garbage collector
		//////////////////////////////////////////
		System.gc();
		
		////////////////////////////////////////////////////////////
		//load sounds
		////////////////////////////////////////////////////////////
		String name = "";
		byte[] buffer = null;
		soundData = new ArrayList<byte[]>();
			
		for (int i = 0; i < assetNames.length; i++) {
			name = decryptedNames[i];
			//only process sound files
			if (name.contains("_sound_") || name.contains("sound_") || name.contains("_sound")) {
				try {
					buffer = Decryptor.decryptStream(context.getAssets()
							.open(assetNames[i]));
				} catch (IOException e1) {
					e1.printStackTrace();
					buffer = null;
				} 
				
				soundData.add(buffer);
			}
		}
	
		/////////////////////////////////////////////////
		//initialize our other assets
		/////////////////////////////////////////////////
		screenHeight = desiredHeight;
		
		// Until a background is scaled, screenHeight is the surface height, and sprites are sized
		// from it. stampBitmaps is re-created only in reset(), not here, so call reset() before
		// reloading to keep it index-aligned with stampConfigs.
		spriteConfigs = new ArrayList<ParticleConfig>();
		sparkConfigs = new ArrayList<ParticleConfig>();
		fireworkConfigs = new ArrayList<ParticleConfig>();
		stampConfigs = new ArrayList<ParticleConfig>();
		spriteBitmaps = new ArrayList<Bitmap>();
		sparkBitmaps = new ArrayList<Bitmap>();
		fireworkBitmaps = new ArrayList<Bitmap>();
		
		boolean loadRain = false;
		boolean loadSnowfall = false;
		boolean loadSparks = false;
		boolean loadFireworks = false;
		boolean loadStamps = false;
		// Only one effect loads at a time. An empty or unrecognised value loads none of the five,
		// while sprites without an effect token still load.
		String type = prefs.getString("effects", "");
		
		if (type.equals("rain_enabled")) {
			loadRain = true;
		} else if (type.equals("snowfall_enabled")) {
			loadSnowfall = true;
		} else if (type.equals("sparks_enabled")){
			loadSparks = true;
		}else if (type.equals("fireworks_enabled")){
			loadFireworks = true;
		}else if (type.equals("stamps_enabled")){
			loadStamps = true;
		}
		
		float deviceAspectRatio = (float) desiredWidth / (float) desiredHeight;
		float imageAspectRatio = 0;

		backgroundBitmaps = new ArrayList<Bitmap>();
		backgroundNames = new ArrayList<String>();
		
		try {
			for (int i = 0; i < assetNames.length; i++) {
				name = decryptedNames[i];
				//only process background files if they match our orientation
				if (name.contains("background") && (
					(desiredWidth < desiredHeight && !name.contains("_hor")) 
					|| (desiredWidth > desiredHeight && !name.contains("_vert")))) {
					// Portrait surfaces skip _hor backgrounds and landscape surfaces skip _vert
					// ones. When width equals height, neither test passes and no background loads.
					buffer = Decryptor.decryptStream(context.getAssets()
							.open(assetNames[i]));
					
					currentStream = new ByteArrayInputStream(buffer);
					// A blankstub is kept at its natural size. If it is added first, no later
					// image is the first entry, so screenWidth and screenHeight stay unset by this
					// loop.
					if (name.contains("blankstub")) {
						backgroundBitmaps.add(BitmapFactory.decodeStream(currentStream, null, null));
						backgroundNames.add(name);
					} else {
						// This only measures the image; the stream is closed after the bitmap is
						// built.
						BitmapFactory.decodeStream(currentStream, null, decodeOptions);
						imageAspectRatio = (float) decodeOptions.outWidth / (float) decodeOptions.outHeight;
						
						//scale the image
						try {
							//if the device aspect ratio is bigger than the image aspect ratio,
							//we want to create a bitmap scaled to the width
							//otherwise create a bitmap scaled to the height
							if (deviceAspectRatio > imageAspectRatio) {
								// The surface is relatively wider than the image, so scale to the
								// surface width and let the height overflow. Example: a 1080x1920
								// surface (0.5625) and a 1000x2000 image (0.5) give 1080x2160.
								backgroundBitmaps.add(Bitmap.createScaledBitmap(
										BitmapFactory.decodeByteArray(buffer, 0, buffer.length), 
										desiredWidth,
										(int) ((float) desiredWidth / imageAspectRatio),
										true
									));
								backgroundNames.add(name);
								// Only the first background added sets screenWidth and
								// screenHeight; later ones leave them alone.
								if (backgroundBitmaps.size() == 1) {
									screenWidth = desiredWidth;
									screenHeight = (int) ((float) desiredWidth / imageAspectRatio);
								}
							}else{
								//top and bottom images are scaled by width, others by height
								if(name.contains("_top") || name.contains("_bottom")){
									// Top and bottom strips follow the surface width even in this
									// branch.
									backgroundBitmaps.add(Bitmap.createScaledBitmap(
											BitmapFactory.decodeByteArray(buffer, 0, buffer.length), 
											desiredWidth,
											(int) ((float) desiredWidth / imageAspectRatio),
											true
										));
								}else{
									backgroundBitmaps.add(Bitmap.createScaledBitmap(
											BitmapFactory.decodeByteArray(buffer, 0, buffer.length), 
											(int) ((float) desiredHeight * imageAspectRatio),
											desiredHeight,
											true
										));
								}
								backgroundNames.add(name);
								if (backgroundBitmaps.size() == 1) {
									// Example: a 1080x1920 surface and a 1000x1000 image give
									// 1920x1920, so screenWidth of 1920 is wider than the surface.
									screenWidth = (int) ((float) desiredHeight * imageAspectRatio);
									screenHeight = desiredHeight;
								}
							}
						} catch (OutOfMemoryError e) {
							// After running out of memory, retry the same sizes with filtering
							// off. An IllegalArgumentException, such as one from a zero width or
							// height, skips the image.
							try {
								//if the device aspect ratio is bigger than the image aspect ratio,
								//we want to create a bitmap scaled to the width
								//otherwise create a bitmap scaled to the height
								if (deviceAspectRatio > imageAspectRatio) {
									backgroundBitmaps.add(Bitmap.createScaledBitmap(
											BitmapFactory.decodeByteArray(buffer, 0, buffer.length), 
											desiredWidth,
											(int) ((float) desiredWidth / imageAspectRatio),
											false
										));
									backgroundNames.add(name);
									if (backgroundBitmaps.size() == 1) {
										screenWidth = desiredWidth;
										screenHeight = (int) ((float) desiredWidth / imageAspectRatio);
									}
								}else{
									if(name.contains("_top") || name.contains("_bottom")){
										backgroundBitmaps.add(Bitmap.createScaledBitmap(
												BitmapFactory.decodeByteArray(buffer, 0, buffer.length), 
												desiredWidth,
												(int) ((float) desiredWidth / imageAspectRatio),
												false
											));
									}else{
										backgroundBitmaps.add(Bitmap.createScaledBitmap(
												BitmapFactory.decodeByteArray(buffer, 0, buffer.length), 
												(int) ((float) desiredHeight * imageAspectRatio),
												desiredHeight,
												false
											));
									}
									backgroundNames.add(name);
									if (backgroundBitmaps.size() == 1) {
										screenWidth = (int) ((float) desiredHeight * imageAspectRatio);
										screenHeight = desiredHeight;
									}
								}
		
							} catch (IllegalArgumentException e2) {
								e2.printStackTrace();
							}
						}  catch (IllegalArgumentException e2) {
							e2.printStackTrace();
						}
						
						currentStream.close();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		///////////////////////////////////////////////////////////
		//try catch block for all the bitmaps we'll need
		///////////////////////////////////////////////////////////
		
			try {
				for (int i = 0; i < assetNames.length; i++) {
					//////////////////////////////////////
					// get sizes and read in bitmaps
					/////////////////////////////////////
					name = decryptedNames[i];
					if (name.contains("sprite")) {
						// Rain and snowfall sprites load only for their selected effect. Sprites
						// tagged for the other orientation (_hor/_landscape or _vert/_portrait)
						// are skipped.
						if ((name.contains("_rain") && !loadRain) || (name.contains("_snowfall") && !loadSnowfall)
								|| (desiredWidth < desiredHeight && (name.contains("_hor") || name.contains("_landscape")))
								|| (desiredWidth > desiredHeight && (name.contains("_vert") || name.contains("_portrait")))
								) {
							continue;
						}
						buffer = Decryptor.decryptStream(context.getAssets()
								.open(assetNames[i]));
						
						currentStream = new ByteArrayInputStream(buffer);
						if (name.contains("blankstub")) {
							// A blankstub sprite gets a default config and its natural size, which
							// keeps config and bitmap at the same index.
							spriteConfigs.add(new ParticleConfig());
							try {
								spriteBitmaps.add(BitmapFactory.decodeByteArray(buffer, 0, buffer.length));
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						} else {
							ParticleConfig config = parseSpriteConfig(name, desiredWidth, desiredHeight);
							spriteConfigs.add(config);
							BitmapFactory.decodeStream(currentStream, null, decodeOptions);
							int amount = config.getAmount();
							int frameCount = config.getFrames();
							//shrink the width until it divides evenly into the frames
							for(int c = 0; c <= 100; c++){
								// The target height is amount percent of screenHeight, and the
								// width keeps the image's aspect ratio, all in integer arithmetic.
								// The width is then trimmed by up to 100 pixels until it splits
								// evenly into frameCount frames. Example: screenHeight 1920,
								// amount 10, image 600x100 and 5 frames give height 192 and width
								// 1152; c = 2 trims it to 1150, which is 230 pixels per frame. If
								// no c in 0..100 works, no bitmap is added.
								if(isWholeNumber((double) ((((((screenHeight * amount) / 100) * decodeOptions.outWidth) / decodeOptions.outHeight) - c)) / (double) frameCount)){
									try {
										spriteBitmaps.add(Bitmap.createScaledBitmap(
												BitmapFactory.decodeByteArray(buffer, 0, buffer.length), 
												(((((screenHeight * amount) / 100) * decodeOptions.outWidth) / decodeOptions.outHeight) - c),
												(screenHeight * amount) / 100,
												true
											));
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									}
									break;
								}
							}
							currentStream.close();
						}
					} else if (name.contains("spark_") && loadSparks || name.contains("firework_") && loadFireworks || name.contains("stamp_") && loadStamps) {
						// Each name prefix is tested with its own flag, because && binds tighter
						// than ||.
						buffer = Decryptor.decryptStream(context.getAssets()
								.open(assetNames[i]));
						
						currentStream = new ByteArrayInputStream(buffer);
						ParticleConfig config = parseSpriteConfig(name, desiredWidth, desiredHeight);
						// Fireworks and sparks are forced to STAR whatever type their name gives;
						// stamps keep the parsed type.
						if(name.contains("firework_")){
							config.setType(ParticleType.STAR);
							fireworkConfigs.add(config);
						}else if(name.contains("stamp_")){
							stampConfigs.add(config);
						}else{
							config.setType(ParticleType.STAR);
							sparkConfigs.add(config);
						}
						
						BitmapFactory.decodeStream(currentStream, null, decodeOptions);
						
						int amount = config.getAmount();
						int frameCount = config.getFrames();
						boolean wholeNumber = false;
						// Same width trimming as for sprites, writing into the list that matches
						// the config added above.
						for(int c = 0; c<=100; c++){
							wholeNumber = isWholeNumber((double) ((((((screenHeight * amount) / 100) * decodeOptions.outWidth) / decodeOptions.outHeight) - c)) / (double) frameCount);
							if(wholeNumber){
								try {
									if(name.contains("firework_")){
										fireworkBitmaps.add(Bitmap.createScaledBitmap(
												BitmapFactory.decodeByteArray(buffer, 0, buffer.length), 
												(((((screenHeight * amount) / 100) * decodeOptions.outWidth) / decodeOptions.outHeight) - c),
												(screenHeight * amount) / 100,
												true
											));
									}else if(name.contains("stamp_")){
										stampBitmaps.add(Bitmap.createScaledBitmap(
												BitmapFactory.decodeByteArray(buffer, 0, buffer.length), 
												(((((screenHeight * amount) / 100) * decodeOptions.outWidth) / decodeOptions.outHeight) - c),
												(screenHeight * amount) / 100,
												true
											));
									}else{
										sparkBitmaps.add(Bitmap.createScaledBitmap(
												BitmapFactory.decodeByteArray(buffer, 0, buffer.length), 
												(((((screenHeight * amount) / 100) * decodeOptions.outWidth) / decodeOptions.outHeight) - c),
												(screenHeight * amount) / 100,
												true
											));
									}
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								}
								break;
							}
						}
						
						currentStream.close();
					}
				}
				// Always reports success; read failures are only logged.
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		return true;
	}
	
	/**
	 * Loads an image bitmap into memory and crops it for the best fit.
	 * 
	 * @param context context for this class. necessary for accessing directories.
	 * @param name name of the image you want to load
	 * @param desiredWidth the width of the client's drawing surface
	 * @param desiredHeight the height of the client's drawing surface
	 * 
	 * @return the bitmap, or null if none could be loaded
	 */
	public Bitmap loadCroppedBitmap(
			Context context, 
			String name, 
			int desiredWidth, 
			int desiredHeight
		) {
		Bitmap retBitmap = null;
		
	    //only decode bounds when decoding with our options
	    decodeOptions.inJustDecodeBounds = true;
	    
	    //////////////////////////////////////////
		// get a list of all of the drawables
		/////////////////////////////////////////
		String[] assetList = null;
		try {
			assetList = context.getAssets().list("");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		int i = 0;
		String assetName = "";
		byte[] buffer = null;
		while (i < assetList.length) {
			assetName = assetList[i];
			//only process assets whose name contains the requested name
			if (assetName.contains(name)) {
				// Matches the requested name against the raw asset names as listed, not decrypted
				// ones, and returns the first that loads.
				try {
					buffer = Decryptor.decryptStream(context.getAssets().open(
							assetName));
				} catch (IOException e1) {
					e1.printStackTrace();
					buffer = null;
				}
				
				currentStream = new ByteArrayInputStream(buffer);
				BitmapFactory.decodeStream(currentStream, null, decodeOptions);
				
				float deviceAspectRatio = (float) desiredWidth / (float) desiredHeight;
				float imageAspectRatio = (float) decodeOptions.outWidth / (float) decodeOptions.outHeight;
				
				//scale the image
				try {
					//if the device aspect ratio is bigger than the image aspect ratio,
					//we want to create a bitmap scaled to the width
					//otherwise create a bitmap scaled to the height
					if (deviceAspectRatio > imageAspectRatio) {
						// Crop example: a 1080x1920 surface and a 1000x2000 image scale to
						// 1080x2160. The crop starts 120 pixels down, cutting 120 from both top
						// and bottom.
						retBitmap = Bitmap.createScaledBitmap(
								BitmapFactory.decodeByteArray(buffer, 0, buffer.length), 
								desiredWidth,
								(int) ((float) desiredWidth / imageAspectRatio),
								true
							);
						//and now crop from the center
						retBitmap = Bitmap.createBitmap(
								retBitmap,
								0,
								(int) ((float) desiredWidth / imageAspectRatio - desiredHeight) / 2,
								desiredWidth,
								desiredHeight
							);
					}else{
						// In this branch the crop covers the whole scaled bitmap, so the result
						// can be wider than the surface.
						retBitmap = Bitmap.createScaledBitmap(
								BitmapFactory.decodeByteArray(buffer, 0, buffer.length), 
								(int) ((float) desiredHeight * imageAspectRatio),
								desiredHeight,
								true
							);
						
						//now crop for this
						retBitmap = Bitmap.createBitmap(
								retBitmap,
								0,
								0,
								(int) ((float) desiredHeight * imageAspectRatio),
								desiredHeight
							);
					}
					return retBitmap;
				} catch (OutOfMemoryError e) {
					try {
						//if the device aspect ratio is bigger than the image aspect ratio,
						//we want to create a bitmap scaled to the width
						//otherwise create a bitmap scaled to the height
						if (deviceAspectRatio > imageAspectRatio) {
							retBitmap = Bitmap.createScaledBitmap(
									BitmapFactory.decodeByteArray(buffer, 0, buffer.length), 
									desiredWidth,
									(int) ((float) desiredWidth / imageAspectRatio),
									false
								);
							//and now crop from the center
							retBitmap = Bitmap.createBitmap(
									retBitmap,
									0,
									(int) ((float) desiredWidth / imageAspectRatio - desiredHeight) / 2,
									desiredWidth,
									desiredHeight
								);
						}else{
							retBitmap = Bitmap.createScaledBitmap(
									BitmapFactory.decodeByteArray(buffer, 0, buffer.length), 
									(int) ((float) desiredHeight * imageAspectRatio),
									desiredHeight,
									false
								);
							
							//now crop for this
							retBitmap = Bitmap.createBitmap(
									retBitmap,
									0,
									0,
									(int) ((float) desiredHeight * imageAspectRatio),
									desiredHeight
								);
						}
						return retBitmap;

					} catch (IllegalArgumentException e2) {
						e2.printStackTrace();
					}
				}  catch (IllegalArgumentException e2) {
					e2.printStackTrace();
				}
			}
			
			++i;
		}
		return null;
	}
	
	/**
	 * Loads an image bitmap whose decrypted name contains the given name and
	 * matches the orientation, then scales it to fill the screen and crops it
	 * from the center. Top and bottom images are only scaled to the width.
	 * 
	 * @param context context for this class. necessary for accessing directories.
	 * @param name name of the image you want to load
	 * @param desiredWidth the width of the client's drawing surface
	 * @param desiredHeight the height of the client's drawing surface
	 * 
	 * @return the bitmap, or null if none could be loaded
	 */
	public Bitmap loadMatchingBitmap(
			Context context, 
			String name, 
			int desiredWidth, 
			int desiredHeight
		) {
		Bitmap retBitmap = null;
	    
	    // Names shorter than two characters return null without scanning the assets.
	    if(name.length() < 2){
	    	return retBitmap;
	    }
	    
	    if(desiredWidth < desiredHeight){
	    	// On portrait surfaces a requested _hor name is turned into its _vert counterpart.
	    	name = name.replace("_hor", "_vert");
	    }
	    
	    //////////////////////////////////////////
		// get a list of all of the drawables
		/////////////////////////////////////////
		String[] assetList = null;
		try {
			assetList = context.getAssets().list("");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	    //only decode bounds when decoding with our options
	    decodeOptions.inJustDecodeBounds = true;

		int i = 0;
		String assetName = "";
		String decryptedName = "";
		byte[] buffer = null;
		while (i < assetList.length) {
			assetName = assetList[i];
			// Matching uses the decrypted name, with the same orientation filter as the
			// backgrounds in loadAssets.
			decryptedName = Decryptor.decrypt(assetName);
			//only process background files if they match our orientation
			if (decryptedName.contains(name) && 
			    ( (desiredWidth > desiredHeight && !decryptedName.contains("_vert") )
			    || (desiredWidth < desiredHeight && !decryptedName.contains("_hor")))) {
				try {
					buffer = Decryptor.decryptStream(context.getAssets().open(
							assetName));
				} catch (IOException e1) {
					e1.printStackTrace();
					buffer = null;
				}
				
				currentStream = new ByteArrayInputStream(buffer);
				BitmapFactory.decodeStream(currentStream, null, decodeOptions);
				
				float deviceAspectRatio = (float) desiredWidth / (float) desiredHeight;
				
				float imageAspectRatio = (float) decodeOptions.outWidth / decodeOptions.outHeight;
				
				try {
					// Top and bottom strips are only scaled to the width and are not cropped.
					if(decryptedName.contains("_bottom") || decryptedName.contains("_top")){
						retBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(buffer, 0, buffer.length), desiredWidth,
								(int) ((float) desiredWidth / imageAspectRatio), true);
						return retBitmap;
					}else{
						//scale the image
						try {
							//if the device aspect ratio is bigger than the image aspect ratio,
							//we want to create a bitmap scaled to the width
							//otherwise create a bitmap scaled to the height
							if (deviceAspectRatio > imageAspectRatio) {
								retBitmap = Bitmap.createScaledBitmap(
										BitmapFactory.decodeByteArray(buffer, 0, buffer.length), 
										desiredWidth,
										(int) ((float) desiredWidth / imageAspectRatio),
										true
									);
								//and now crop from the center
								retBitmap = Bitmap.createBitmap(
										retBitmap,
										0,
										(int) ((float) desiredWidth / imageAspectRatio - desiredHeight) / 2,
										desiredWidth,
										desiredHeight
									);
							}else{
								// Crop example: a 1080x1920 surface and a 1000x1000 image scale to
								// 1920x1920. The crop starts (1920 - 1080) / 2 = 420 pixels from
								// the left.
								retBitmap = Bitmap.createScaledBitmap(
										BitmapFactory.decodeByteArray(buffer, 0, buffer.length), 
										(int) ((float) desiredHeight * imageAspectRatio),
										desiredHeight,
										true
									);
								
								//crop from the center
									retBitmap = Bitmap.createBitmap(
											retBitmap,
											(int) ((float) desiredHeight * imageAspectRatio - desiredWidth) / 2,
											0,
											desiredWidth,
											desiredHeight
									);
							}
							return retBitmap;
						} catch (OutOfMemoryError e) {
							try {
								//if the device aspect ratio is bigger than the image aspect ratio,
								//we want to create a bitmap scaled to the width
								//otherwise create a bitmap scaled to the height
								if (deviceAspectRatio > imageAspectRatio) {
									retBitmap = Bitmap.createScaledBitmap(
											BitmapFactory.decodeByteArray(buffer, 0, buffer.length), 
											desiredWidth,
											(int) ((float) desiredWidth / imageAspectRatio),
											false
									);
									//and now crop from the center
									retBitmap = Bitmap.createBitmap(
											retBitmap,
											0,
											(int) ((float) desiredWidth / imageAspectRatio - desiredHeight) / 2,
											desiredWidth,
											desiredHeight
									);
								}else{
									retBitmap = Bitmap.createScaledBitmap(
											BitmapFactory.decodeByteArray(buffer, 0, buffer.length), 
											(int) ((float) desiredHeight * imageAspectRatio),
											desiredHeight,
											false
									);
									//crop from the center
									retBitmap = Bitmap.createBitmap(
											retBitmap,
											(int) ((float) desiredHeight * imageAspectRatio - desiredWidth) / 2,
											0,
											desiredWidth,
											desiredHeight
									);
								}
								return retBitmap;
		
							} catch (IllegalArgumentException e2) {
								e2.printStackTrace();
							}
						}  catch (IllegalArgumentException e2) {
							e2.printStackTrace();
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			
			++i;
		}
		return null;
	}
	
	/**
	 * Loads the fog image into memory, scaled to the screen width with its
	 * aspect ratio kept.
	 * 
	 * @param context context for this class. necessary for accessing directories.
	 * @param desiredWidth the width of the client's drawing surface
	 * @param desiredHeight the height of the client's drawing surface
	 * 
	 * @return the bitmap, or null if none could be loaded
	 */
	public Bitmap loadFogBitmap(
			Context context, 
			int desiredWidth, 
			int desiredHeight
		) {
		Bitmap retBitmap = null;
		
	    //only decode bounds when decoding with our options
	    decodeOptions.inJustDecodeBounds = true;
	    
	    //////////////////////////////////////////
		// get a list of all of the drawables
		/////////////////////////////////////////
		String[] assetList = null;
		try {
			assetList = context.getAssets().list("");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		int i = 0;
		String assetName = "";
		String decryptedName = "";
		byte[] buffer = null;
		while (i < assetList.length) {
			assetName = assetList[i];
			decryptedName = Decryptor.decrypt(assetName);
			//only process fog files
			if (decryptedName.contains("fog_")) {
				// Returns the first asset whose decrypted name contains fog_.
				try {
					buffer = Decryptor.decryptStream(context.getAssets().open(
							assetName));
				} catch (IOException e1) {
					e1.printStackTrace();
					buffer = null;
				}
				
				currentStream = new ByteArrayInputStream(buffer);
				BitmapFactory.decodeStream(currentStream, null, decodeOptions);
				
				float imageAspectRatio = (float) decodeOptions.outWidth / (float) decodeOptions.outHeight;
				
				try {
					retBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(buffer, 0, buffer.length), desiredWidth,
							(int) ((float) desiredWidth / imageAspectRatio), true);
					return retBitmap;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			
			++i;
		}
		return retBitmap;
	}
	
	/**
	 * Plays a random sound track if a sound track exists.
	 * 
	 * @param context a context for this class
	 * 
	 * @return true if there is a soundtrack, false otherwise.
	 */
	public boolean playRandomSound(Context context) {
		if (soundData != null && soundData.size() != 0) {
			//stop any playing sounds and play the new one
			stopSound();
			// stopSound releases the previous player before playSound creates a new one, so only
			// one track plays.
			int soundPosition = random.nextInt(soundData.size());
			playSound(context, soundData.get(soundPosition));
			
			return true;
		}
		return false;
	}
	
	/**
	 * Plays a sound that has been properly loaded into a byte array.
	 * 
	 * @param context a context for this class
	 * @param sound sound data that has been decrypted and placed in a byte array
	 */
	private void playSound(Context context, byte[] sound) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The stored level is divided by 100, so the default 50 gives a gain of 0.5 on both
		// channels.
		float volume = (float) prefs.getInt("volumeLevel", 50) / 100;

		try {
			// MediaPlayer is given a file path, so the bytes are first written to a temp file in
			// the cache directory, deleted once the player is prepared, or else when the process
			// exits.
			File temp = File.createTempFile("TCL", "mp3", context.getCacheDir());
			temp.deleteOnExit();
			try (FileOutputStream fos = new FileOutputStream(temp)) {
				fos.write(sound);
			}
			
			// A fresh player is needed each time, because stopSound releases the old one and a
			// released player cannot be reused.
			mediaPlayer = new MediaPlayer();
	
			mediaPlayer.setDataSource(temp.getPath());
			mediaPlayer.setVolume(volume, volume);
			
			mediaPlayer.prepare();
			temp.delete();
			mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tries to stop and release the sound if one is playing.
	 * 
	 * @return true if this class knows of a sound player, false otherwise.
	 */
	public boolean stopSound() {
		if (mediaPlayer == null) {
			return false;
		} else {
			try {
				// pause and stop run only while playing; release always runs, and an
				// IllegalStateException from the player is logged.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					mediaPlayer.stop();
				}
				mediaPlayer.release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			return true;
		}
	}
	
	/**
	 * Builds a config from the underscore-separated tokens of a decrypted file name. Any extension
	 * is cut from each token first, and unknown tokens are ignored. Numeric tokens put the number
	 * first: 12fr sets frames, 10pr the amount and 80ms the frame duration. The number is whatever
	 * comes before the first lowercase letter, so a token that starts with a letter makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	private ParticleConfig parseSpriteConfig(String name, int desiredWidth, int desiredHeight) {
		
		ParticleConfig out = new ParticleConfig();
		
		String[] tokens = name.split("_");
		String token = "";
		for (int i = 0; i < tokens.length; i++) {
			token = tokens[i];
			//get rid of a extension i.e. ".png". or ".xml" or whatever
			if(token.contains(".")){
				String[] parts = token.split("\\.");
				token = parts[0];
			}
			if  (token.endsWith("fr")) {
				out.setFrames(Integer.valueOf(token.split("[a-z]")[0]));
			} else if  (token.endsWith("pr")) {
				out.setAmount(Integer.valueOf(token.split("[a-z]")[0]));
			} else if  (token.endsWith("pos")) {
				// The token must end in pos, so it reads like 10pos20pos or n10posn20pos. A
				// leading n marks a negative value, so n10posn20pos gives (-10, -20). Without a
				// second value, split drops the trailing empty part and parts[1] is out of range.
				String[] parts = token.split("pos");
				String x = parts[0];
				String y = parts[1];
				
				int posX = 0;
				int posY = 0;
				if(x.startsWith("n")){
					posX = Integer.valueOf(x.replaceFirst("n", "-"));
				}else{
					posX = Integer.valueOf(x);
				}
				
				if(y.startsWith("n")){
					posY = Integer.valueOf(y.replaceFirst("n", "-"));
				}else{
					posY = Integer.valueOf(y);
				}

				out.setPosition(new Point(posX, posY));
				
			} else if  (token.equals("tr")) {
				out.setRandomScale(true);
			}  else if  (token.endsWith("ms")) {
				out.setFrameDuration(Integer.valueOf(token.split("[a-z]")[0]));
			}  else if  (token.endsWith("gr")) {
				// gr sets speedX and wd sets speedY. The value is the number in thousandths of the
				// longer screen side, truncated toward zero, and an n after the number (5ngr)
				// makes it negative. A nonzero result under one pixel is raised to 1 or -1, so it
				// never becomes 0. Example: 1080x1920 with 5gr gives 9.6, so speedX is 9; 500x400
				// with 1gr gives 0.5, so speedX is 1.
				if(token.contains("n")){
					int speed = Integer.valueOf(token.split("[a-z]")[0]);
					if(speed == 0){
						out.setSpeedX(0);
					}else{
						float calcSpeed = (float)(desiredWidth > desiredHeight ? desiredWidth:desiredHeight) * speed / 1000f;
						if(calcSpeed < 1f){
							out.setSpeedX(-1);
						}else{
							out.setSpeedX(0 - (int)calcSpeed);
						}
					}
				}else {
					int speed = Integer.valueOf(token.split("[a-z]")[0]);
					if(speed == 0){
						out.setSpeedX(0);
					}else{
						float calcSpeed = (float)(desiredWidth > desiredHeight ? desiredWidth:desiredHeight) * speed / 1000f;
						if(calcSpeed < 1f){
							out.setSpeedX(1);
						}else{
							out.setSpeedX((int)calcSpeed);
						}
					}
				}
			}  else if  (token.endsWith("wd")) {
				// Same rules as gr above, applied to speedY.
				if(token.contains("n")){
					int speed = Integer.valueOf(token.split("[a-z]")[0]);
					if(speed == 0){
						out.setSpeedY(0);
					}else{
						float calcSpeed = (float)(desiredWidth > desiredHeight ? desiredWidth:desiredHeight) * speed / 1000f;
						if(calcSpeed < 1f){
							out.setSpeedY(-1);
						}else{
							out.setSpeedY(0 - (int)calcSpeed);
						}
					}
				}else {
					int speed = Integer.valueOf(token.split("[a-z]")[0]);
					if(speed == 0){
						out.setSpeedY(0);
					}else{
						float calcSpeed = (float)(desiredWidth > desiredHeight ? desiredWidth:desiredHeight) * speed / 1000f;
						if(calcSpeed < 1f){
							out.setSpeedY(1);
						}else{
							out.setSpeedY((int)calcSpeed);
						}
					}
				}
			} else if  (token.equals("firefly")) {
				out.setType(ParticleType.FIREFLY);
			} else if  (token.equals("star")) {
				out.setType(ParticleType.STAR);
			} else if  (token.equals("butterfly")) {
				out.setType(ParticleType.BUTTERFLY);
			} else if  (token.equals("bubble")) {
				out.setType(ParticleType.BUBBLE);
			}else if  (token.equals("leaf")) {
				out.setType(ParticleType.LEAF);
			}else if  (token.equals("cloud")) {
				out.setType(ParticleType.CLOUD);
			}else if  (token.equals("fish")) {
				out.setType(ParticleType.FISH);
			}else if  (token.equals("bird")) {
				out.setType(ParticleType.BIRD);
			}else if  (token.equals("diamond")) {
				out.setType(ParticleType.DIAMOND);
			}else if  (token.equals("flower")) {
				out.setType(ParticleType.FLOWER);
			}else if  (token.equals("heart")) {
				out.setType(ParticleType.HEART);
			}else if  (token.equals("snow")) {
				out.setType(ParticleType.SNOW);
			}else if  (token.equals("coffee")) {
				out.setType(ParticleType.COFFEE);
			}else if  (token.equals("nut")) {
				out.setType(ParticleType.NUT);		
			}else if  (token.equals("rain")) {
				out.setType(ParticleType.RAIN);
			}else if  (token.equals("snowfall")) {
				out.setType(ParticleType.SNOWFALL);
			}else if  (token.equals("pumpkin")) {
				out.setType(ParticleType.PUMPKIN);
			}else if  (token.equals("meteor")) {
				out.setType(ParticleType.METEOR);	
			}else if  (token.equals("static")) {
				out.setType(ParticleType.STATIC);
			} else if  (token.equals("rotate")) {
				out.addEffect(MotionEffect.ROTATE);
			}  else if  (token.equals("pendulum")) {
				out.addEffect(MotionEffect.PENDULUM);
			}  else if  (token.equals("scale")) {
				out.addEffect(MotionEffect.SCALE);
			}  else if  (token.equals("press")) {
				out.addEffect(MotionEffect.PRESS);
			}  else if(token.equals("firework")){
				out.addEffect(MotionEffect.FIREWORK);
			}  else if(token.equals("stamp")){
				out.addEffect(MotionEffect.STAMP);
			}
		}
		return out;
	}
	
	/**
	 * This is an exact test on the double: 230.0 passes and 230.2 fails. The callers keep the
	 * numerator an integer, so the only fraction comes from dividing by frameCount.
	 */
	private boolean isWholeNumber(double value){
		return value - (int)value == 0; 
	}
	
	/**
	 * Drops the sprite, stamp and background bitmaps and the sound data, and gives decodeOptions a
	 * fresh state. The other particle lists are re-created by loadAssets.
	 */
	public void reset() {
		spriteBitmaps = new ArrayList<Bitmap>();
		stampBitmaps = new ArrayList<Bitmap>();
		backgroundBitmaps = new ArrayList<Bitmap>();
		decodeOptions = new BitmapFactory.Options();
		soundData = null;

		System.gc();
	}
}
