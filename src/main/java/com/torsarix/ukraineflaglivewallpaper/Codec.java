package com.torsarix.ukraineflaglivewallpaper;

import java.util.Base64;

/**
 * Decoders for the app's literals and asset names. The key and the promo address are handed back
 * as written; asset names are cipher text in the URL-safe Base64 alphabet, the form that a file
 * name can hold.
 */
class Codec {
    private final boolean assetNames;

    private Codec(boolean assetNames){
        this.assetNames = assetNames;
    }

    static Codec getInstance() {
        return new Codec(false);
    }

    static Codec keyDecoder() {
        return new Codec(false);
    }

    static Codec dataDecoder() {
        return new Codec(true);
    }

    /**
     * @throws IllegalArgumentException for an asset name that is not URL-safe Base64
     */
    byte[] decode(String text) {
        if (assetNames) {
            return Base64.getUrlDecoder().decode(text);
        }
        return text.getBytes();
    }
}
