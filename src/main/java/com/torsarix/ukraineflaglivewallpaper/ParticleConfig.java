/*
 * Holds the settings Particle reads during construction and drawing: frame count and duration,
 * speeds, an optional fixed position, random scaling, type and motion effects. A new config has 1
 * frame, 1000 ms frames, zero speeds and an effect list holding DEFAULT.
 */
package com.torsarix.ukraineflaglivewallpaper;

import android.graphics.Point;

import java.util.ArrayList;

@SuppressWarnings("JavaDoc")
public
class ParticleConfig {

	private int frames;
	private int amount;
	/**
	 * Particle reads a non-null value as percentages of the parent or screen size, and treats null
	 * as a request for a random spawn point.
	 */
	private Point position;
	private boolean randomScale;
	private ParticleType type;
	private int frameDuration;
	/**
	 * Particle uses speedX as its vertical speed and speedY as its horizontal speed.
	 */
	private int speedX;
	private int speedY;
	private ArrayList<MotionEffect> effects;

	public
	ParticleConfig() {
		frames = 1;
		amount = 1;
		randomScale = false;
		frameDuration = 1000;
		speedX = 0;
		speedY = 0;
		effects = new ArrayList<MotionEffect>();
		effects.add(MotionEffect.DEFAULT);
	}

	public
	int getFrames() {
		return frames;
	}

	public
	void setFrames(int frames) {
		this.frames = frames;
	}

	public
	int getAmount() {
		return amount;
	}

	public
	void setAmount(int amount) {
		this.amount = amount;
	}

	public
	Point getPosition() {
		return position;
	}

	public
	void setPosition(Point position) {
		this.position = position;
	}

	public
	boolean getRandomScale() {
		return randomScale;
	}

	public
	void setRandomScale(boolean randomScale) {
		this.randomScale = randomScale;
	}

	public
	ParticleType getType() {
		return type;
	}

	public
	void setType(ParticleType type) {
		this.type = type;
	}

	/**
	 * Returns the list itself, not a copy, so changing it changes what Particle iterates on every
	 * draw.
	 */
	public
	ArrayList<MotionEffect> getEffects() {
		return this.effects;
	}

	public
	void addEffect(MotionEffect effect) {
		this.effects.add(effect);
	}

	public
	int getFrameDuration() {
		return frameDuration;
	}

	public
	void setFrameDuration(int frameDuration) {
		this.frameDuration = frameDuration;
	}

	public
	int getSpeedX() {
		return speedX;
	}

	public
	void setSpeedX(int speedX) {
		this.speedX = speedX;
	}

	public
	int getSpeedY() {
		return speedY;
	}

	public
	void setSpeedY(int speedY) {
		this.speedY = speedY;
	}
}
