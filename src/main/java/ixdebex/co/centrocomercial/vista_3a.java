/*
 * Shows a map of the malls in one city, whose name, id and coordinates arrive as string extras
 * from the mall list screen. Setup runs only while both GPS and network location providers are on;
 * otherwise a non-cancelable dialog sends the user to location settings. onResume and onRestart
 * close that dialog and check again. The first check that passes builds the GUI and map, centers
 * the camera on the city, and plots one pin per mall with coordinates. Each pin is mapped to its
 * MiMarcador, so the info window can show the mall's label and a tap on it opens the mall detail
 * screen with its id.
 */
package ixdebex.co.centrocomercial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import ixdebex.co.principal.Administrador;
import ixdebex.co.util.Animacion;
import ixdebex.co.util.MiMarcador;

import com.daimajia.androidanimations.library.Techniques;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;

public class vista_3a extends FragmentActivity {
	private Administrador admin;
	private ArrayList<Animacion> objetos = new ArrayList<Animacion>();
	
	//Variables para el mapa
	private GoogleMap myMap;
	/**
	 * Links each map pin to its mall data; the info window and its click handler look pins up
	 * here.
	 */
	private HashMap<Marker, MiMarcador> mMarkersHashMap = new HashMap<Marker, MiMarcador>();
	/**
	 * Gathers the malls that have coordinates before they are plotted.
	 */
	private ArrayList<MiMarcador> mMyMarkersArray = new ArrayList<MiMarcador>();
	//Variables para el mapa
	
	//Variables especiales
	private Hashtable<String, String> ciudad;
	final int RQS_GooglePlayServices = 1;
	/**
	 * Kept so onResume and onRestart can close the location-settings dialog.
	 */
	AlertDialog alert = null;
	
