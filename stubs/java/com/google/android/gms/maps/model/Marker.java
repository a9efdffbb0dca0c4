// Stand-in for Google Maps' Marker: a marker added to the map (its info window is always shown as a view).
package com.google.android.gms.maps.model;

public final class Marker {
	private final MarkerOptions opciones;

	public Marker(MarkerOptions opciones) {
		this.opciones = opciones;
	}

	public LatLng getPosition() {
		return opciones.getPosition();
	}

	public String getTitle() {
		return opciones.getTitle();
	}

	public void showInfoWindow() {
	}
}
