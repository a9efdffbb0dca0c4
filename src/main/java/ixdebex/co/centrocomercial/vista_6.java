/*
 * Lets the user pick a city and then one of its malls from two spinners, and fills a scrolling
 * list with promotion photos for that choice. Data comes from SQL queries run through the shared
 * Administrador. Each spinner list gets a placeholder row with id 0 at the front, and id 0 means
 * nothing is chosen. Choosing a city rebuilds the mall spinner and shows that city's promotions;
 * choosing a mall narrows the list to that mall. Five views slide in one after another on start,
 * and the animando flag blocks any switch between help panel and photo list until that sequence
 * ends.
 */
package ixdebex.co.centrocomercial;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import ixdebex.co.diseno.SpinnerAdapter_Texto;
import ixdebex.co.principal.Administrador;
import ixdebex.co.principal.AppController;
import ixdebex.co.util.Animacion;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.daimajia.androidanimations.library.Techniques;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

public class vista_6 extends FragmentActivity {

    /**
     * Shared helper used here for the menu, SQL queries, toasts and the server base address in
     * admin.web.
     */
    private Administrador admin;
    /**
     * Views in the order they slide in; animar walks this list by index.
     */
    private ArrayList<Animacion> objetos = new ArrayList<Animacion>();
    /**
     * Rows of the city spinner, each with at least id and name. Index 0 is the placeholder added
     * in get_cities, so a spinner position is also an index into this list.
     */
    private LinkedList<Hashtable<String, String>> ciudades = new LinkedList<Hashtable<String, String>>();
    /**
     * Rows of the mall spinner, with the placeholder at index 0; replaced each time get_malls
     * runs.
     */
    private LinkedList<Hashtable<String, String>> centros_comerciales = new LinkedList<Hashtable<String, String>>();
    /**
     * Stays true until the last view's animation has been started. While true, ocultar_ayuda and
     * mostrar_ayuda change nothing.
     */
    private boolean animando = true;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.vista_6 );

        // admin must be set before init_gui, which uses it for the menu and the city query.
        admin = Administrador.getInstance(this);
        init_gui();
    }

    /**
     * Starts the animation of the view at pos and posts itself for pos + 1 after 100 ms. With five
     * views the last one starts about 400 ms after the first, and only then does animando become
     * false. A pos outside the list throws.
     */
    private void animar( final int pos ) {
        objetos.get( pos ).animar();
        if( pos + 1 < objetos.size() ) {
            final int posi = pos + 1;
            new Handler().postDelayed( new Runnable() {
                public void run() { animar( posi ); }
            } , 100 );
        }
        else
            animando = false;
    }

    private void init_gui() {
        admin.initMenu( this );

        // Fonts are loaded once here and passed to the label entries; the image and spinner
        // entries get none.
        Typeface helvetica_57 = Typeface.createFromAsset( getAssets(), "fonts/helvetica_57.otf" );
        Typeface helvetica_37 = Typeface.createFromAsset( getAssets(), "fonts/helvetica_37.otf" );

        // The order of these adds is the animation order: image, title, both spinners, then lbl3.
        objetos.add( new Animacion( findViewById( R.id.img1 ), Techniques.SlideInLeft ) );
        objetos.add( new Animacion( findViewById( R.id.lbl1 ), Techniques.SlideInRight, helvetica_57 ) );
        objetos.add( new Animacion( findViewById( R.id.spn1 ), Techniques.SlideInUp ) );
        objetos.add( new Animacion( findViewById( R.id.spn2 ), Techniques.SlideInUp ) );
        objetos.add( new Animacion( findViewById( R.id.lbl3 ), Techniques.SlideInRight, helvetica_37 ) );
        // The first animation is posted 10 ms later instead of being run here, so the city query
        // below runs before it.
        new Handler().postDelayed( new Runnable() {
            public void run() { animar( 0 ); }
        }, 10 );
        get_cities();
    }

    /**
     * Loads every city that has at least one mall, sorted by name, and binds the list to spn1. The
     * join with malls drops cities without malls, and DISTINCT keeps a city with several malls to
     * one row.
     */
    private void get_cities() {
        String sql =
                "Select " +
                "   DISTINCT  c.id as id, " +
                "   c.name as name," +
                "   c.latitud as latitud, " +
                "   c.longitud as longitud " +
                "from " +
                "   cities c, " +
                "   malls m " +
                "where " +
                "   c.id=m.city_id " +
                "order by " +
                "  c.name";

        // Each row is a Hashtable keyed by the column aliases id, name, latitud and longitud; the
        // code treats a null result as a failed load.
        ciudades = admin.obtener_datos_por_sql( sql );
        if( ciudades != null ) {
            // Placeholder row: its id "0" is what the listener parses, and both get_malls and the
            // promotion code treat 0 as no city chosen.
            Hashtable<String, String> aux = new Hashtable<String, String>();
            aux.put( "id", "0" );
            aux.put("name", getString( R.string.ciudad ));
            // addFirst puts the placeholder at position 0, the spinner's first item.
            ciudades.addFirst( aux );

            Spinner spn = (Spinner) findViewById( R.id.spn1 );
            SpinnerAdapter_Texto adapter = new SpinnerAdapter_Texto( this, ciudades, R.layout.spinner_3_inline );
            spn.setAdapter( adapter );
            // The listener indexes ciudades by the spinner position, which only lines up because
            // the adapter was built on this same list.
            spn.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Choosing the placeholder gives city_id 0. get_malls then shows only its
                        // own placeholder, and the help panel replaces the promotions.
                        int city_id = Integer.parseInt( ciudades.get( position ).get( "id" ) );
                        // Both calls get the same id, so the mall spinner and the photo list
                        // always refer to the same city.
                        get_malls( city_id );
                        get_promociones_y_descuentos_by_city(city_id);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                }
            );
        }
        else {
            // Shows entry 6 of the errores string array, then leaves through onBackPressed, since
            // the screen cannot work without cities.
            Toast.makeText( this, getResources().getStringArray( R.array.errores )[6], Toast.LENGTH_SHORT ).show();
            onBackPressed();
        }
    }

    /**
     * Rebuilds the mall spinner for city_id. A positive id reads that city's malls sorted by name.
     * For 0, or when the query gives null, the list holds only the placeholder. Example: a city
     * with two malls gives three rows, with the placeholder first.
     */
    private void get_malls( final int city_id ) {
        if( city_id > 0 ) {
            String sql =
                "SELECT " +
                "   cc.id as id," +
                "   cc.nombre as name," +
                "   '%url' || cc.id || '/' || cc.logo as url " +
                "FROM " +
                "   malls cc " +
                "WHERE " +
                "   cc.city_id = %city_id " +
                "ORDER BY " +
                "   name";
            // The markers are plain text replacements: %url goes inside a quoted SQL literal, so
            // the url column becomes base address + files/mall/logo/ + mall id + / + logo. city_id
            // is an int, so only a number reaches the query.
            sql = sql.replace( "%url", admin.web + "files/mall/logo/" );
            sql = sql.replace( "%city_id", "" + city_id );
            centros_comerciales = admin.obtener_datos_por_sql( sql );
        }
        else
            centros_comerciales = null;

        if( centros_comerciales == null ) {
            // An empty list here means the placeholder can always be added and the spinner always
            // has at least one row.
            centros_comerciales = new LinkedList<Hashtable<String, String>>();
        }

        Hashtable<String, String> aux = new Hashtable<String, String>();
        aux.put("id", "0");
        aux.put("name", getString(R.string.centro_comercial));
        centros_comerciales.addFirst(aux);

        Spinner spn = (Spinner) findViewById(R.id.spn2);
        SpinnerAdapter_Texto adapter = new SpinnerAdapter_Texto(this, centros_comerciales, R.layout.spinner_3_inline);
        // A new adapter on every call replaces the previous city's malls.
        spn.setAdapter(adapter);
        // city_id is final and captured so that choosing the placeholder can return to this city's
        // promotions.
        spn.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int mall_id = Integer.parseInt( centros_comerciales.get( position ).get( "id" ) );
                    // The placeholder shows the city's promotions again.
                    if( mall_id > 0 )
                        get_promociones_y_descuentos( mall_id );
                    else
                        get_promociones_y_descuentos_by_city( city_id );
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            }
        );
    }

    /**
     * Shows the photos of every promotion in every mall of the city, highest promotion id first.
     * For city_id 0 or less, the help panel is shown instead.
     */
    private void get_promociones_y_descuentos_by_city( int city_id ) {
        if( city_id > 0 ) {
            // Switches from the help panel to the photo list, but only once the entrance animation
            // has finished.
            ocultar_ayuda();
            String sql =
                    "SELECT " +
                    "  Promocion.id as id," +
                    "  Promocion.foto as foto " +
                    "FROM " +
                    "  promociones Promocion, " +
                    "  malls Mall " +
                    "WHERE " +
                    "   Promocion.mall_id =  Mall.id and " +
                    "   Mall.city_id = %city_id " +
                    "ORDER BY " +
                    "   Promocion.id DESC";
            sql = sql.replace( "%city_id", "" + city_id );
            LinkedList<Hashtable<String, String>> promociones = admin.obtener_datos_por_sql( sql );
            // Null and empty results are handled alike: entry 23 of errores is toasted and the
            // photo list is emptied.
            if( promociones != null && promociones.size() > 0 ) {
                LinearLayout lnl1 = (LinearLayout) findViewById( R.id.lnl1 );
                // Old photos are removed first, so the list only ever shows the current choice.
                lnl1.removeAllViewsInLayout();
                // One LayoutParams object serves every photo: full width, height from the content,
                // and a bottom margin taken from the promociones_margin dimension.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
                lp.setMargins( 0, 0, 0, (int) getResources().getDimension( R.dimen.promociones_margin ) );
                for( Hashtable<String, String> promocion : promociones ) {
                    NetworkImageView img_foto = new NetworkImageView( this );
                    img_foto.setScaleType( ImageView.ScaleType.FIT_CENTER );
                    // Example: promotion 12 with foto a.jpg gives admin.web +
                    // files/promocione/foto/12/a.jpg.
                    String url_fotografia = admin.web + "files/promocione/foto/" + promocion.get( "id" ) + "/" + promocion.get( "foto" );
                    // The picture loads in the background; the view is added to the list right
                    // away and fills in when the download ends.
                    descargar_imagen( img_foto, url_fotografia );
                    img_foto.setLayoutParams( lp );
                    lnl1.addView( img_foto );
                }
            }
            else {
                String[] errores = getResources().getStringArray( R.array.errores );
                admin.toast(errores[23]);
                LinearLayout lnl1 = (LinearLayout) findViewById( R.id.lnl1 );
                lnl1.removeAllViewsInLayout();
            }
        }
        else
            mostrar_ayuda();
    }

    /**
     * Same as the city version but for one mall, using obtener_datos_por_columna on promociones
     * where mall_id matches, ordered by id DESC. For mall_id 0 or less it does nothing, and the
     * panel stays as it was.
     */
    private void get_promociones_y_descuentos( int mall_id ) {
        if( mall_id > 0 ) {
            ocultar_ayuda();
            LinkedList<Hashtable<String, String>> promociones = admin.obtener_datos_por_columna( "promociones", "mall_id", "" + mall_id, "id DESC" );
            if( promociones != null && promociones.size() > 0 ) {
                LinearLayout lnl1 = (LinearLayout) findViewById( R.id.lnl1 );
                lnl1.removeAllViewsInLayout();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
                lp.setMargins( 0, 0, 0, (int) getResources().getDimension( R.dimen.promociones_margin ) );
                for( Hashtable<String, String> promocion : promociones ) {
                    NetworkImageView img_foto = new NetworkImageView( this );
                    img_foto.setScaleType( ImageView.ScaleType.FIT_CENTER );
                    String url_fotografia = admin.web + "files/promocione/foto/" + promocion.get( "id" ) + "/" + promocion.get( "foto" );
                    descargar_imagen( img_foto, url_fotografia );
                    img_foto.setLayoutParams( lp );
                    lnl1.addView( img_foto );
                }
            }
            else {
                String[] errores = getResources().getStringArray( R.array.errores );
                admin.toast(errores[23]);
                LinearLayout lnl1 = (LinearLayout) findViewById( R.id.lnl1 );
                lnl1.removeAllViewsInLayout();
            }
        }
    }

    /**
     * Gives the URL and the app-wide ImageLoader to the NetworkImageView, which then fetches and
     * shows the picture itself.
     */
    public void descargar_imagen(NetworkImageView niv, final String url) {
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        niv.setImageUrl( url, imageLoader );
    }

    /**
     * Shows the photo list and its scroll view and hides the help panel lnl3; does nothing while
     * animando is true.
     */
    private void ocultar_ayuda() {
        if( !animando ) {
            LinearLayout lnl1 = (LinearLayout) findViewById( R.id.lnl1 );
            lnl1.setVisibility( LinearLayout.VISIBLE );
            ScrollView scr1 = (ScrollView) findViewById( R.id.scr1 );
            scr1.setVisibility( ScrollView.VISIBLE );

            LinearLayout lnl3 = (LinearLayout) findViewById( R.id.lnl3 );
            lnl3.setVisibility( LinearLayout.GONE );
        }
    }

    /**
     * Opposite of ocultar_ayuda: hides the photo list and its scroll view and shows lnl3, also
     * only after the animation has ended.
     */
    private void mostrar_ayuda() {
        if( !animando ) {
            LinearLayout lnl1 = (LinearLayout) findViewById( R.id.lnl1 );
            lnl1.setVisibility( LinearLayout.GONE );
            ScrollView scr1 = (ScrollView) findViewById( R.id.scr1 );
            scr1.setVisibility( ScrollView.GONE );

            LinearLayout lnl3 = (LinearLayout) findViewById( R.id.lnl3 );
            lnl3.setVisibility( LinearLayout.VISIBLE );
        }
    }
}
