/*
 * Names the particle kinds that Particle branches on for spawning, edge wrapping and drawing.
 */
package com.torsarix.ukraineflaglivewallpaper;

@SuppressWarnings("JavaDoc")
enum ParticleType {
	STAR, CLOUD, LEAF, FIREFLY, BIRD, BUTTERFLY, DRAGONFLY, BUBBLE, DIAMOND, FLOWER, HEART, SNOW, FISH, COFFEE, NUT, RAIN, PUMPKIN, METEOR, SNOWFALL, STATIC
}
