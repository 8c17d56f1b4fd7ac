// Stand-in for the Google Maps SDK (can't be had here): the data for an image laid on the
// ground (image, centre, width and height in metres, transparency).
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {

    private BitmapDescriptor image;
    private LatLng location;
    private float width;
    private float height;
    private float transparency;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    /** Centres the image on location, width and height in metres. */
    public GroundOverlayOptions position(LatLng location, float width, float height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("width and height must not be negative");
        }
        this.location = location;
        this.width = width;
        this.height = height;
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        if (transparency < 0 || transparency > 1) {
            throw new IllegalArgumentException("transparency must be in [0, 1]: " + transparency);
        }
        this.transparency = transparency;
        return this;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public LatLng getLocation() {
        return location;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getTransparency() {
        return transparency;
    }
}
