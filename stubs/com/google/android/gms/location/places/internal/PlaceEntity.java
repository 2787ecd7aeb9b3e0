// Stand-in for Google Play services (not served): PlaceEntity, the parcelled place that the place
// picker returns in its "selected_place" extra. It is parcelled as its name and coordinates.
package com.google.android.gms.location.places.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * A named point that CREATOR rebuilds from writeToParcel's output.
 */
public final class PlaceEntity implements SafeParcelable, Place {
    public static final Parcelable.Creator<PlaceEntity> CREATOR = new Parcelable.Creator<PlaceEntity>() {
        @Override
        public PlaceEntity createFromParcel(Parcel in) {
            final String name = in.readString();
            // Java evaluates arguments left to right, so latitude is read before longitude,
            // matching writeToParcel.
            return new PlaceEntity(name, new LatLng(in.readDouble(), in.readDouble()));
        }

        @Override
        public PlaceEntity[] newArray(int size) {
            return new PlaceEntity[size];
        }
    };

    private final String name;
    private final LatLng latLng;

    public PlaceEntity(String name, LatLng latLng) {
        this.name = name;
        this.latLng = latLng;
    }

    @Override
    public CharSequence getName() {
        return name;
    }

    @Override
    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeDouble(latLng.latitude);
        out.writeDouble(latLng.longitude);
    }
}
