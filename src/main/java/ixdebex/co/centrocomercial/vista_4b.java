/*
 * Shows on a Google map every mall where the store named in the launching Intent is found, but
 * only once both the GPS and network location providers are on. onCreate stores the extras in
 * tienda and calls checkGPSStatus, which either builds the title and animation through init_gui or
 * shows a blocking dialog that leads to location settings; onResume and onRestart repeat that
 * check. When online, init_gui starts Asyntask: onPreExecute wires up the map, doInBackground
 * queries the malls into mMyMarkersArray, and onPostExecute plots them and records each Marker in
 * mMarkersHashMap. The first location fix centres the camera, and tapping an info window opens
 * vista_4a for that marker's store.
 */
package ixdebex.co.centrocomercial;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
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
import java.util.Iterator;
import java.util.LinkedList;

public class vista_4b extends FragmentActivity {
	private Administrador admin;
	//Animaciones
	private ArrayList<Animacion> objetos = new ArrayList<Animacion>();	

	//google maps
	private GoogleMap myMap;
	/**
	 * Extras of the launching Intent under the keys "name", "id", "latitud" and "longitud"; the
	 * coordinates stay as strings, and "0" means unknown to the centring code.
	 */
	private Hashtable<String, String> tienda;
	/**
	 * Links each Marker added to the map back to its MiMarcador, so the info window adapter and
	 * the click listener can read its label and id.
	 */
	private HashMap<Marker, MiMarcador> mMarkersHashMap;
	/**
	 * Filled by doInBackground off the UI thread and read only afterwards, in onPostExecute.
	 */
	private ArrayList<MiMarcador> mMyMarkersArray;
	final int RQS_GooglePlayServices = 1;
	/**
	 * Lets only the first location fix move the camera; later fixes leave the user's panning
	 * alone.
	 */
	private boolean primera_vez = true;
	/**
	 * The location dialog currently on screen, kept so onResume and onRestart can dismiss it
	 * before they check again.
	 */
	AlertDialog alert = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vista_4b);
		mMarkersHashMap = new HashMap<Marker, MiMarcador>();
		mMyMarkersArray = new ArrayList<MiMarcador>();

		admin = Administrador.getInstance(this);

		// The extras are read without a null check, so this screen expects to be started with all
		// four strings present.
		Bundle extras = getIntent().getExtras();
		String tienda_name = extras.getString("tienda_name");
		String tienda_id = extras.getString("tienda_id");
		String longitud = extras.getString("longitud");
		String latitud = extras.getString("latitud");		

		//new Hashtable
		tienda = new Hashtable<String, String>();
		tienda.put("name", tienda_name);
		tienda.put("id", tienda_id);
		tienda.put("longitud", longitud);
		tienda.put("latitud", latitud);

		//Checking value for availability
		checkGPSStatus();
	}
	
	private void animar(final int pos){
		// Animates the item at pos, then schedules the next one 100 ms later, so the items slide
		// in one after another. With only lbl1 in objetos, animar(0) runs once: next is 1, which
		// is not below size 1.
		objetos.get(pos).animar();
		final int next = pos+1;
		if (next < objetos.size()){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					animar(next);
				}
			}, 100);
		}
	}
	/**
	 * Inits the gui.
	 */
	private void init_gui(){
		admin.initMenu(this);

		Typeface helvetica_57 = Typeface.createFromAsset(getAssets(),"fonts/helvetica_57.otf");
		// This label is index 0 of objetos, and the cast on the next line relies on that order.
		objetos.add(new Animacion(findViewById(R.id.lbl1), Techniques.SlideInLeft, helvetica_57));
		TextView lbl1 = (TextView) objetos.get(0).getElemento();
		String titulo = getString(R.string.titulo_vista_4b);
		// Replaces the "%tienda" token in the title string with the store name.
		titulo = titulo.replace("%tienda", tienda.get("name"));
		lbl1.setText(titulo);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				animar(0);
			}
		}, 100);

		String[] errores = getResources().getStringArray(R.array.errores);
		// When offline, only a toast is shown, and neither the map listeners nor the mall query
		// are set up.
		if (!admin.isOnline()) {
			Toast.makeText(this, errores[1], Toast.LENGTH_LONG).show();
		}else{
			init_map();
			get_tiendas_by_name_and_city();
		}
		
	}

	/**
	 * Dibujando los marcadores en el mapa
	 */
	private void plotMarkers(ArrayList<MiMarcador> markers){	       
		// Each marker is stored in mMarkersHashMap right after it is added; an empty list leaves
		// the map with no markers and without the custom info window adapter.
		if(markers.size() > 0)
		{
			for (MiMarcador myMarker : markers)
			{
				// create marker
				MarkerOptions markerOption = new MarkerOptions().position(new LatLng(myMarker.getmLatitude(), myMarker.getmLongitude()));
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
				Marker currentMarker = myMap.addMarker(markerOption);
				mMarkersHashMap.put(currentMarker, myMarker);

				// Runs on every pass; each call replaces the previous adapter, and all of them
				// behave the same.
				myMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
			}        
		}        
	}

	/**
	 * Iniciando el mapa
	 */
	private void init_map(){	
	}

	private void centrar_mapa(String latitud, String longitud) {
		double lat=0;
		double lon=0;
		// "0" counts as a missing coordinate and stays 0 without parsing; any other value must
		// parse as a double.
		if (!latitud.equals("0")) {
			lat = Double.parseDouble(latitud);
		}
		if (!longitud.equals("0")) {
			lon = Double.parseDouble(longitud);
		}

		// Both zero warns the user but still moves the camera. For example ("4.6", "0") gives lat
		// 4.6, lon 0 and no toast, while ("0", "0") shows the toast and targets 0,0.
		if (lon == 0 && lat == 0) { 
			String[] errores = getResources().getStringArray(R.array.errores);
			admin.toast(errores[20]);	
		}
		// Zoom 11, 40-degree tilt and north-up bearing, animated from the current view.
		CameraPosition cameraPosition = new CameraPosition.Builder()
		.target(new LatLng(lat, lon)).zoom(11).bearing(0) // orientation
		.tilt(40) // viewing angle
		.build();
		myMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));
	}

	/**
	 * Check gps status.
	 */
	private boolean checkGPSStatus() {
		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false, network_enabled = false;

		// A provider check that throws counts as disabled, so that case also leads to the dialog.
		try {
			gps_enabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}

		try {
			network_enabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}
		// Both providers must be on; if either is off, the method shows the dialog and returns
		// false.
		if (gps_enabled && network_enabled) {
			// Set up once per screen: the first check that passes fills objetos.
			if (objetos.isEmpty())
				init_gui();
			return true;

		} else {
			// On first launch with location off, onCreate and then onResume both reach here;
			// onResume dismisses the first dialog before showing another, so only one stays
			// visible.
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			String[] errores = getResources().getStringArray(R.array.errores);
			dialog.setMessage(errores[5]);
			dialog.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							// Opens the system location settings; on return, onRestart and
							// onResume dismiss this dialog and check again.
							Intent myIntent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(myIntent);
						}
					});
			dialog.setCancelable(false);

			alert = dialog.create();
			// Neither the back key nor a tap outside closes it, so the screen stays blocked until
			// the user leaves through Ok.
			alert.setCancelable(false);
			alert.setCanceledOnTouchOutside(false);
			alert.show();
		}
		return false;
	}
	
	private void get_tiendas_by_name_and_city(){
		new Asyntask().execute("");
	}	
	private class Asyntask extends AsyncTask<String, MiMarcador, String> {

		private ProgressDialog progress = null;		
		
		public Asyntask() {
			super();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
			
			// Runs on the UI thread before the query, so the map and its listeners exist before
			// any marker is plotted.
			SupportMapFragment mySupportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			myMap = mySupportMapFragment.getMap();

			// Enable MyLocation Button in the Map
			myMap.setMyLocationEnabled(true);
			myMap.getUiSettings().setZoomControlsEnabled(true);
			myMap.getUiSettings().setCompassEnabled(true);
			myMap.getUiSettings().setMyLocationButtonEnabled(true);

			myMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					// Every marker on this map comes from plotMarkers, so the lookup finds its
					// MiMarcador.
					MiMarcador myMarker = mMarkersHashMap.get(marker);			
					
					String tienda_id = myMarker.getId();
					// vista_4a is opened with the store id and an empty name.
					String tienda_name = "";
			    
				    Intent i = new Intent(vista_4b.this, vista_4a.class);
				    i.putExtra("tienda_id", tienda_id);
				    i.putExtra("tienda_name", tienda_name);
				    startActivity(i);					
					
				}
			});

			myMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
				@Override
				public void onMyLocationChange(Location location) {
					// The first fix centres on the store's coordinates when both are not "0";
					// otherwise it uses the device location, turned into strings for centrar_mapa.
					if (primera_vez) {
						if (!tienda.get("latitud").equals("0") && !tienda.get("longitud").equals("0"))
							centrar_mapa(tienda.get("latitud"), tienda.get("longitud"));
						else {						
							centrar_mapa(location.getLatitude()+"", location.getLongitude()+"");
						}
						primera_vez = false;
					}								
				}
			}); 
			
			String[] popup = getResources().getStringArray(R.array.popup);
			// Indeterminate progress dialog that stays up until onPostExecute dismisses it.
			progress = ProgressDialog.show(vista_4b.this, null, popup[5], true);
		}

		@Override
		protected String doInBackground(String...params) {
			//Obteniendo los malls donde esta la tienda seleccionada
			String sql = "SELECT "+
						 "   m.id as id, "+
						 "   m.nombre as nombre, "+
						 "   m.latitud as latitud, "+
						 "   m.longitud as longitud, "+
						 "   t.id as tienda_id, " + 
					     "    t.nombre as tienda_name "+
						 " FROM "+
						 "   tiendas t, "+
						 "   malls m"+
						 " WHERE "+
						 "   t.nombre = '%tienda_name' and"+
						 "   t.mall_id = m.id ";		
			
			// Las comillas simples del nombre se duplican para el literal SQL
			sql = sql.replace("%tienda_name", tienda.get("name").replace("'", "''"));			
			// The query joins tiendas to malls on mall_id and keeps the rows whose store name
			// equals tienda's "name". Because quotes are doubled, a name like Mac's becomes Mac''s
			// inside the literal. A null result is treated as no rows.
			LinkedList<Hashtable<String, String>> malls = admin.obtener_datos_por_sql(sql);			
			if (malls != null) {
				Iterator<Hashtable<String, String>> it = malls.iterator();
				while (it.hasNext()) {				
					Hashtable<String, String> mall = it.next();
					// The marker id is the store id from the row, not the mall id, so tapping any
					// mall opens the same store.
					String id = mall.get("tienda_id");
					String name = mall.get("nombre");
					String latitud = mall.get("latitud");
					String longitud = mall.get("longitud");
					
					// Rows whose coordinate text is "null" are skipped; the rest go through
					// Double.parseDouble.
					if (!latitud.isEmpty() && latitud != null && !latitud.equals("null") && !longitud.isEmpty() && longitud != null && !longitud.equals("null"))
						mMyMarkersArray.add(new MiMarcador(id, name, "", Double.parseDouble(latitud), Double.parseDouble(longitud)));
				}
				
			}			
			
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Back on the UI thread, this closes the dialog and draws every collected mall.
			progress.dismiss();
			plotMarkers(mMyMarkersArray);
		}
		
	}	
	
	public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        
		private Typeface helvetica_37;
		
		public MarkerInfoWindowAdapter(){
			helvetica_37 = Typeface.createFromAsset(getAssets(),"fonts/helvetica_37.otf");			
		}
		
		@Override
		public View getInfoWindow(Marker marker) {
			// Builds the whole window frame, so the map uses this view and does not call
			// getInfoContents.
			View v  = getLayoutInflater().inflate(R.layout.market, null);
			v.setLayoutParams(new WindowManager.LayoutParams());
			MiMarcador myMarker = mMarkersHashMap.get(marker);
			TextView markerLabel = (TextView)v.findViewById(R.id.market_lbl1);
			markerLabel.setTypeface(helvetica_37);						
			
			markerLabel.setText(myMarker.getmLabel());
			return v;
		}
		
		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
		
	}
	
	/**
	 * Getting the information when it is back on the activity
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Clears the earlier dialog so a fresh check can show a new one if location is still off.
		if (alert != null) {
			alert.dismiss();
		}
		checkGPSStatus();
	}

	/**
	 * Getting the information when it is back on the activity
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// When returning from settings, onRestart runs before onResume, so both checks run and a
		// dialog shown here is dismissed there.
		if (alert != null) { 
			alert.dismiss();
		}
		checkGPSStatus();
	}	
}
