/*
 * Animates one sprite from a horizontal strip of equal-width frames, moving it by a per-frame
 * speed in pixels and drawing it onto a Canvas. One constructor aims the particle from a start
 * point toward a target; the other builds it from a ParticleConfig, with a fixed or random
 * position. Each draw call first wraps or bounces the particle at the screen edges. It then
 * advances the animation frame on a timer and applies any pending impulse and the speed. Finally
 * it stacks canvas scale and rotation for the flags, type and effects, draws, and restores the
 * canvas.
 */
package com.torsarix.ukraineflaglivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Random;

@SuppressWarnings({"FieldCanBeLocal"})
public
class Particle {

	// Horizontal strip holding frameCount frames side by side; sourceRect picks one frame out of
	// it.
	private Bitmap sprite;

	private int screenWidth;
	private int screenHeight;
	// Pixels added to the position on each draw call; the sign gives the direction.
	private int speedX = 0;
	private int speedY = 0;
	// Holds the two signs, so indexing it with random.nextInt(2) picks a random direction.
	private int[] directions;

	private Point position;
	private int spriteWidth = 0;
	private int spriteHeight = 0;
	private long lastFrameTime = 0;
	// Minimum milliseconds between animation frame changes, checked against lastFrameTime in draw.
	private long frameDuration = 0;

	private int frame;
	private int frameCount;
	private Rect sourceRect;
	private ParticleConfig config;
	private Random random = new Random();
	private float scale;
	private float scaleStep;
	private Paint paint = new Paint();
	private boolean scaled = false;
	// Compared with random draws in flutter, wobble and flipSpeedX, so a trigger outside a draw's
	// range never fires that change. The target-based constructor leaves it 0.
	private int trigger;
	private boolean rotating;
	private float rotationStep;
	private float angle;
	// Sign of the horizontal speed at construction (1, -1 or 0); birds compare it with impulseX to
	// decide whether to mirror.
	private int facing;
	private boolean pendulum;
	// Horizontal scale for the SCALE effect, swinging between about -1 and 1.
	private float scaleX;
	// Number of trail steps the FIREWORK effect draws; it grows by one per frame up to 50.
	private int burstSize;
	// Once FIREWORK has run, this stays true and the plain sprite is no longer drawn.
	private boolean exploded;
	private long startTime;
	private float pressStep;
	private float pressAmount;
	private boolean pressGrowing;

	// An impulse adds impulseX and impulseY times the remaining impulseFrames on each draw, so the
	// push fades out linearly.
	private int impulseX = 0;
	private int impulseY = 0;
	private int impulseFrames = 0;

	// Target-based particle: the speed is the full start-to-target offset, applied once per frame.
	// Only a zero component is replaced with a random one.
	public
	Particle(Context context, Bitmap sprite, ParticleConfig config, int screenWidth, int screenHeight, float particleChance, int targetX, int targetY, int startX, int startY) {
		this.config = config;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		random = new Random();
		directions = new int[] { -1, 1 };
		scaled = false;
		spriteWidth = 0;
		spriteHeight = 0;
		lastFrameTime = 0;
		paint = new Paint();

		frame = 0;
		frameCount = config.getFrames();
		sourceRect = new Rect(0, 0, 0, 0);

		this.sprite = sprite;

		spriteHeight = this.sprite.getHeight();
		// For example, a 300 px strip with 4 frames gives frames 75 px wide.
		spriteWidth = roundToInt(((double) this.sprite.getWidth()) / frameCount);

		sourceRect = new Rect(0, 0, spriteWidth, spriteHeight);

		speedX = targetX - startX;
		speedY = targetY - startY;

		// A particleChance below 6 favours horizontal motion, and otherwise vertical motion. With
		// screenHeight 1200, the fast axis gets 4..7 px and the other axis 0..11 px, each with a
		// random sign. Screens shorter than 300 px give Random.nextInt a zero bound, which throws.
		if (speedX == 0) {
			if (particleChance < 6) {
				speedX = (screenHeight / 300 + random.nextInt(screenHeight / 300)) * directions[random.nextInt(2)];
			} else {
				speedX = random.nextInt(screenHeight / 100) * directions[random.nextInt(2)];
			}
		}

		if (speedY == 0) {
			if (particleChance < 6) {
				speedY = random.nextInt(screenHeight / 100) * directions[random.nextInt(2)];
			} else {
				speedY = (screenHeight / 300 + random.nextInt(screenHeight / 300)) * directions[random.nextInt(2)];
			}
		}

		rotationStep = directions[random.nextInt(2)];

		ArrayList<MotionEffect> effects = this.config.getEffects();
		for (MotionEffect effect : effects) {
			if (effect != null) {
				if (effect.equals(MotionEffect.ROTATE)) {
					rotating = true;
				} else if (effect.equals(MotionEffect.PENDULUM)) {
					pendulum = true;
				}
			}
		}

		// startTime is set only here; the config-based constructor leaves it 0.
		position = new Point(startX, startY);
		startTime = System.currentTimeMillis();
		burstSize = 1;

	}

