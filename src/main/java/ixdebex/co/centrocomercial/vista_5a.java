/*
 * Shows a map of the malls in one city that stock a chosen product, and opens that mall's store
 * list when a pin's info window is tapped. onCreate stores the city, category and product ids from
 * the intent in parametros and calls checkGPSStatus, which also runs from onResume and onRestart.
 * Only when both the GPS and network providers are on, and only once, does init_gui build the
 * title, the map and the pins. get_malls turns query rows into MiMarcador entries, plotMarkers
 * adds a pin for each and records it in mMarkersHashMap, and the info window adapter and click
 * listener read that map back.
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
import com.google.android.gms.common.api.GoogleApiClient;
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

public class vista_5a 
	extends FragmentActivity
{
	private Administrador admin;
	private ArrayList<Animacion> objetos = new ArrayList<Animacion>();

	/**
	 * Links each pin placed on the map to the MiMarcador it was built from; filled by plotMarkers
	 * and read by the info window adapter and the info window click listener.
	 */
	private HashMap<Marker, MiMarcador> mMarkersHashMap;
	private ArrayList<MiMarcador> mMyMarkersArray = new ArrayList<MiMarcador>();
	private GoogleMap myMap;
	GoogleApiClient mGoogleApiClient;
	Location mLastLocation;
	final int RQS_GooglePlayServices = 1;
	/**
	 * Ids taken from the launching intent under the keys city_id, category_id and product_id;
	 * Bundle.getInt yields 0 for a key that is absent.
	 */
	private Hashtable<String, Integer> parametros = new Hashtable<String, Integer>();
	private String producto_name = "";
	/**
	 * True until the first location fix has centered the camera; onMyLocationChange clears it so
	 * later fixes do not move the camera again.
	 */
	private boolean primera_vez = true;

	public vista_5a()
	{
		mMarkersHashMap = new HashMap<Marker, MiMarcador>();
	}

	/**
	 * The location prompt last shown by checkGPSStatus, kept so onResume and onRestart can dismiss
	 * it before checking again.
	 */
	AlertDialog alert = null;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vista_4b);
        admin = Administrador.getInstance(this);

        Bundle extras = getIntent().getExtras();
        int city_id = extras.getInt("city_id");
        int category_id = extras.getInt("category_id");
        int product_id = extras.getInt("product_id");
        producto_name = extras.getString("producto_name");

        parametros.put("city_id", city_id);
        parametros.put("category_id", category_id);
        parametros.put("product_id", product_id);

        // Nothing else is built here; the screen content appears only once checkGPSStatus finds
        // both location providers on.
        checkGPSStatus();
    }

	/**
	 * Starts the animation at pos, then schedules the next index 100 ms later, so the entries in
	 * objetos enter one after another; pos must be a valid index. Here objetos holds a single
	 * label, so the chain stops after one call.
	 */
	private void animar(int pos)
	{
    	objetos.get(pos).animar();
		if(pos + 1 < objetos.size())
    	{
    		final int posi = pos + 1;
			new Handler().postDelayed(new Runnable()
    		{
     			@Override
     			public void run()
     			{
     				animar(posi);
     			}
    		}, 100);
    	}
    }
	
    /**
     * Runs the first time checkGPSStatus finds both providers on; later checks from onResume and
     * onRestart leave objetos and the pins as they are.
     */
    private void init_gui()
    {
		admin.initMenu(this);
    	
		// --------------------------------------------------------------------
		//	Definicion de fuentes
		// --------------------------------------------------------------------
    	Typeface helvetica_57 = Typeface.createFromAsset(getAssets(),"fonts/helvetica_57.otf");
    	Typeface helvetica_37 = Typeface.createFromAsset(getAssets(),"fonts/helvetica_37.otf");
    	
		// --------------------------------------------------------------------
		//	Creacion de elementos
		// --------------------------------------------------------------------
    	objetos.add(new Animacion(findViewById(R.id.lbl1), Techniques.SlideInLeft, helvetica_57));
		
		// --------------------------------------------------------------------
		//	Asignacion de textos
		// --------------------------------------------------------------------
    	((TextView)objetos.get(0).getElemento()).setText(getString(R.string.titulo_vista_5a).replace("%producto", producto_name));

		// --------------------------------------------------------------------
		//	Inicio de la animacion
		// --------------------------------------------------------------------
    	new Handler().postDelayed(new Runnable()
		{
 			public void run()
 			{
 				animar(0);
 			}
		}, 100);
    	
		// --------------------------------------------------------------------
		//	Revision de la conexion a internet
		// --------------------------------------------------------------------
    	String[] errores = getResources().getStringArray(R.array.errores);
    	// The offline message, errores[1] from the string array resource, is only a notice: the
    	// map and the mall query below still run.
    	if( admin.isOnline() == false )
    	{
    		Toast.makeText(this, errores[1], Toast.LENGTH_LONG).show();
    	}

		// --------------------------------------------------------------------
		//	Inicializacion del mapa
		// --------------------------------------------------------------------
		init_map();
		
		// --------------------------------------------------------------------
		//	Consulta de centros comerciales
		// --------------------------------------------------------------------
		get_malls();
    }

	/**
	 * Adds one pin per MiMarcador at its latitude and longitude with the pin drawable, and maps
	 * the returned Marker to its entry; an empty list adds nothing.
	 */
	private void plotMarkers(ArrayList<MiMarcador> markers)
	{
		if(markers.size() > 0)
		{
			for (MiMarcador myMarker : markers)
			{
				MarkerOptions markerOption = new MarkerOptions().position(new LatLng(myMarker.getmLatitude(), myMarker.getmLongitude()));
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));

				Marker currentMarker = myMap.addMarker(markerOption);
				mMarkersHashMap.put(currentMarker, myMarker);

				myMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
			}
		}
	}

	/**
	 * Sets up the map from the map fragment with the my-location layer and its button, zoom
	 * controls and compass, plus two listeners. The my-location layer delivers the fixes to
	 * onMyLocationChange and is what getLastKnownLocation reads.
	 */
	private void init_map()
	{
		SupportMapFragment mySupportMapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
		myMap = mySupportMapFragment.getMap();
		myMap.setMyLocationEnabled(true);

		myMap.getUiSettings().setZoomControlsEnabled(true);
		myMap.getUiSettings().setCompassEnabled(true);
		myMap.getUiSettings().setMyLocationButtonEnabled(true);
		myMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
		{
			public void onInfoWindowClick(Marker marker)
			{
				// The tapped marker is looked up in mMarkersHashMap, so only pins added through
				// plotMarkers have an entry.
				MiMarcador myMarker = mMarkersHashMap.get(marker);

				String mall_id = myMarker.getId();
				Intent i = new Intent(vista_5a.this, vista_5b.class);

				// Each row is fetched by its id, and the Integer ids are turned into text, so 3
				// becomes "3"; a missing row leaves that name as an empty string.
				Hashtable<String, String> mall = admin.obtener_datos_por_id("malls", mall_id);
				Hashtable<String, String> category = admin.obtener_datos_por_id("categories", ""+parametros.get("category_id"));
				Hashtable<String, String> producto = admin.obtener_datos_por_id("productos", ""+parametros.get("product_id"));
				Hashtable<String, String> city = admin.obtener_datos_por_id("cities", ""+parametros.get("city_id"));

				String city_name = "";
				String category_nombre = "";
				String producto_nombre = "";
				String mall_name = "";

				if(mall != null) mall_name = mall.get("nombre");
				if(city != null) city_name = city.get("name");
				if(category != null) category_nombre = category.get("nombre");
				if(producto != null) producto_nombre = producto.get("nombre");

				i.putExtra("city_name", city_name);
				i.putExtra("category_nombre", category_nombre);
				i.putExtra("producto_nombre", producto_nombre);
				i.putExtra("mall_nombre", mall_name);
				i.putExtra("mall_id", mall_id);
				// vista_5b queries its stores with mall_id and producto_id; the four names only
				// fill its labels.
				i.putExtra("producto_id", ""+parametros.get("product_id"));

				startActivity(i);
			}
		});

		myMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener()
		{
			@Override
			public void onMyLocationChange(Location myLocation)
			{
				if(primera_vez)
				{
					Hashtable<String, String> city = admin.obtener_datos_por_id("cities", "" + parametros.get("city_id"));
					if(city != null)
					{
						String latitud = city.get("latitud");
						String longitud = city.get("longitud");

						// A city row whose latitud or longitud is null, empty or the text "null"
						// falls back to the device fix; a city with latitud "4.6" and longitud
						// "-74.1" centers there wherever the device is.
						if (latitud == null || latitud.isEmpty() || latitud.equals("null") || longitud == null || longitud.isEmpty() || longitud.equals("null"))
						{
							centrar_mapa("" + myLocation.getLatitude(), "" + myLocation.getLongitude());
						} else
						{
							centrar_mapa(latitud, longitud);
						}
					}
					else
					{
						centrar_mapa("" + myLocation.getLatitude(), "" + myLocation.getLongitude());
					}
					primera_vez = false;
				}
			}
		});

	}

	/**
	 * Reads the map's my-location layer, which gives null until that layer has a fix.
	 */
	private Location getLastKnownLocation()
	{
		return myMap.getMyLocation();
	}

	/**
	 * A coordinate equal to exactly "0" means unset and falls back to the map's location fix; "0.0"
	 * parses as 0 with no fallback. For example, lat "4.6" and lon "0" with no fix target (4.6, 0).
	 * When both end at 0, errores[20] is shown, but the camera still moves to (0, 0).
	 */
	private void centrar_mapa(String lat, String lon)
	{
		Location location = getLastKnownLocation();

		double latitud = 0, longitud = 0;

 		if(!lat.equals("0")) {
			latitud = Double.parseDouble(lat);
		}
		else {
			if(location != null) {
				latitud = location.getLatitude();
			}
		}

		if(!lon.equals("0")) {
			longitud = Double.parseDouble(lon);
		}
		else {
			if(location != null) {
				longitud = location.getLongitude();
			}
		}

		if(longitud == 0 && latitud == 0)
		{
			String[] errores = getResources().getStringArray(R.array.errores);
			admin.toast(errores[20]);
		}

		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(new LatLng(latitud, longitud)) // Sets the center of the map
				.zoom(11) // Sets the zoom
				.bearing(0) // Sets the orientation of the camera to north
				.tilt(40) // Sets the tilt of the camera to 40 degrees
				.build();

		// animateCamera moves the view smoothly to the new position instead of jumping there.
		myMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	/**
	 * Requires both the GPS and the network provider; a provider whose check throws counts as off.
	 * When either is off it shows a prompt that the back key and outside touches cannot close,
	 * whose only button opens the system location settings. Returning from there runs onRestart
	 * and onResume, which dismiss the prompt and check again.
	 */
	private void checkGPSStatus()
	{
		LocationManager locationManager=(LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled=false,network_enabled=false;

		try{
			gps_enabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}catch(Exception ex){}
		try{
			network_enabled=locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}catch(Exception ex){}

		if(gps_enabled && network_enabled)
		{
			// Set up once per screen: the first check that passes fills objetos.
			if(objetos.isEmpty())
				init_gui();
		}
		else
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(getResources().getStringArray(R.array.errores)[5]);
			dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface paramDialogInterface, int paramInt) {
					Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(myIntent);
				}
			});
			alert = dialog.create();
			alert.setCancelable(false);
			alert.setCanceledOnTouchOutside(false);
			alert.show();
		}
	}

    /**
     * Supplies a whole custom window for each pin, showing the label of its MiMarcador in the
     * helvetica_37 font. Because getInfoWindow returns a view, the Maps API does not go on to
     * getInfoContents.
     */
    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
    {

    	private Typeface helvetica_37 = Typeface.createFromAsset(getAssets(),"fonts/helvetica_37.otf");

		@Override
		public View getInfoWindow(Marker marker)
		{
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
	 * Loads the malls in the chosen city that have at least one store carrying the chosen product,
	 * joining malls to stores and stores to products; DISTINCT keeps one row per mall even when
	 * several of its stores carry it.
	 */
	private void get_malls()
	{
		String sql = 
		"SELECT DISTINCT " +
		"   m.id as id, " +
		"   m.nombre as nombre,  " +
		"   m.latitud as latitud,  " +
		"   m.longitud as longitud " +
		" FROM " +
		"   malls m, " +
		"   tiendas t, " +
		"   productos_tiendas p_t " +
		"WHERE " +
		"   m.city_id = %city_id and " +
		"   t.mall_id = m.id and " +
		"   p_t.tienda_id = t.id and " +
		"   p_t.producto_id = %product_id";
		
		// Placeholders are replaced as plain text: city_id 3 and product_id 7 give "m.city_id = 3"
		// and "p_t.producto_id = 7".
		sql = sql.replace("%city_id", String.valueOf(parametros.get("city_id")));
		sql = sql.replace("%category_id", String.valueOf(parametros.get("category_id")));
		sql = sql.replace("%product_id", String.valueOf(parametros.get("product_id")));
		
		LinkedList<Hashtable<String, String>> malls = admin.obtener_datos_por_sql(sql);
		if(malls != null)
		{
			for (Hashtable<String, String> mall : malls)
			{
				String id = mall.get("id");
				String name = mall.get("nombre");
				String latitud = mall.get("latitud");
				String longitud = mall.get("longitud");

				// Rows whose coordinates are empty or the text "null" get no pin; the others are
				// parsed into doubles for the marker position.
				if(!latitud.isEmpty() && latitud != null && !latitud.equals("null") && !longitud.isEmpty() && longitud != null && !longitud.equals("null"))
				mMyMarkersArray.add(
						new MiMarcador(
								id,
								name,
								"",
								Double.parseDouble(latitud),
								Double.parseDouble(longitud)
						)
				);
			}
			// Pins are plotted once, after every row has been read.
			plotMarkers(mMyMarkersArray);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from the settings screen lands here; the old prompt is closed so the fresh
		// check can either show a new one or build the screen.
		if(alert!=null)
			alert.dismiss();

		checkGPSStatus();

	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// onResume follows onRestart, so the check runs twice in a row; the objetos.isEmpty guard
		// in checkGPSStatus keeps init_gui from running a second time.
		if(alert!=null)
			alert.dismiss();

		checkGPSStatus();
	}

}
