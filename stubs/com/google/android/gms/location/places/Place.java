// Stand-in for Google Play services (not served): Place, a place chosen in the place picker; only
// the name and the coordinates the app reads.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getName();

    LatLng getLatLng();
}
