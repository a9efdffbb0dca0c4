/*
 * Runs a store directory screen where the user narrows stores by city, then by mall, then by
 * category, and opens a store's detail screen. init_gui builds the entrance animation and wires
 * the list and autocomplete click handlers, then loads the city spinner, the default banner and
 * the mall and category spinners, which start with only their placeholder rows. Each spinner's
 * listener rewrites the shared fields city_selected, mall_selected and category_selected, reloads
 * the lists below it and looks up a matching banner for admin.init_slider. The two click handlers
 * read those fields to decide which store list a row comes from and which screen it opens.
 */
package ixdebex.co.centrocomercial;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import ixdebex.co.diseno.ListAdapter_ImagenTexto;
import ixdebex.co.diseno.SpinnerAdapter_Texto;
import ixdebex.co.principal.Administrador;
import ixdebex.co.util.Animacion;

import com.daimajia.androidanimations.library.Techniques;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

public class vista_4 extends FragmentActivity{
	
	private Administrador admin;
	/**
	 * Views wrapped for the staggered entrance; the order of insertion in init_gui is the order in
	 * which animar plays them.
	 */
	private ArrayList<Animacion> objetos = new ArrayList<Animacion>();
	private ListView lst_datos;
	private AutoCompleteTextView txt1;
	/**
	 * Each row is a map keyed by the column aliases of its query ("id", "name", and "url" for
	 * malls and stores); each spinner list gets a placeholder row with id "0" at index 0, so
	 * spinner positions index these lists directly.
	 */
	private LinkedList<Hashtable<String,String>> ciudades = new LinkedList<Hashtable<String,String>>();
	/**
	 * Stores of the selected mall, optionally narrowed by category; the click handlers read it
	 * whenever a mall or category id is non-zero.
	 */
	private LinkedList<Hashtable<String,String>> tiendas = new LinkedList<Hashtable<String,String>>();
	/**
	 * Stores of the selected city, read by the click handlers only while mall_selected and
	 * category_selected are both 0.
	 */
	private LinkedList<Hashtable<String,String>> tiendas_2 = new LinkedList<Hashtable<String,String>>();
	private LinkedList<Hashtable<String,String>> categorias = new LinkedList<Hashtable<String,String>>();
	private LinkedList<Hashtable<String,String>> centros_comerciales = new LinkedList<Hashtable<String,String>>();
	/**
	 * Stays true until animar reaches the last view; until then ocultar_ayuda and mostrar_ayuda
	 * change nothing.
	 */
	private boolean animando = true;
	/**
	 * Shown just before vista_4b_2 is started and dismissed in onRestart when the user comes back.
	 */
	private ProgressDialog progress = null;
	/**
	 * 0 means the placeholder is selected; together with category_selected it chooses between the
	 * city path and the mall path in both click handlers.
	 */
	private int mall_selected = 0;
	private int category_selected = 0;
	private int city_selected = 0;
	/**
	 * Banner URLs gathered by the three banner lookups; passed to admin.buscar_elemento, and
	 * extended only when its result equals the URL just built.
	 */
	private Vector<String> urls_banners = new Vector<String>();
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vista_4);
	
		// admin must be set before init_gui, since init_gui and every loader below call through
		// it.
		admin = Administrador.getInstance(this);
        init_gui();
	}
	
	/**
	 * Animates objetos[posicion], then posts the next index 100 ms later, so the views appear one
	 * by one; with the nine views from init_gui, animar(0) chains to animar(8), which clears
	 * animando about 800 ms after the first. posicion must be below objetos.size().
	 */
	private void animar(int posicion){
		objetos.get(posicion).animar();
		final int pos = posicion + 1;
		if(pos < objetos.size()){
			new Handler().postDelayed(
					new Runnable() {
						@Override
						public void run() {
							animar(pos);
						}
					}, 100);
		}
		else
			animando = false;
		return;
	}
	
	private void init_gui() {
		admin.initMenu(vista_4.this);
		Typeface helvetica_57 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_57.otf");
		Typeface helvetica_37 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_37.otf");
        // Wraps nine views; the two label entries and the search field also get a typeface from
        // the assets.
        objetos.add(new Animacion(findViewById(R.id.img1), Techniques.SlideInLeft));
        objetos.add(new Animacion(findViewById(R.id.lbl1), Techniques.SlideInRight, helvetica_57));
        objetos.add(new Animacion(findViewById(R.id.txt1), Techniques.SlideInDown, helvetica_37));
        objetos.add(new Animacion(findViewById(R.id.spn1), Techniques.SlideInDown));
        objetos.add(new Animacion(findViewById(R.id.lst_datos), Techniques.SlideInDown));
        objetos.add(new Animacion(findViewById(R.id.slider), Techniques.SlideInUp));
        objetos.add(new Animacion(findViewById(R.id.spn2), Techniques.SlideInDown));
        objetos.add(new Animacion(findViewById(R.id.spn3), Techniques.SlideInDown));
        objetos.add(new Animacion(findViewById(R.id.lbl3), Techniques.SlideInRight, helvetica_57));
        lst_datos = (ListView) findViewById(R.id.lst_datos);
        txt1 = (AutoCompleteTextView) findViewById(R.id.txt1);
        lst_datos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {		
            // With no mall and no category chosen the list holds the city's stores, so the row
            // comes from tiendas_2 and vista_4b_2 also receives the city's coordinates; otherwise
            // the row comes from tiendas and vista_4a receives only the store id and name.
            if(mall_selected==0 && category_selected==0){
            	String[] popup = getResources().getStringArray(R.array.popup);
            	// popup[2] is shown as an indeterminate dialog that stays up until onRestart
            	// dismisses it.
            	progress = ProgressDialog.show(vista_4.this, null, popup[2], true);
            	// The city row is fetched by the numeric city_selected turned into a string id;
            	// the placeholder id 0 gives the no-city case.
            	Hashtable<String,String> city = admin.obtener_datos_por_id("cities", ""+city_selected);
            	Hashtable<String,String> map = tiendas_2.get(position);
        		String tienda_name = map.get("name");
        		String tienda_id = map.get("id");
        		String lat;
        		String lon;
        		// With no city row, or an empty or null coordinate, the string "0" is sent.
        		if(city!=null){
        			if(city.get("latitud").isEmpty() || city.get("latitud")==null || city.get("latitud").equals("null")) lat="0";
        			else lat=city.get("latitud");
        			if(city.get("longitud").isEmpty() || city.get("longitud")==null || city.get("longitud").equals("null")) lon="0";
        			else lon=city.get("longitud");
        		}
        		else{
        			lat = "0";
        			lon = "0";
        		}
        		Intent i = new Intent(vista_4.this, vista_4b_2.class);
        		i.putExtra("tienda_id", tienda_id);
        		i.putExtra("tienda_name", tienda_name);
        		i.putExtra("latitud", lat);
        		i.putExtra("longitud", lon);
        		startActivity(i);
            }
        	else{
        		Hashtable<String,String> map = tiendas.get(position);
        		String tienda_name = map.get("name");
        		String tienda_id = map.get("id");
        		Intent i = new Intent(vista_4.this, vista_4a.class);
        		i.putExtra("tienda_id", tienda_id);
        		i.putExtra("tienda_name", tienda_name);
        		startActivity(i);
        	}
            }
        });
        
        // The suggestion's map is read from the autocomplete's own adapter instead of by index
        // into tiendas or tiendas_2, because positions count only the suggestions left after
        // filtering the typed text.
        txt1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {		
            if(mall_selected==0 && category_selected==0){
            	String[] popup = getResources().getStringArray(R.array.popup);
            	progress = ProgressDialog.show(vista_4.this, null, popup[2], true);
            	Hashtable<String,String> city = admin.obtener_datos_por_id("cities", ""+city_selected);
        		Hashtable<String,String> map = (Hashtable<String, String>) parent.getAdapter().getItem(position);
        		String tienda_name = map.get("name");
        		String tienda_id = map.get("id");
        		String lat;
        		String lon;
        		// With no city row, or an empty or null coordinate, the string "0" is sent.
        		if(city!=null && !city.get("latitud").isEmpty() && city.get("latitud")!=null && !city.get("latitud").equals("null")) lat=city.get("latitud");
        		else lat = "0";
        		if(city!=null && !city.get("longitud").isEmpty() && city.get("longitud")!=null && !city.get("longitud").equals("null")) lon=city.get("longitud");
        		else lon = "0";
        		Intent i = new Intent(vista_4.this, vista_4b_2.class);
        		i.putExtra("tienda_id", tienda_id);
        		i.putExtra("tienda_name", tienda_name);
        		i.putExtra("latitud", lat);
        		i.putExtra("longitud", lon);
        		// The search text is cleared before the next screen starts, so the field is empty
        		// on return.
        		txt1.setText("");
        		startActivity(i);
            }
        	else{
        		Hashtable<String,String> map = (Hashtable<String, String>) parent.getItemAtPosition(position);
        		String tienda_name = map.get("name");
        		String tienda_id = map.get("id");
        		Intent i = new Intent(vista_4.this, vista_4a.class);
        		i.putExtra("tienda_id", tienda_id);
        		i.putExtra("tienda_name", tienda_name);
        		txt1.setText("");
        		startActivity(i);
        	}
            }
        });
        
        // Posted rather than called directly, so the loads below finish inside init_gui before the
        // first view animates.
        new Handler().postDelayed(
				new Runnable() {
					@Override
					public void run() {
						animar(0);
					}
				}, 100);
        
        // get_cc(0) and get_categorias(0) fill the mall and category spinners with only their
        // placeholders until a city and a mall are chosen.
        get_ciudades();
        get_banners();
        get_cc(0);
        get_categorias(0);
	}
	
	@SuppressWarnings("unused")
	private void get_ciudades(){
		// The join with malls keeps only cities that have at least one mall, and DISTINCT removes
		// the repeats a city with several malls would produce.
		String sql = "" +
				"Select " +
				"   DISTINCT " +
				" c.id as id, " +
				"   c.name as name, " +
				"   c.latitud as latitud, " +
				"   c.longitud as longitud " +
				"from " +
				"   cities c, " +
				"   malls m " +
				"where " +
				"   c.id=m.city_id " +
				"order by " +
				" c.name" +
				"";
		ciudades  = admin.obtener_datos_por_sql(sql);
		// A null result shows errores[6] as a toast and leaves the screen through onBackPressed.
		if(ciudades!=null){
			Hashtable<String,String> aux = new Hashtable<String,String>();
			aux.put("id","0");
			aux.put("name",getString(R.string.ciudad));
			// The placeholder has no latitud or longitud keys; it only stands at position 0 with
			// id "0".
			ciudades.addFirst(aux);
		
			Spinner spn = (Spinner) findViewById(R.id.spn1);
			SpinnerAdapter_Texto adapter = new SpinnerAdapter_Texto(this, ciudades, R.layout.spinner_3_inline);
			spn.setAdapter(adapter);
			spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Spinners usually report position 0 once when an adapter is set. That runs
					// this with id 0, which resets the selection and shows the help panel instead
					// of the list, which get_tiendas(0) leaves unchanged.
					int city_id=Integer.parseInt(ciudades.get(position).get("id"));
					// Mall and category are reset before the reloads, since get_categorias reads
					// mall_selected and the click handlers use both fields to choose the city
					// list.
					mall_selected = 0;
					category_selected = 0;
					city_selected = city_id;
					// Rebuilding the mall spinner for the new city puts its placeholder at
					// position 0, which the mall listener ignores because only ids above 0 act.
					get_cc(city_id);
					get_categorias(0);
					get_banners_by_city(city_id);
					if(city_id>0) ocultar_ayuda();
					else mostrar_ayuda();
					get_tiendas(city_id); 
					
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {			
				}
			});
		}
		else{
			Toast.makeText(this, getResources().getStringArray(R.array.errores)[6], Toast.LENGTH_SHORT).show();
			onBackPressed();
		}
	}
	
	private void get_banners(){
		String url_b = "";
		String url_accion = "";
		// The banner row with id 3 is the default; when it is missing, empty URL strings are still
		// passed to init_slider.
		Hashtable<String,String> banner = admin.obtener_datos_por_id("banners", "3");
		if(banner!=null){
			// Example: id 7 with imagen a.jpg gives Administrador.web +
			// "files/banner/imagen/7/a.jpg".
			url_b = Administrador.web + "files/banner/imagen/" + banner.get("id") + "/" + banner.get("imagen");
			url_accion = banner.get("pagina_web");
		}
		admin.init_slider(getWindow().getDecorView(), url_b, url_accion);
	}
	
	@SuppressWarnings("unused")
	private LinkedList<Hashtable<String,String>> get_cc(int city_id){
		// For city 0 no query runs and the spinner holds only the placeholder; a null query result
		// ends the same way.
		if(city_id>0){
			String sql = ""+
					"SELECT " +
					"   cc.id as id, " +
					"   cc.nombre as name, " +
					"   '%url' || cc.id || '/' || cc.logo as url " +
					"FROM " +
					"   malls cc " +
					"WHERE " +
					"   cc.city_id = %city_id " +
					"ORDER BY " +
					"   name" +
					"";
			// The SQL || concatenation then yields a full logo URL per row, e.g. for mall 5 with
			// logo x.png the base + "5/x.png"; for city 12 the filter reads cc.city_id = 12.
			sql = sql.replace("%url", Administrador.web + "files/mall/logo/");
			sql = sql.replace("%city_id", ""+city_id);
			centros_comerciales  = admin.obtener_datos_por_sql(sql);	
		}
		else{
			centros_comerciales=null;
		}
		if(centros_comerciales==null){
			centros_comerciales = new LinkedList<Hashtable<String,String>>();
		}
		Hashtable<String,String> aux = new Hashtable<String,String>();
		aux.put("id","0");
		aux.put("name",getString(R.string.centro_comercial));
		centros_comerciales.addFirst(aux);
		
		Spinner spn = (Spinner) findViewById(R.id.spn2);
		SpinnerAdapter_Texto adapter = new SpinnerAdapter_Texto(this, centros_comerciales, R.layout.spinner_3_inline);
		spn.setAdapter(adapter);
		spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				int mall_id=Integer.parseInt(centros_comerciales.get(position).get("id"));
				// The placeholder id 0 is ignored, so picking it again keeps the current mall, its
				// categories and its store list.
				if(mall_id>0){
				mall_selected = mall_id;
				category_selected = 0;
				// mall_selected is assigned first because get_categorias builds its query from
				// that field, not from its argument.
				get_categorias(mall_id);
				// Category 0 selects the query for every store of the mall, matching the reset of
				// category_selected just above.
				get_tiendas(mall_id, 0);
				get_banners_by_mall(mall_id);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {			
			}
		});
		
		// The shown callers ignore this return value; the field and the spinner's adapter hold the
		// list.
		return centros_comerciales;
	}
	
	private void ocultar_ayuda(){
		// Shows the results panel lnl1 and hides the help panel lnl2; any call made while the
		// entrance sequence still runs is dropped, not deferred.
		if(!animando){
			findViewById(R.id.lnl1).setVisibility(View.VISIBLE);
			findViewById(R.id.lnl2).setVisibility(View.GONE);
		}
	}
	
	private void mostrar_ayuda(){
		if(!animando){
			findViewById(R.id.lnl1).setVisibility(View.GONE);
			findViewById(R.id.lnl2).setVisibility(View.VISIBLE);
		}
	}

	
	
	@SuppressWarnings("unused")
	private LinkedList<Hashtable<String,String>> get_categorias(int mall_id){
		// Once a mall is chosen, the help panel is hidden whenever categories are reloaded.
		if(mall_selected>0) ocultar_ayuda();
		// Lists only categories that at least one store of the mall belongs to; DISTINCT collapses
		// the many stores sharing a category.
		String sql = "" +
				
				"SELECT " +
				"   DISTINCT c.id as id, " +
				"   c.nombre as name " +
				"FROM " +
				"   tiendas t, " +
				"    categories c " +
				"WHERE " +
				"   t.mall_id = %mall_id and " +
				"   c.id = t.category_id " +
				"ORDER BY " +
				"   c.nombre" +
				"";
		// With mall_selected at 0 the filter reads t.mall_id = 0; a null result leaves only the
		// placeholder.
		sql = sql.replace("%mall_id", ""+mall_selected);
		categorias  = admin.obtener_datos_por_sql(sql);
		if(categorias==null){
			categorias = new LinkedList<Hashtable<String,String>>();
		}
		Hashtable<String,String> aux = new Hashtable<String,String>();
		aux.put("id","0");
		aux.put("name",getString(R.string.categoria));
		categorias.addFirst(aux);
		
		Spinner spn = (Spinner) findViewById(R.id.spn3);
		SpinnerAdapter_Texto adapter = new SpinnerAdapter_Texto(this, categorias, R.layout.spinner_3_inline);
		spn.setAdapter(adapter);
		spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Category 0 (the placeholder) lists all of the mall's stores, and
				// get_banners_by_categories then skips the banner update. With no mall chosen,
				// as after a city change, the city's list stays as it is.
				int category_id=Integer.parseInt(categorias.get(position).get("id"));
				// The field is stored even for the placeholder 0, so the click handlers keep using
				// tiendas while a mall remains selected.
				category_selected = category_id;
				if(mall_selected>0)
					get_tiendas(mall_selected, category_id);
				get_banners_by_categories(category_id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {			
			}
		});
		
		return categorias;
	}
	
	@SuppressWarnings("unused")
	private void get_tiendas(int city_id) {
		// City 0 skips everything, leaving the list and the autocomplete adapter as they were.
		if(city_id > 0){
			// Lists the stores of every mall in the city; GROUP BY t.nombre keeps one row per
			// store name across malls.
			String sql = "" +
					"SELECT " +
					"   t.nombre as name, " +
					"   t.id as id, " +
					"   '%url' || t.id || '/' || t.logo as url " +
					"FROM " +
					"   tiendas t, " +
					"   malls m " +
					"WHERE " +
					"   m.city_id = %city_id and " +
					"  t.mall_id = m.id " +
					"GROUP BY " +
					"   t.nombre " +
					"ORDER BY " +
					"   t.nombre" +
					"";
			// Example: city 12 gives m.city_id = 12, and each url becomes the store logo base + id
			// + "/" + logo.
			sql = sql.replace("%city_id", ""+city_id);
			sql = sql.replace("%url", Administrador.web + "files/tienda/logo/");
			tiendas_2 = admin.obtener_datos_por_sql(sql);
			if(tiendas_2!=null){
				ListAdapter_ImagenTexto adapter = new ListAdapter_ImagenTexto(this, tiendas_2);
				lst_datos.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				// Both "id" and "name" are bound to lbl1; SimpleAdapter sets them in order, so the
				// name is the text that ends up visible.
				SimpleAdapter adapter2 = new SimpleAdapter(this, tiendas_2, R.layout.spinner_1_elemento,
            		new String[] {"id", "name"}, 
            		new int[] {R.id.lbl1, R.id.lbl1});
				
				txt1.setAdapter(adapter2);
			}
			else{
				// A null result clears the list with an empty adapter, but the autocomplete keeps
				// its previous adapter and suggestions.
				ListAdapter_ImagenTexto adapter = new ListAdapter_ImagenTexto(this, new LinkedList<Hashtable<String, String>>());
				lst_datos.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}	
	}
	
@SuppressWarnings("unused")
private void get_tiendas(int mall_id, int category_id) {
		
		String sql ="";
		// A positive category adds a category filter; for 0 the second query lists all stores of
		// the mall.
		if(category_id>0){
			sql = "" +
					"SELECT " +
					"   DISTINCT t.nombre as name, " +
					"   t.id as id, " +
					"   '%url' || t.id || '/' || t.logo as url " +
					"FROM " +
					"   tiendas t " +
					"WHERE " +
					"   t.mall_id = %mall_id and " +
					"   t.category_id = %category_id " +
					"ORDER BY " +
					"   t.nombre" +
					"";
		}
		else {
			sql = "" +
					"SELECT " +
					"   t.id as id, " +
					"   t.nombre as name, " +
					"   '%url' || t.id || '/' || t.logo as url " +
					"FROM " +
					"   tiendas t " +
					"WHERE " +
					"   t.mall_id = %mall_id " +
					"ORDER BY " +
					"   t.nombre" +
					"";
		}
		sql = sql.replace("%mall_id", ""+mall_id);
		// The second query has no %category_id marker, so this replace changes nothing there; e.g.
		// mall 4 with category 9 gives t.mall_id = 4 and t.category_id = 9.
		sql = sql.replace("%category_id", ""+category_id);
		sql = sql.replace("%url", Administrador.web + "files/tienda/logo/");
		
		// This list replaces tiendas, which the click handlers index by list position on the mall
		// path.
		tiendas = admin.obtener_datos_por_sql(sql);
		if(tiendas!=null){
			ListAdapter_ImagenTexto adapter = new ListAdapter_ImagenTexto(this, tiendas);
			lst_datos.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			SimpleAdapter adapter2 = new SimpleAdapter(this, tiendas, R.layout.spinner_1_elemento,
            		new String[] {"id", "name"}, 
            		new int[] {R.id.lbl1, R.id.lbl1});
			
			txt1.setAdapter(adapter2);
		}
		else{
			// As in the city lookup, a null result empties the list while the autocomplete keeps
			// its last adapter.
			ListAdapter_ImagenTexto adapter = new ListAdapter_ImagenTexto(this, new LinkedList<Hashtable<String, String>>());
			lst_datos.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

@SuppressWarnings("unused")
private void get_banners_by_city(int city_id){
	Log.i("vista_4", "Buscando banners by city");
	String url_b = "";
	String url_accion = "";
	Hashtable<String,String> banner = null;
	// Only a positive city triggers a lookup; for 0 the slider is not touched at all.
	if(city_id>0){
		String sql = "" +
				"SELECT " +
				"   b.id as id, " +
				"   b.imagen as imagen, " +
				"   b.pagina_web as pagina_web " +
				"FROM " +
				"   banners b, " +
				"  banners_cities b_c " +
				"WHERE " +
				"   b_c.city_id=%city_id and " +
				"   b_c.banner_id = b.id" +
				"";
		sql = sql.replace("%city_id", ""+city_id);
		LinkedList<Hashtable<String, String>> banners = admin.obtener_datos_por_sql(sql);
		if(banners!=null){
			// The first banner row linked to the city is used; further rows are not read.
			banner = banners.get(0);
		}
			if(banner!=null){
				String url_b_aux = Administrador.web + "files/banner/imagen/" + banner.get("id") + "/" + banner.get("imagen");
				url_accion = banner.get("pagina_web");
				// What init_slider shows is whatever admin.buscar_elemento returns for the built
				// URL and the collected list, not the built URL itself.
				url_b = admin.buscar_elemento(urls_banners, url_b_aux);
				if(url_b_aux.equals(url_b)) urls_banners.add(url_b);
		}
			// For a positive city this runs even when no banner row was found, passing the empty
			// URL and action strings.
			admin.init_slider(getWindow().getDecorView(), url_b, url_accion);
	}
}

@SuppressWarnings("unused")
private void get_banners_by_mall(int mall_id){
	Log.i("vista_4", "Buscando banners by mall");
	String url_b = "";
	String url_accion = "";
	Hashtable<String,String> banner = null;
	// Follows the same steps as the city lookup, using the banners_malls link table; mall 0 leaves
	// the slider unchanged.
	if(mall_id>0){
		String sql = "" +
				"SELECT " +
				"   b.id as id, " +
				"   b.imagen as imagen, " +
				"   b.pagina_web as pagina_web " +
				"FROM " +
				"   banners b, " +
				"  banners_malls b_m " +
				"WHERE " +
				"   b_m.mall_id=%mall_id and " +
				"   b_m.banner_id = b.id" +
				"";
		sql = sql.replace("%mall_id", ""+mall_id);
		LinkedList<Hashtable<String, String>> banners = admin.obtener_datos_por_sql(sql);
		if(banners!=null){
			banner = banners.get(0);
		}
			if(banner!=null){
				String url_b_aux = Administrador.web + "files/banner/imagen/" + banner.get("id") + "/" + banner.get("imagen");
				url_accion = banner.get("pagina_web");
				url_b = admin.buscar_elemento(urls_banners, url_b_aux);
				if(url_b_aux.equals(url_b)) urls_banners.add(url_b);
		}
			admin.init_slider(getWindow().getDecorView(), url_b, url_accion);
	}
}

@SuppressWarnings("unused")
private void get_banners_by_categories(int category_id){
	String url_b = "";
	String url_accion = "";
	Hashtable<String,String> banner = null;
	// The category listener calls this for the placeholder too, and 0 leaves the slider unchanged;
	// otherwise the steps match the city lookup with banners_categories.
	if(category_id>0){
		String sql = "" +
				"SELECT " +
				"   b.id as id, " +
				"   b.imagen as imagen, " +
				"   b.pagina_web as pagina_web " +
				"FROM " +
				"   banners b, " +
				"  banners_categories b_c " +
				"WHERE " +
				"   b_c.category_id=%category_id and " +
				"   b_c.banner_id = b.id" +
				"";
		sql = sql.replace("%category_id", ""+category_id);
		LinkedList<Hashtable<String, String>> banners = admin.obtener_datos_por_sql(sql);
		if(banners!=null){
			banner = banners.get(0);
		}
			if(banner!=null){
				String url_b_aux = Administrador.web + "files/banner/imagen/" + banner.get("id") + "/" + banner.get("imagen");
				url_accion = banner.get("pagina_web");
				url_b = admin.buscar_elemento(urls_banners, url_b_aux);
				if(url_b_aux.equals(url_b)) urls_banners.add(url_b);
		}
		admin.init_slider(getWindow().getDecorView(), url_b, url_accion);
	}
}

	@Override
	protected void onRestart(){ 	
	    super.onRestart();
	    // progress is only set on the city path of the click handlers, so the check covers returns
	    // from vista_4a or a restart before any store click.
	    if(progress != null) progress.dismiss();
	}
}
