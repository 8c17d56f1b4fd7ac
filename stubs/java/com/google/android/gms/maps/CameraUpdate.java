// Stand-in for the Google Maps SDK (can't be had here): a change to the camera, made by
// CameraUpdateFactory and applied by GoogleMap to its current CameraPosition.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLng target;
    private final Float zoom;

    /** Either a whole position, or a new target and/or zoom (null keeps the current one). */
    CameraUpdate(CameraPosition position, LatLng target, Float zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = zoom != null ? zoom.floatValue() : current.zoom;
        return new CameraPosition(newTarget, newZoom, current.tilt, current.bearing);
    }

    @Override
    public String toString() {
        if (position != null) {
            return "CameraUpdate{" + position + "}";
        }
        return "CameraUpdate{target=" + target + ", zoom=" + zoom + "}";
    }
}
