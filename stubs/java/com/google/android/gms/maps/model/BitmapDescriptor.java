// Stand-in for Google Maps' BitmapDescriptor: names the drawable of a marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final int recurso;

	BitmapDescriptor(int recurso) {
		this.recurso = recurso;
	}
}
