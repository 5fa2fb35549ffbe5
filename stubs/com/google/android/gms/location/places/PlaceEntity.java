// Stand-in for Google Play services' Place implementation (internal.PlaceEntity): the place a place
// search result intent carries, as a Parcelable.
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public final class PlaceEntity implements Place, Parcelable {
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
	public void writeToParcel(Parcel dest, int flags) {
		// This stub parcels only the name and coordinates, while the Play services PlaceEntity
		// also carries the id, address and more.
		dest.writeString(name);
		dest.writeDouble(latLng.latitude);
		dest.writeDouble(latLng.longitude);
	}

	public static final Creator<PlaceEntity> CREATOR = new Creator<PlaceEntity>() {
		@Override
		public PlaceEntity createFromParcel(Parcel source) {
			return new PlaceEntity(source.readString(), new LatLng(source.readDouble(), source.readDouble()));
		}

		@Override
		public PlaceEntity[] newArray(int size) {
			return new PlaceEntity[size];
		}
	};
}
