// Stand-in for the Google Maps SDK (can't be had here): makes BitmapDescriptors that remember
// their source.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Builds descriptors that only record their source; no image is loaded or checked when one is
 * made.
 */
public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0f;
    public static final float HUE_ORANGE = 30.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0 || hue >= 360) {
            throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
        }
        return new BitmapDescriptor(hue, null, 0);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("image must not be null");
        }
        return new BitmapDescriptor(Float.NaN, image, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(Float.NaN, null, resourceId);
    }
}