	//OVERRIDE
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vista_3a);

		admin = Administrador.getInstance(this);
		
		Bundle extras = getIntent().getExtras();
		String city_name = extras.getString("city_name");
		String city_id = extras.getString("city_id");
		String lat = extras.getString("lat");
		String lon = extras.getString("lon");
		
		// Coordinates arrive as text; the string "null" marks a city without them, which shows
		// errores entry 7 and leaves the screen.
		if(!lat.equals("null") && !lon.equals("null")){
			ciudad = new Hashtable<String, String>();
			ciudad.put("name", city_name);
			ciudad.put("lat", lat);
			ciudad.put("lon", lon);
			ciudad.put("id", city_id);
			
			// Setup waits for the location check; with providers off, only the dialog appears.
			checkGPSStatus();
		}
		else{
			Toast.makeText(vista_3a.this, getResources().getStringArray(R.array.errores)[7], Toast.LENGTH_SHORT).show();
			onBackPressed();
		}
	}//onCreate
	
	/**
	 * Animates the view at pos and chains to the next after 100 ms; here only the title is in the
	 * list.
	 */
	private void animar(final int pos){
		objetos.get(pos).animar();
		int posi = pos + 1;
		if(posi < objetos.size()){
			new Handler().postDelayed(new Runnable(){    
			public void run(){
				animar(posi);
				}
			},100);}
		}//animar
	
	private void init_gui(){
		admin.initMenu(this);
		
		Typeface helvetica_57 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_57.otf");
		Typeface helvetica_37 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_37.otf");
		
		objetos.add(new Animacion(findViewById(R.id.lbl1), Techniques.SlideInLeft, helvetica_57));
		TextView lbl1 = (TextView)objetos.get(0).getElemento();
		// Title is a fixed resource text followed by a space and the city name.
		lbl1.setText(getString(R.string.centros_comerciales_en)+" "+ciudad.get("name"));
		
		new Handler().postDelayed(new Runnable(){    
		public void run(){
			animar(0);
			}
		},100);
		
		//Informar si no hay internet
		String[] errores = getResources().getStringArray(R.array.errores);
		// Without a connection, a long toast with errores entry 1 shows, but the map is still set
		// up.
		if(!admin.isOnline())
			Toast.makeText(vista_3a.this, errores[1], Toast.LENGTH_LONG).show();
		
		
		init_map();
	}//init_gui
	
	/**
	 * Adds a pin at each mall's position and records it in mMarkersHashMap; with an empty list no
	 * pin is added and no info window adapter is set.
	 */
	private void plotMarkers(ArrayList<MiMarcador> markers)
	{
		if(markers.size() > 0)
		{
			for (MiMarcador myMarker : markers)
			{
				// Create user marker with custom icon and other options
				MarkerOptions markerOption = new MarkerOptions().position(new LatLng(myMarker.getmLatitude(), myMarker.getmLongitude()));
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));

				Marker currentMarker = myMap.addMarker(markerOption); 
				mMarkersHashMap.put(currentMarker, myMarker);

				// The adapter is set again for each pin; the one set last is the one in effect.
				myMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
			}
		}
	}
	
	/**
	 * Builds the whole info window from the market layout, showing only the mall's label in the
	 * helvetica_37 font.
	 */
	public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private Typeface helvetica_37 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_37.otf");
		
		public MarkerInfoWindowAdapter() {
		}

		
		public View getInfoWindow(Marker marker) {
			View v = getLayoutInflater().inflate(R.layout.market, null);
			v.setLayoutParams(new WindowManager.LayoutParams());
			// Works for pins added by plotMarkers, since those are the only entries in the map.
			MiMarcador myMarker = mMarkersHashMap.get(marker);
			
			TextView markerLabel = (TextView)v.findViewById(R.id.market_lbl1);
			markerLabel.setTypeface(helvetica_37);
			markerLabel.setText(myMarker.getmLabel());
			
			return v;
		}

		
		/**
		 * Returning null here is fine, because getInfoWindow already returns the full view.
		 */
		public View getInfoContents(Marker marker) {
			return null;
		}
	}
		
	/**
	* The map must already be instantiated before calling the function centrar_mapa.
	*/
	private void init_map()
	{
	    // Gets the map from the fragment in the layout; myMap must be set before centrar_mapa and
	    // plotMarkers use it.
	    SupportMapFragment mySupportMapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
	    myMap = mySupportMapFragment.getMap();
	    myMap.setMyLocationEnabled(true);
	    
	    // Show the zoom control on the buttom
	    myMap.getUiSettings().setZoomControlsEnabled(true);
	    
	    myMap.getUiSettings().setCompassEnabled(true);
	    
	    myMap.getUiSettings().setMyLocationButtonEnabled(true);
	    
	    // Open the mall detail when its info window is clicked
	    myMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){
	    	@Override
	    	public void onInfoWindowClick(Marker marker){
	    		// Finds the mall behind the tapped pin and opens its detail screen with its id as
	    		// "mall_id".
	    		MiMarcador myMarker = mMarkersHashMap.get(marker);
	    		String mall_id = myMarker.getId();
	         	
	 			Intent i = new Intent(vista_3a.this, vista_3b.class);
	 			i.putExtra("mall_id", mall_id);
	 			startActivity(i);
	    	}
	    });
	}
	
	private Location getLastKnownLocation()
	{
		// The map's own location layer supplies this, and it can be null before a fix, so
		// centrar_mapa checks for null.
		return myMap.getMyLocation();
	}
	
	private void centrar_mapa(String lat, String lon){
		// Both start at 0, so a value with no fallback stays 0.
		double latitud = 0, longitud = 0;
		Location ubicacion_actual = getLastKnownLocation();
		
		//Verificar que latitud no sea 0
		// Only the exact text "0" falls back to the device location. If both values end at 0, a
		// warning shows, but the camera still moves to 0,0.
		if(!lat.equals("0")){
			latitud = Double.parseDouble(lat);
		}
		else{
			if(ubicacion_actual!=null)
				latitud = ubicacion_actual.getLatitude();
		}
		//Verificar que longitud no sea 0
		if(!lon.equals("0")){
			longitud = Double.parseDouble(lon);
		}
		else{
			if(ubicacion_actual!=null)
				longitud = ubicacion_actual.getLongitude();
		}
		
		// Shows errores entry 20 when neither coordinate could be found.
		if(longitud==0 && latitud==0){
			String[] errores = getResources().getStringArray(R.array.errores);
			admin.toast(errores[20]);
		}
		
		// A first move to zoom 13 on the target.
		myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitud, longitud), 13));
		
		// The second animation follows at once, so the camera ends at zoom 11, facing north and
		// tilted 40 degrees on the same point.
		CameraPosition cameraPosition = new CameraPosition.Builder()
		.target(new LatLng(latitud, longitud))
		.zoom(11)
		.bearing(0)
		.tilt(40)
		.build();
		
		myMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}//centrar_mapa
	
	
	private void checkGPSStatus(){
		// Setup needs both providers on; a failure while asking about one counts as off.
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false,network_enabled = false;
		try{gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);}catch(Exception ex){}
		try{network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);}catch(Exception ex){}
		
		// The GUI, camera and pins are all set up in this branch, once per screen: the first
		// check that passes fills objetos.
		if(gps_enabled && network_enabled){
			if(objetos.isEmpty()){
				init_gui();
				// Order matters: init_gui creates the map through init_map before the camera moves
				// and the pins are added.
				centrar_mapa(ciudad.get("lat"), ciudad.get("lon"));
				get_malls_by_city();
			}
		}
		else{
			// The OK button opens the system location settings; returning fires onRestart and
			// onResume, which check again.
			AlertDialog.Builder dialog = new AlertDialog.Builder(vista_3a.this);
			dialog.setMessage(getResources().getStringArray(R.array.errores)[5]);
			dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface paramDialogInterface, int paramInt) {
					Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(myIntent);
				}
			});
			alert = dialog.create();
			// The dialog can't be dismissed by back or an outside tap, so the user must go to
			// settings.
			alert.setCancelable(false);
			alert.setCanceledOnTouchOutside(false);
			alert.show();
		}
	}//checkGPSStatus
	
	
	private void get_malls_by_city(){
		// Loads the malls of the city shown.
		LinkedList<Hashtable<String, String>> malls = admin.obtener_datos_por_sql("select * from malls where city_id=?", ciudad.get("id"));
		// The query binds the city id as a parameter; the mall name is read from the "nombre"
		// column.
		for(Hashtable<String, String> mall: malls){
			String id = mall.get("id");
			String name = mall.get("nombre");
			String latitud = mall.get("latitud");
			String longitud = mall.get("longitud");
			// Rows whose latitude or longitude is null, empty or the text "null" are skipped, so
			// Double.parseDouble only sees real values.
			if(latitud == null || latitud.isEmpty() || latitud.equals("null"))
				continue;
			
			if(longitud == null || longitud.isEmpty() || longitud.equals("null"))
				continue;
			
			mMyMarkersArray.add(new MiMarcador(id, name, "", Double.parseDouble(latitud), Double.parseDouble(longitud)));
		}
		// Plots every collected mall in one pass.
		plotMarkers(mMyMarkersArray);
	}//get_malls_by_city
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the dismiss depends on alert; the status check below runs on every resume, and once
		// objetos is filled it does nothing more while providers stay on.
		if(alert!=null)
			alert.dismiss();
			checkGPSStatus();		
	}//onResume
	
	@Override
	protected void onRestart() {
		// Returning from settings runs this, then onResume, so the check runs twice and the second
		// pass finds the setup already done.
		super.onRestart();
		if(alert!=null)
			alert.dismiss();
			checkGPSStatus();
	}//onRestart
}//class