	// Config-based particle. Across all branches, the config's speedX feeds the vertical speed and
	// its speedY the horizontal speed. parentWidth and parentHeight matter only when the config
	// has a fixed position.
	public
	Particle(Context context,
	         int triggerNumber,
	         Bitmap sprite,
	         ParticleConfig config,
	         int screenWidth, int screenHeight,
	         float particleChance,
	         int parentWidth, int parentHeight) {
		this.config = config;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		random = new Random();
		directions = new int[] { -1, 1 };
		scale = 1.0f;
		this.scaled = false;
		spriteWidth = 0;
		spriteHeight = 0;
		lastFrameTime = 0;
		paint = new Paint();
		scaleX = 1;

		trigger = triggerNumber;

		// With a fixed position, the config's percentages are stored for now and converted to
		// pixels at the end, once the sprite size is known.
		if (this.config.getPosition() != null) {
			this.scaled = false;
			this.position = new Point(this.config.getPosition().x,
					this.config.getPosition().y);
			this.speedY = this.config.getSpeedX();
			this.speedX = this.config.getSpeedY();
			this.frameDuration = this.config.getFrameDuration();
		} else {
			// Clouds and birds spawn in the top quarter of the screen; other types spawn anywhere
			// on it.
			if (this.config.getType().equals(ParticleType.CLOUD) || this.config.getType().equals(ParticleType.BIRD)) {
				this.position = new Point(random.nextInt(screenWidth),
						random.nextInt(screenHeight / 4));
			} else {
				this.position = new Point(random.nextInt(screenWidth),
						random.nextInt(screenHeight));
			}

			if (this.config.getRandomScale()) {
				this.scaled = true;

				// nextInt(6) + 5 gives 5..10, so the scale falls between 0.5 and 1.0.
				this.scale = ((random.nextInt(6) + 5) / 10f);

				if (this.config.getType().equals(ParticleType.RAIN)) {
					this.speedY = this.config.getSpeedX();
					this.speedX = this.config.getSpeedY();
				} else {
					// Non-rain types get speeds multiplied by a random factor between 1 and 2,
					// then truncated. For example, 3 becomes 3..5.
					this.speedY = (int) (this.config.getSpeedX() * (1 + random.nextDouble()));
					this.speedX = (int) (this.config.getSpeedY() * (1 + random.nextDouble()));
				}

				// Faster particles animate faster: 10 ms less per pixel of combined speed, so 1000
				// - (3 + 2) * 10 = 950.
				this.frameDuration = this.config.getFrameDuration()
						- (this.speedY + this.speedX) * 10;

			} else {
				this.scaled = false;
				this.frameDuration = this.config.getFrameDuration()
						- (this.speedY + this.speedX) * 10;

				// Fish and birds get 0..2 extra pixels added away from zero. A zero speed stays
				// zero.
				if (this.config.getType().equals(ParticleType.FISH) || this.config.getType().equals(ParticleType.BIRD)) {
					this.speedY = this.config.getSpeedX();
					if (this.speedY > 0) {
						this.speedY += random.nextInt(3);
					} else if (this.speedY < 0) {
						this.speedY -= random.nextInt(3);
					}

					this.speedX = this.config.getSpeedY();
					if (this.speedX > 0) {
						this.speedX += random.nextInt(3);
					} else if (this.speedX < 0) {
						this.speedX -= random.nextInt(3);
					}
				} else {
					this.speedY = this.config.getSpeedX();
					this.speedX = this.config.getSpeedY();
				}

			}
		}

		// The SCALE effect oscillates faster for faster vertical movers. With speedY 0 the step is
		// 0 and scaleX stays at 1.
		scaleStep = -0.01f * this.speedY;
		if (speedX > 0) {
			facing = 1;
		} else if (speedX < 0) {
			facing = -1;
		} else {
			facing = 0;
		}
		rotationStep = directions[random.nextInt(2)];
		pressAmount = 0;
		pressGrowing = true;
		pressStep = 0.02f + random.nextInt(3) / 10;

		frame = 0;

		ArrayList<MotionEffect> effects = this.config.getEffects();
		for (MotionEffect effect : effects) {
			if (effect != null) {
				if (effect.equals(MotionEffect.ROTATE)) {
					rotating = true;
				} else if (effect.equals(MotionEffect.PENDULUM)) {
					pendulum = true;
				}
			}
		}

		burstSize = 1;

		frameCount = this.config.getFrames();
		sourceRect = new Rect(0, 0, 0, 0);

		this.sprite = sprite;

		spriteHeight = this.sprite.getHeight();
		spriteWidth = roundToInt(((double) this.sprite.getWidth()) / frameCount);

		sourceRect = new Rect(0, 0, spriteWidth, spriteHeight);

		// Converts percentages into pixels centred on the parent. For example, x 10 with
		// parentWidth 2000 and a 100 px sprite gives 200 + 1000 - 50 = 1150. The y value also
		// subtracts half the parent/screen height difference, to move from parent into screen
		// coordinates.
		if (this.config.getPosition() != null) {
			if (parentWidth > 0) {
				this.position = new Point((this.position.x *
				                           parentWidth / 100) +
				                          parentWidth / 2 - spriteWidth / 2, (this.position.y *
				                                                              parentHeight /
				                                                              100) +
				                                                             parentHeight / 2 -
				                                                             spriteHeight / 2 -
				                                                             ((parentHeight - screenHeight) / 2));
			} else {
				this.position = new Point(
						(this.position.x * screenWidth / 100)
						+ screenWidth - spriteWidth / 2,
						(this.position.y * screenHeight / 100)
						+ screenHeight / 2 - spriteHeight / 2);
			}
		}
	}

