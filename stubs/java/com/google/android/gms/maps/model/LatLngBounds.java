// Stand-in for the Google Maps SDK (can't be had here): a latitude/longitude rectangle.
// The Builder grows the rectangle over the included points; getCenter() is its middle.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (northeast.latitude < southwest.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2;
        double west = southwest.longitude;
        double east = northeast.longitude;
        if (west > east) {
            // The rectangle crosses the 180th meridian.
            east += 360;
        }
        return new LatLng(lat, (west + east) / 2);
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    public static final class Builder {

        private boolean empty = true;
        private double south;
        private double north;
        private double west;
        private double east;

        /**
         * Unlike the Google Maps SDK, whose Builder extends east or west by whichever way is
         * shorter around the 180th meridian, this stub takes a plain min and max of longitudes, so
         * a built rectangle never crosses that meridian.
         */
        public Builder include(LatLng point) {
            if (empty) {
                south = point.latitude;
                north = point.latitude;
                west = point.longitude;
                east = point.longitude;
                empty = false;
            } else {
                south = Math.min(south, point.latitude);
                north = Math.max(north, point.latitude);
                west = Math.min(west, point.longitude);
                east = Math.max(east, point.longitude);
            }
            return this;
        }

        public LatLngBounds build() {
            if (empty) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
