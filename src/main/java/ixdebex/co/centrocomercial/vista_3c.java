/*
 * Shows a map centred on one mall, using the id, name and coordinate strings passed in the intent.
 * When both coordinates are present it stores them in a small table, sets up the map, moves the
 * camera and places one pin whose custom info window shows the mall name; otherwise it shows an
 * error and goes back. Returning to the screen re-centres it from the stored table, and each
 * resume checks that Google Play services are available.
 */
package ixdebex.co.centrocomercial;

import android.app.Dialog;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ixdebex.co.principal.Administrador;
import ixdebex.co.util.Animacion;
import ixdebex.co.util.MiMarcador;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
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

public class vista_3c extends FragmentActivity
{

    private GoogleMap myMap;
    private ArrayList<Animacion> objetos = new ArrayList<Animacion>();
    private Administrador admin;

    private ArrayList<MiMarcador> mMyMarkersArray;
    /**
     * Links each placed Marker to its MiMarcador so the info window adapter can look up the label
     * for the marker it is drawing.
     */
    private HashMap<Marker, MiMarcador> mMarkersHashMap;

    /**
     * Kept so onRestart can re-centre on the same coordinates; it is filled only when both
     * coordinates are valid.
     */
    private Hashtable<String,String> mall;

    final int RQS_GooglePlayServices = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Reuses the vista_3a layout; init_gui hides that layout's lbl1.
        setContentView(R.layout.vista_3a);
        admin = Administrador.getInstance(this);

        mMyMarkersArray = new ArrayList<MiMarcador>();

        Bundle extras = getIntent().getExtras();
        final String mall_id = extras.getString("mall_id");
        final String mall_name = extras.getString("mall_name");
        final String lat = extras.getString("lat");
        final String lon = extras.getString("lon");

        // Same literal "null" text check the calling screen makes before it opens this one.
        if(!lat.equals("null") && !lon.equals("null")){

            mall = new Hashtable<String, String>();

            mall.put("name",mall_name);
            mall.put("lat",lat);
            mall.put("lon",lon);
            mall.put("id",mall_id);

            // init_gui ends in init_map, which assigns myMap, so it must run before centrar_mapa
            // and plotMarkers, which both use the map.
            init_gui();
            checkGPSStatus();
            centrar_mapa(lat, lon);

            // Double.parseDouble throws on non-numeric coordinate text, which the "null" check
            // above does not exclude.
            mMyMarkersArray.add(new MiMarcador(mall.get("id"),mall.get("name"), "", Double.parseDouble(lat),Double.parseDouble(lon)));

            plotMarkers(mMyMarkersArray);

        }else{
            admin.toast(getResources().getStringArray(R.array.errores)[7]);
            this.onBackPressed();
        }

    }

    private void init_gui()
    {
        admin.initMenu(this);
        findViewById(R.id.lbl1).setVisibility(View.GONE);

        String[] errores = getResources().getStringArray(R.array.errores);

        if(!admin.isOnline()){
            admin.toast(errores[1]);
            this.onBackPressed();
        }

        init_map();
    }

    /**
     * Starts a fresh marker lookup table, then adds one pin per entry and shows its info window;
     * with the single mall marker, its label appears without a tap.
     */
    private void plotMarkers(ArrayList<MiMarcador> markers)
    {
        mMarkersHashMap = new HashMap<Marker, MiMarcador>();

        if(markers.size() > 0)
        {
            for (MiMarcador myMarker : markers)
            {
                MarkerOptions markerOption = new MarkerOptions().position(new LatLng(myMarker.getmLatitude(), myMarker.getmLongitude()));

                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));

                Marker currentMarker = myMap.addMarker(markerOption);
                mMarkersHashMap.put(currentMarker, myMarker);

                myMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
                currentMarker.showInfoWindow();
            }
        }

    }

    private void init_map()
    {

        // Obtain the map from the SupportMapFragment.
        SupportMapFragment mySupportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        myMap = mySupportMapFragment.getMap();

        // Turning on the my-location layer is what lets getMyLocation in centrar_mapa return a
        // device position.
        myMap.setMyLocationEnabled(true);
        myMap.getUiSettings().setZoomControlsEnabled(true);
        myMap.getUiSettings().setCompassEnabled(true);
        myMap.getUiSettings().setMyLocationButtonEnabled(true);
    }

    /*this class is needed to inflate our custom xml layout for the infowindow */
    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Loaded once per adapter, and plotMarkers creates a new adapter for each marker it adds.
         */
        private Typeface helvetica_37 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_37.otf");

        @Override
        public View getInfoWindow(Marker marker) {

            View v = getLayoutInflater().inflate(R.layout.market, null);

            MiMarcador myMarker = mMarkersHashMap.get(marker);

            ImageView markerIcon = (ImageView) v.findViewById(R.id.market_img1);

            markerIcon.setVisibility(View.GONE);

            TextView markerLabel = (TextView) v.findViewById(R.id.market_lbl1);

            markerLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            markerLabel.setTypeface(helvetica_37);
            markerLabel.setText(myMarker.getmLabel());

            return v;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    private Location getLastKnownLocation() {

        return myMap.getMyLocation();
    }

    /**
     * Each coordinate comes from its string unless the string is exactly "0", in which case it
     * falls back to the device location. If both end up at 0, error 20 is shown but the camera
     * still moves to 0, 0. The second animation, tilted 40 degrees at zoom 13, replaces the first.
     */
    private void centrar_mapa(final String lat,final String lon)
    {


        Location lastLocation = getLastKnownLocation();

        double latitud = 0;
        double longitud = 0;

        if(!lat.equals("0")){
            latitud = Double.parseDouble(lat);
        }else if(lastLocation != null){
            latitud = lastLocation.getLatitude();
        }

        if(!lon.equals("0")){
            longitud = Double.parseDouble(lon);
        }else if(lastLocation != null){
            longitud = lastLocation.getLongitude();
        }


        if(longitud == 0 && latitud == 0){
            String[] errores = getResources().getStringArray(R.array.errores);
            admin.toast(errores[20]);
        }

        myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitud, longitud), 13));

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitud, longitud)) // Center Set
                .zoom(13.0f)                // Zoom
                .bearing(0)
                .tilt(40)                   // angulo establecido
                .build();

        myMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    private void checkGPSStatus()
    {
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        checkGPSStatus();

        // Re-centres on every restart using the strings saved in mall.
        centrar_mapa(mall.get("lat"), mall.get("lon"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; when Play services are missing or out of date, the library's error
        // dialog is shown with request code 1.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                    RQS_GooglePlayServices);
            if (dialog != null) {
                dialog.show();
            }
        }
    }
}
