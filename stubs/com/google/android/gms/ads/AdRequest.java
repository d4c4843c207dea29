/*
 * Stand-in for the ads SDK's AdRequest: an ad service is not rebuilt here, so a request asks no
 * server for anything.
 */
package com.google.android.gms.ads;

public final class AdRequest {
	/** The emulator, as a test device. */
	public static final String DEVICE_ID_EMULATOR = "emulator";

	private AdRequest() {
	}

	public static final class Builder {
		/** Adds a test device; the stand-in serves none but test ads anyway. */
		public Builder addTestDevice(String device) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
