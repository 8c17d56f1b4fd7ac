// Stand-in for the Google Maps SDK (can't be had here): a ground overlay kept by a GoogleMap,
// holding the data of the GroundOverlayOptions it was added with.
package com.google.android.gms.maps.model;

public final class GroundOverlay {

    private final String id;
    private final BitmapDescriptor image;
    private final LatLng position;
    private final float width;
    private final float height;
    private final float transparency;

    public GroundOverlay(String id, GroundOverlayOptions options) {
        if (options.getImage() == null) {
            throw new IllegalArgumentException("a ground overlay needs an image");
        }
        if (options.getLocation() == null) {
            throw new IllegalArgumentException("a ground overlay needs a position");
        }
        this.id = id;
        this.image = options.getImage();
        this.position = options.getLocation();
        this.width = options.getWidth();
        this.height = options.getHeight();
        this.transparency = options.getTransparency();
    }

    public String getId() {
        return id;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public LatLng getPosition() {
        return position;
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
