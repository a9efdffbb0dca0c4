// Stand-in for Google Maps' SupportMapFragment: a plain view (vertical LinearLayout holding the info windows), no map rendering.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private GoogleMap mapa;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vista = getMap().getVista();
		if (vista.getParent() != null)
			((ViewGroup) vista.getParent()).removeView(vista);
		return vista;
	}

	public GoogleMap getMap() {
		if (mapa == null)
			mapa = new GoogleMap(getActivity());
		return mapa;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapa != null)
			mapa.setMyLocationEnabled(false);
	}
}