	// Rounds half up for non-negative values, so 2.5 gives 3 and 2.4 gives 2. It is used only for
	// frame widths.
	private
	int roundToInt(double val) {
		int result = (int) val;
		if (val - result < 0.5) {
			return result;
		}
		return result + 1;
	}

	// Returns the heading in degrees, within 0..359, with 0 meaning up in screen coordinates where
	// y grows downward. An active impulse takes priority over the speed. Multiplying by
	// impulseFrames does not change the angle while it is positive.
	private
	int computeAngle() {
		// Find the angle in degrees
		int angle = (int) Math.toDegrees(impulseFrames > 0 ? Math.atan2(impulseY * impulseFrames, impulseX * impulseFrames) : Math.atan2(speedY, speedX));

		// Offset by 90 degrees so that 0 means up
		angle += 90;

		// Keep the angle non-negative
		if (angle < 0) {
			// For example, moving left (-5, 0) gives 180 + 90 = 270, moving down (0, 5) gives 180,
			// and moving up (0, -5) gives -90 + 90 = 0.
			angle += 360;
		}

		return angle;
	}

	// Call once per rendered frame. All motion is measured in calls, not time, so the speed
	// depends on the frame rate, while the animation frame follows the clock. activeAreaOffset
	// shifts drawing horizontally and narrows the right edge.
	public
	void draw(Canvas canvas, int activeAreaOffset) {
		// A particle below the screen and still falling bounces back if it is a butterfly. Others
		// respawn 0.5 to 1.5 screen heights above the top at a random x.
		if (this.position.y > this.screenHeight && speedY > 0) {
			if (this.config.getType().equals(ParticleType.BUTTERFLY)) {
				speedY = speedY * -1;
			} else {
				setY(-random.nextInt(this.screenHeight) - this.screenHeight / 2);
				setX(random.nextInt(this.screenWidth));
			}

		} else if (this.position.y < -this.spriteHeight && speedY < 0) {
			if (this.config.getType().equals(ParticleType.BUTTERFLY)) {
				speedY = speedY * -1;
			} else {
				setY(this.screenHeight);
				setX(random.nextInt(this.screenWidth));
			}

		}

		// Right-edge handling varies by type. Butterflies bounce, birds re-enter from a random
		// point left of the screen, rain and snowfall restart from above, and the rest wrap to
		// just off the left edge.
		if (this.position.x > this.screenWidth - activeAreaOffset && speedX > 0) {
			if (this.config.getType().equals(ParticleType.BUTTERFLY)) {
				speedX = speedX * -1;
			} else if (this.config.getType().equals(ParticleType.BIRD)) {
				setX(-random.nextInt(this.screenWidth));
			} else {
				if (this.config.getType().equals(ParticleType.RAIN)) {
					setY(-random.nextInt(this.screenHeight) - this.spriteHeight);
					setX(-(this.screenWidth / 2)
					     + random.nextInt(this.screenWidth));
				} else if (this.config.getType().equals(ParticleType.SNOWFALL)) {
					setY(-random.nextInt(this.screenHeight) - this.screenHeight / 2);
					setX(random.nextInt(this.screenWidth));
				} else {
					setX(-this.spriteWidth);
					if (isScaled()) {
						setY(random.nextInt(this.screenHeight));
					}
				}
			}
		} else if (this.position.x < -this.spriteWidth && speedX < 0) {
			if (this.config.getType().equals(ParticleType.BUTTERFLY)) {
				speedX = speedX * -1;
			} else if (this.config.getType().equals(ParticleType.BIRD)) {
				setX(this.screenWidth - activeAreaOffset);
			} else {
				setX(this.screenWidth - activeAreaOffset);
				if (isScaled()) {
					setY(random.nextInt(this.screenHeight));
				}
			}
		}

		long now = System.currentTimeMillis();
		// Advances at most one frame per call, so a frameDuration shorter than the call interval
		// is capped at the call rate.
		if (now > this.lastFrameTime + this.frameDuration) {
			this.lastFrameTime = now;
			this.frame++;

			if (this.frame >= this.frameCount) {
				this.frame = 0;
			}
		}

		// For example, frame 2 with 75 px frames selects columns 150..225 of the strip.
		this.sourceRect.left = this.frame * this.spriteWidth;
		this.sourceRect.right = this.sourceRect.left + this.spriteWidth;

		// With impulseX 2 and 5 frames, the particle moves 10, 8, 6, 4 and 2 px extra over five
		// calls. The impulse is cleared only once the count reaches exactly 0.
		if (this.impulseFrames > 0) {
			this.position.x += this.impulseX * this.impulseFrames;
			this.position.y += this.impulseY * this.impulseFrames;
			this.impulseFrames--;
		} else if (this.impulseFrames == 0) {
			this.impulseX = 0;
			this.impulseY = 0;
		}

		this.position.x += this.speedX;
		this.position.y += this.speedY;

		// The pendulum reverses its rotation direction at ±30 degrees. At 0.2 degrees per frame,
		// one swing takes about 300 frames.
		if (pendulum) {
			if (angle >= 30) {
				rotationStep = -1;
			} else if (angle <= -30) {
				rotationStep = 1;
			}
		}

		if (rotating) {
			if (angle >= 360 || angle <= -360) {
				angle = 0;
			}
		}

		// Type-specific random course changes run after the move, so they first affect the next
		// frame's position.
		if (config.getType().equals(ParticleType.BUTTERFLY)) {
			flutter();
		} else if (config.getType().equals(ParticleType.FISH)) {
			swim();
		} else if (config.getType().equals(ParticleType.BUBBLE)) {
			wobble();
		} else {
			if (config.getType().equals(ParticleType.FIREFLY)
				|| config.getType().equals(ParticleType.FLOWER)
				|| config.getType().equals(ParticleType.HEART)
				|| config.getType().equals(ParticleType.LEAF)
				|| config.getType().equals(ParticleType.SNOW)
				|| config.getType().equals(ParticleType.STAR)) {
				flipSpeedX();
			}
		}

		// The destination is computed before any canvas transform. The scale and rotations below
		// pivot on its centre.
		Rect dest = new Rect(this.position.x + activeAreaOffset, this.position.y,
				this.position.x + activeAreaOffset + this.spriteWidth, this.position.y
				                                                       + this.spriteHeight);

		// Every transform below is bracketed by save and restore, so nothing carries over to the
		// next particle drawn on the same canvas.
		canvas.save();
		if (scaled) {
			canvas.scale(scale, scale,
					this.position.x + activeAreaOffset + this.spriteWidth / 2,
					this.position.y + this.spriteHeight / 2);
		}

		if (pendulum || rotating) {
			// angle accumulates across calls, and rotationStep is ±1, so it changes by 0.2 degrees
			// per frame.
			angle += rotationStep * 0.2f;
			canvas.rotate(angle,
					this.position.x + activeAreaOffset + this.spriteWidth / 2,
					this.position.y + this.spriteHeight / 2);
		}

		if (this.config.getType().equals(ParticleType.BUTTERFLY)) {
			canvas.rotate(computeAngle(),
					this.position.x + activeAreaOffset + this.spriteWidth / 2,
					this.position.y + this.spriteHeight / 2);
		} else if (this.config.getType().equals(ParticleType.BIRD)) {
			// A bird is mirrored only while an impulse is active and the impulse's x differs from
			// its original facing.
			if (impulseFrames > 0) {
				if (impulseX != facing) {
					canvas.scale(-1f, 1f,
							this.position.x + activeAreaOffset + this.spriteWidth
							/ 2, this.position.y + this.spriteHeight
							      / 2);
				}
			}
		} else if (this.config.getType().equals(ParticleType.RAIN)) {
			// Rain is turned 180 degrees from the heading so the sprite lines up with its fall
			// direction.
			canvas.rotate(computeAngle() - 180,
					this.position.x + activeAreaOffset + this.spriteWidth
					/ 2,
					this.position.y + this.spriteHeight / 2);
		} else if (this.config.getType().equals(ParticleType.METEOR)) {
			canvas.rotate(computeAngle(),
					this.position.x + activeAreaOffset + this.spriteWidth / 2,
					this.position.y + this.spriteHeight / 2);
		} else if (this.config.getType().equals(ParticleType.LEAF)) {

		} else if (this.config.getType().equals(ParticleType.FISH)) {
			// Fish pointing right are mirrored and tilted toward the impulse while pushed left.
			// Otherwise they are tilted along their heading. Fish pointing left are mirrored
			// unless pushed right.
			if (this.speedX > 0) {
				if (this.impulseX < 0) {
					canvas.scale(-1f, 1f,
							this.position.x + activeAreaOffset
							+ this.spriteWidth / 2, this.position.y
							                        + this.spriteHeight / 2);

					if (this.impulseY > 0) {
						canvas.rotate(
								computeAngle() - 180,
								this.position.x + activeAreaOffset
								+ this.spriteWidth / 2,
								this.position.y + this.spriteHeight / 2);
					} else {
						canvas.rotate(
								computeAngle(),
								this.position.x + activeAreaOffset
								+ this.spriteWidth / 2,
								this.position.y + this.spriteHeight / 2);
					}
				} else {
					canvas.rotate(
							computeAngle() - 90,
							this.position.x + activeAreaOffset
							+ this.spriteWidth / 2,
							this.position.y + this.spriteHeight / 2);
				}
			} else if (this.speedX < 0) {
				if (this.impulseX > 0) {
					canvas.rotate(
							computeAngle() - 90,
							this.position.x + activeAreaOffset
							+ this.spriteWidth / 2,
							this.position.y + this.spriteHeight / 2);
				} else {
					canvas.scale(-1f, 1f,
							this.position.x + activeAreaOffset
							+ this.spriteWidth / 2, this.position.y
							                        + this.spriteHeight / 2);
				}
			}
		}

		// Effects stack in list order, each adding to the transforms already on the canvas.
		ArrayList<MotionEffect> effects = this.config.getEffects();
		for (MotionEffect effect : effects) {
			switch (effect) {
				case DEFAULT: {
					break;
				}

				case SCALE: {
					canvas.scale(scaleX, 1,
							this.position.x + activeAreaOffset + this.spriteWidth / 2,
							this.position.y + this.spriteHeight / 2);
					// Reversing the step at ±1 makes the sprite squeeze to zero width and flip,
					// then widen again.
					if (scaleX >= 1) {
						scaleStep = -Math.abs(scaleStep);
					} else if (scaleX <= -1) {
						scaleStep = Math.abs(scaleStep);
					}

					scaleX += scaleStep;

					break;
				}

				case PRESS: {
					// pressAmount cycles between roughly 0 and 0.2, so the width shrinks to about
					// 0.8 while the height grows to about 1.0, then both return.
					canvas.scale(1 - pressAmount, 0.8f + pressAmount,
							this.position.x + activeAreaOffset + this.spriteWidth / 2,
							this.position.y + this.spriteHeight / 2);
					if (pressGrowing) {
						pressAmount += pressStep;
						if (pressAmount > 0.19f) {
							pressGrowing = false;
						}
					} else {
						pressAmount -= pressStep;
						if (pressAmount < 0.01f) {
							pressGrowing = true;
						}
					}

					break;
				}

				case FIREWORK: {
					// Draws burstSize - 1 copies, from farthest to nearest, each offset along the
					// velocity by 1.3 times its step. With burstSize 10, the alpha runs from 25 *
					// 10 = 250 down to 25 * 2 = 50, because 255 / 10 is integer division.
					for (int stepNumber = burstSize; stepNumber > 1; stepNumber--) {

						paint.setAlpha((255 / burstSize) * (stepNumber));
						dest = new Rect(
								this.position.x + activeAreaOffset
								+ (int) (speedX * stepNumber * 1.3f),
								this.position.y
								+ (int) (speedY * stepNumber * 1.3f),
								this.position.x + activeAreaOffset
								+ spriteWidth + (int) (speedX * stepNumber * 1.3f),
								this.position.y + spriteHeight
								+ (int) (speedY * stepNumber * 1.3f));
						canvas.scale((float) stepNumber / burstSize,
								(float) stepNumber / burstSize,
								this.position.x + activeAreaOffset + speedX
								* stepNumber + spriteWidth / 2,
								this.position.y + speedY * stepNumber
								+ spriteHeight / 2);
						canvas.drawBitmap(this.sprite, this.sourceRect, dest, this.paint);

					}

					if (burstSize < 50) {
						burstSize++;
					}

					exploded = true;

					break;
				}

				case STAMP: {

					break;
				}
			}
		}
		// exploded is never cleared, so once a firework has run, only its trail is drawn from then
		// on.
		if (!exploded) {
			canvas.drawBitmap(this.sprite, this.sourceRect, dest, null);
		}

		canvas.restore();
	}

