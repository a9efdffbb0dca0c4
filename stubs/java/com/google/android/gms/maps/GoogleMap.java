// Stand-in for Google Maps' GoogleMap: keeps what the screens set; each marker's info window is a view in the map's LinearLayout, no drawing.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Keeps what the screens set and lays out an info window for every marker, in marker order, in one
 * vertical LinearLayout, whereas the real map draws tiles and shows one window at a time when a
 * marker is tapped.
 */
public class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private Context contexto;
	private LinearLayout vista;
	private ArrayList<Marker> marcadores = new ArrayList<Marker>();
	private InfoWindowAdapter adaptador;
	private OnInfoWindowClickListener clickListener;
	private OnMyLocationChangeListener ubicacionListener;
	private UiSettings uiSettings = new UiSettings();
	private CameraPosition camara;
	private Location ubicacion;
	private boolean pendiente = false;

	private LocationListener escucha = new LocationListener() {
		public void onLocationChanged(Location location) {
			ubicacion = location;
			if (ubicacionListener != null)
				ubicacionListener.onMyLocationChange(location);
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		public void onProviderEnabled(String provider) {
		}
		public void onProviderDisabled(String provider) {
		}
	};

	GoogleMap(Context contexto) {
		this.contexto = contexto;
		vista = new LinearLayout(contexto);
		vista.setOrientation(LinearLayout.VERTICAL);
	}

	LinearLayout getVista() {
		return vista;
	}

	// The adapter is asked for the views only once the calling code has finished (as the real map does on showing a window).
	public Marker addMarker(MarkerOptions opciones) {
		Marker marker = new Marker(opciones);
		marcadores.add(marker);
		if (adaptador == null)
			vista.addView(crearVista(marker));
		else if (!pendiente) {
			pendiente = true;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (pendiente)
						mostrar();
				}
			});
		}
		return marker;
	}

	public void clear() {
		marcadores.clear();
		mostrar();
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adaptador) {
		this.adaptador = adaptador;
		mostrar();
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		clickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		ubicacionListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void animateCamera(CameraUpdate update) {
		camara = update.posicion;
	}

	/**
	 * Null until animateCamera is called, unlike the real map, which always reports a position.
	 */
	public CameraPosition getCameraPosition() {
		return camara;
	}

	/**
	 * Requests GPS and network updates from LocationManager itself and ignores SecurityException,
	 * where the real map throws it without location permission.
	 */
	public void setMyLocationEnabled(boolean activo) {
		LocationManager lm = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
		try {
			lm.removeUpdates(escucha);
			if (activo)
				for (String proveedor : lm.getAllProviders())
					if (proveedor.equals(LocationManager.GPS_PROVIDER) || proveedor.equals(LocationManager.NETWORK_PROVIDER))
						lm.requestLocationUpdates(proveedor, 0, 0, escucha);
		} catch (SecurityException e) {
		}
	}

	public Location getMyLocation() {
		if (ubicacion != null)
			return ubicacion;
		LocationManager lm = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
		Location ultima = null;
		try {
			ultima = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (ultima == null)
				ultima = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
		} catch (IllegalArgumentException e) {
		}
		return ultima;
	}

	private void mostrar() {
		pendiente = false;
		vista.removeAllViews();
		for (Marker marker : marcadores)
			vista.addView(crearVista(marker));
	}

	private View crearVista(final Marker marker) {
		View v = null;
		if (adaptador != null) {
			v = adaptador.getInfoWindow(marker);
			if (v == null)
				v = adaptador.getInfoContents(marker);
		}
		if (v == null) {
			TextView texto = new TextView(contexto);
			texto.setText(marker.getTitle());
			v = texto;
		}
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View vista) {
				if (clickListener != null)
					clickListener.onInfoWindowClick(marker);
			}
		});
		return v;
	}
}
