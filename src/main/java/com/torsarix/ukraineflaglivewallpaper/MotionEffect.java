/*
 * Names the per-frame motion effects a ParticleConfig can attach to a particle.
 */
package com.torsarix.ukraineflaglivewallpaper;

@SuppressWarnings({ "JavaDoc", "ClassNamingConvention" })
enum MotionEffect {
	DEFAULT, ROTATE, PENDULUM, PRESS, SCALE, FIREWORK, STAMP
}
