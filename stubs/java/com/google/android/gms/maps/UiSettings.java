// Stand-in for Google Maps' UiSettings: keeps the settings, shows no controls.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean zoomControls, compass, myLocationButton;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}
}