	// Only scaled particles change course. When the random draw equals trigger, which happens
	// about 1 in 50 calls for a trigger in 0..49, the speed is multiplied by a random sign, so
	// only half of those hits reverse.
	private
	void flipSpeedX() {
		if (scaled) {
			if (random.nextInt(50) == trigger) {
				speedX *= directions[random.nextInt(2)];
			}
		}
	}

	// Same as flipSpeedX but with a 1-in-10 draw, so bubbles change direction more often.
	private
	void wobble() {
		if (scaled) {
			if (random.nextInt(10) == trigger) {
				speedX *= directions[random.nextInt(2)];
			}
		}
	}

	// On a 1-in-15 draw, the horizontal speed becomes -1, 0 or 1 times the config value. If it
	// becomes 0, the vertical speed is forced to a non-zero ± value so the butterfly keeps moving.
	private
	void flutter() {
		if (random.nextInt(15) == trigger) {
			speedX = this.config.getSpeedY() * (random.nextInt(3) - 1);
			if (speedX == 0) {
				speedY = this.config.getSpeedX() * directions[random.nextInt(2)];
			} else {
				speedY = this.config.getSpeedX() * (random.nextInt(3) - 1);
			}
		}
	}

	private
	void swim() {
		// Fish keep their course; the random draw is still consumed
		random.nextInt(15);
	}

	public
	int getY() {
		return this.position.y;
	}

	public
	int getX() {
		return this.position.x;
	}

	// These write into the shared position Point, so they take effect on the next draw.
	public
	void setY(int y) {
		this.position.y = y;
	}

	public
	void setX(int x) {
		this.position.x = x;
	}

	public
	int getWidth() {
		return spriteWidth;
	}

	public
	int getHeight() {
		return spriteHeight;
	}

	public
	void setImpulseY(int impulseY) {
		this.impulseY = impulseY;
	}

	public
	void setImpulseX(int impulseX) {
		this.impulseX = impulseX;
	}

	public
	void setImpulseFrames(int frames) {
		this.impulseFrames = frames;
	}

	public
	int getSpeedX() {
		return speedX;
	}

	public
	int getSpeedY() {
		return speedY;
	}

	public
	boolean isScaled() {
		return scaled;
	}

	public
	ParticleType getType() {
		return config.getType();
	}

	public
	int getTrigger() {
		return trigger;
	}

	public
	long getStartTime() {
		return startTime;
	}

}
