/*
 * An activity screen that narrows a mall search through three cascading spinners (city, then
 * category, then product) and lists the malls that match, with a banner slider that follows the
 * current choice. onCreate calls init_gui, which queues a staggered entrance animation. It then
 * fills each spinner with a placeholder row of id 0, loads a default banner and binds an empty
 * mall list. Each spinner listener rebuilds the next level and swaps the banner. The product
 * listener passes its id, together with the stored city_selected and category_selected, to
 * get_malls. Tapping a mall opens vista_5b, and tapping lnl2 opens vista_5a. The esta_ayuda flag
 * toggles between panels lnl1 and lnl3.
 */
package ixdebex.co.centrocomercial;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import ixdebex.co.diseno.ListAdapter_ImagenTexto;
import ixdebex.co.diseno.SpinnerAdapter_Texto;
import ixdebex.co.principal.Administrador;
import ixdebex.co.principal.AppController;
import ixdebex.co.util.Animacion;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

public class vista_5 extends FragmentActivity{
	/**
	 * Shared helper from Administrador.getInstance. It serves every database query here, the side
	 * menu and the banner slider.
	 */
	private Administrador admin;
	
	private ListView lst_datos; 
	/**
	 * Views in the order they animate in: animar walks this list by index, so insertion order in
	 * init_gui is display order.
	 */
	private ArrayList<Animacion> objetos = new ArrayList<Animacion>();
	//-----------------------------------------------------------------
	private LinkedList<Hashtable<String, String>> ciudades = new LinkedList<Hashtable<String,String>>();
	/**
	 * These three lists and centros_comerciales are replaced on every reload. Each listener reads
	 * the field by spinner or list position, so it must always be the same list that was handed to
	 * the current adapter.
	 */
	private LinkedList<Hashtable<String, String>> categorias = new LinkedList<Hashtable<String,String>>();
	private LinkedList<Hashtable<String, String>> productos = new LinkedList<Hashtable<String,String>>();
	private LinkedList<Hashtable<String, String>> centros_comerciales = new LinkedList<Hashtable<String,String>>();
	//-----------------------------------------------------------------
	private boolean esta_ayuda = true;
	/**
	 * esta_ayuda is true while lnl3 is shown and lnl1 is hidden. mostrar_ayuda and ocultar_ayuda
	 * flip it, and each one does nothing if the panels are already in its state.
	 */
	private boolean animando = true;
	
	//-----------------------------------------------------------------
	private String city_name = "";
	/**
	 * Display names captured on selection and sent as intent extras when a mall or lnl2 is tapped.
	 */
	private String category_nombre = "";
	private String producto_nombre = "";
	/**
	 * Ids of the current city and category, kept so the product listener can call get_malls with
	 * all three ids. City changes reset category_selected to 0.
	 */
	private int city_selected = 0;
	private int category_selected = 0;
	//-----------------------------------------------------------------
	private Vector<String> urls_banners = new Vector<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before init_gui, because every findViewById call there needs the
		// inflated vista_5 layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vista_5);
		admin = Administrador.getInstance(this);
		
		init_gui();
	}
	
	/**
	 * Animates objetos[pos], then schedules pos+1 100 ms later until the list ends. With the 9
	 * views added in init_gui and the 100 ms start delay, view 0 starts at about 100 ms and view 8
	 * at about 900 ms. objetos must not be empty.
	 */
	private void animar(int pos){
		objetos.get(pos).animar();
		int siguiente = pos + 1;
		if(siguiente < objetos.size()){
			// A new Handler bound to the calling (UI) thread spaces the steps without blocking it.
			// Each step posts the next, so only one callback is pending at a time.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					animar(siguiente);
				}
			}, 100);
		}else
			animando = false;
	}
	
	private void init_gui(){
		admin.initMenu(vista_5.this);
		// Both typefaces are loaded from the app assets and passed only to the text labels lbl1,
		// lbl2 and lbl3.
		Typeface helvetica_57 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_57.otf");
		Typeface helvetica_37 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_37.otf");
	    //-----------------------------------------------------------------------------------------
		objetos.add(new Animacion(findViewById(R.id.img1),Techniques.SlideInLeft));
		objetos.add(new Animacion(findViewById(R.id.lbl1),Techniques.SlideInRight,helvetica_57));
		objetos.add(new Animacion(findViewById(R.id.spn1),Techniques.SlideInDown));
		objetos.add(new Animacion(findViewById(R.id.spn2),Techniques.SlideInDown));
		objetos.add(new Animacion(findViewById(R.id.spn3),Techniques.SlideInDown));
		objetos.add(new Animacion(findViewById(R.id.lbl2),Techniques.SlideInRight,helvetica_37));
		objetos.add(new Animacion(findViewById(R.id.lbl3),Techniques.SlideInUp,helvetica_37));
		objetos.add(new Animacion(findViewById(R.id.lst_datos),Techniques.SlideInDown));
		objetos.add(new Animacion(findViewById(R.id.slider),Techniques.SlideInUp));
		//-----------------------------------------------------------------------------------------
		lst_datos = (ListView)findViewById(R.id.lst_datos);
		//-----------------------------------------------------------------------------------------
		new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					animar(0);
				}
			}, 100);
	    // Initial load: cities come from the database, while categories, products and malls get id
	    // 0. That leaves the category and product spinners with only their placeholder rows and
	    // the mall list empty. If get_ciudades fails, it has already called onBackPressed before
	    // the remaining calls run.
	    get_ciudades();
	    get_categorias(0);
	    get_productos(0);
	    //-------------------------------------------------------
	    get_banners();
	    //-----------------------------------------------------------------------------------------
	    get_malls(0, 0, 0);
	}
	
	/**
	 * Lists only cities that have at least one mall, because of the join on malls.city_id.
	 * DISTINCT removes the repeats the join creates, and rows are ordered by name.
	 */
	private void get_ciudades(){
		//-----------------------------------------------------------------------------------------
		String sql = "Select " +
						"   DISTINCT  c.id as id, " +
						"   c.name as name, " +
						"   c.latitud as latitud, " +
						"   c.longitud as longitud " +
					"from " +
						"   cities c, " +
						"   malls m " +
					"where " +
						"   c.id=m.city_id " +
					"order by " +
					" c.name";
		  
		//-----------------------------------------------------------------------------------------
		ciudades = admin.obtener_datos_por_sql(sql);
		//-----------------------------------------------------------------------------------------
		if(ciudades != null){
			// Placeholder row with id "0". The listener parses it to 0, which every downstream
			// method treats as "nothing chosen" because each one only acts on ids above 0.
			Hashtable<String, String> aux = new Hashtable<String, String>();
			aux.put("id", "0");
			aux.put("name", getString(R.string.ciudad));
			ciudades.addFirst(aux);
			//-----------------------------------------------------------------------------------------
			Spinner spn = (Spinner)findViewById(R.id.spn1);
			SpinnerAdapter_Texto adapter = new SpinnerAdapter_Texto(vista_5.this, ciudades, R.layout.spinner_3_inline);
			spn.setAdapter(adapter);
			spn.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					//-----------------------------------------------------------------------------------------
					final int city_id = Integer.parseInt(ciudades.get(position).get("id"));
					city_name = ciudades.get(position).get("name");
					city_selected = city_id;
					// The category spinner is about to be rebuilt, so the old category id is
					// cleared to stop the product listener from pairing a new city with a stale
					// category.
					category_selected = 0;
					//-----------------------------------------------------------------------------------------
					mostrar_ayuda();
					//-----------------------------------------------------------------------------------------
					get_categorias(city_id);
					get_banners_by_city(city_id);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
		}else{
			// A null city query shows entry 6 of R.array.errores as a toast and leaves the screen.
			Toast.makeText(vista_5.this, getResources().getStringArray(R.array.errores)[6], Toast.LENGTH_SHORT).show();
			onBackPressed();
		}
	}
	
	/**
	 * Default banner shown at startup: the banners row with id "4". Its image URL is built as
	 * admin.web + "files/banner/imagen/<id>/<imagen>"; for id 4 and image "a.png" that gives
	 * admin.web + "files/banner/imagen/4/a.png". If the row is missing, init_slider still runs,
	 * with two empty strings.
	 */
	private void get_banners(){
		String url_b = "";
		String url_accion = "";
	    //-------------------------------------------------------
	    Hashtable<String, String> banner = admin.obtener_datos_por_id("banners", "4");
	    if(banner != null){
	    	url_b = admin.web + "files/banner/imagen/" + banner.get("id") + "/" + banner.get("imagen");
	    	url_accion =  banner.get("pagina_web");
	    }
	    //-----------------------------------------------------------------------------------------
	    admin.init_slider(getWindow().getDecorView(), url_b, url_accion);
	}
	
	/**
	 * Rebuilds spn2 and returns the list bound to it. Rows are copied so "nombre" becomes "name",
	 * the key the spinner adapter and the listener read. The list is cleared first and only a
	 * positive city_id loads it, so city 0 or a null query result leaves only the placeholder
	 * inserted at the front.
	 */
	private LinkedList<Hashtable<String, String>> get_categorias(int city_id){
		categorias = null;
		if(city_id > 0){
			//-----------------------------------------------------------------------------------------
			String sql = "SELECT " +
					"   DISTINCT c.id as id, " +
					"   c.nombre as nombre " +
					"FROM " +
					"   categories c, " +
					"   productos p " +
					"WHERE " +
					"   p.category_id = c.id " +
					"ORDER BY " +
					"   c.nombre";
			//-----------------------------------------------------------------------------------------
			LinkedList<Hashtable<String,String>> aux = 
					admin.obtener_datos_por_sql(sql);
			if(aux != null){
				categorias = new LinkedList<Hashtable<String,String>>();
				for (Hashtable<String, String> categoria : aux) {
					Hashtable<String, String> aux2 = new Hashtable<String, String>();
					aux2.put("id", categoria.get("id"));
					aux2.put("name", categoria.get("nombre"));
					categorias.add(aux2);
				}
			}
		}	
		if(categorias == null)
			categorias = new LinkedList<Hashtable<String,String>>();
		Hashtable<String, String> aux = new Hashtable<String, String>();
		aux.put("id", "0");
		aux.put("name", getString(R.string.categoria));
		categorias.addFirst(aux);
		//-----------------------------------------------------------------------------------------
		Spinner spn = (Spinner)findViewById(R.id.spn2);
		SpinnerAdapter_Texto adapter = new SpinnerAdapter_Texto(vista_5.this, categorias, R.layout.spinner_3_inline);
		spn.setAdapter(adapter);
		spn.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				//-----------------------------------------------------------------------------------------
				final int category_id = Integer.parseInt(categorias.get(position).get("id"));
				category_nombre = categorias.get(position).get("name");
				category_selected = category_id;
				//-----------------------------------------------------------------------------------------
				mostrar_ayuda();
				//-----------------------------------------------------------------------------------------
				get_productos(category_id);
				//-----------------------------------------------------------------------------------------
				get_banners_by_categories(category_selected); 
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
					
			}
		});
		//-----------------------------------------------------------------------------------------
		return categorias;
	}
	
	/**
	 * Rebuilds spn3 the same way get_categorias rebuilds spn2. Rows come from the productos table
	 * matched on category_id, and "nombre" is copied to "name" for the adapter. A category id of
	 * 0, or a null result, leaves only the subcategoria placeholder.
	 */
	private LinkedList<Hashtable<String, String>> get_productos(int category_id){
		productos = null;
		if(category_id > 0){
			// Picking a real category brings the help panel back, since any earlier mall results
			// no longer match.
			mostrar_ayuda();
			//-----------------------------------------------------------------------------------------
			LinkedList<Hashtable<String,String>> aux = 
				admin.obtener_datos_por_columna("productos", "category_id", category_id + "", "nombre");
			//-----------------------------------------------------------------------------------------
			if(aux != null){
				productos = new LinkedList<Hashtable<String,String>>();
				for (Hashtable<String, String> producto : aux) {
					Hashtable<String, String> aux2 = new Hashtable<String, String>();
					aux2.put("id", producto.get("id"));
					aux2.put("name", producto.get("nombre"));
					productos.add(aux2);
				}
			}
		}
		if(productos == null)
			productos = new LinkedList<Hashtable<String,String>>();
		Hashtable<String, String> aux = new Hashtable<String, String>();
		aux.put("id", "0");
		aux.put("name", getString(R.string.subcategoria));
		productos.addFirst(aux);
		//-----------------------------------------------------------------------------------------
		Spinner spn = (Spinner)findViewById(R.id.spn3);
		SpinnerAdapter_Texto adapter = new SpinnerAdapter_Texto(vista_5.this, productos, R.layout.spinner_3_inline);
		spn.setAdapter(adapter);
		spn.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				//-----------------------------------------------------------------------------------------
				final int product_id = Integer.parseInt(productos.get(position).get("id"));
				producto_nombre = productos.get(position).get("name");
				//-----------------------------------------------------------------------------------------
				get_malls(city_selected, category_selected, product_id);
				//-----------------------------------------------------------------------------------------
				get_banners_by_producto(product_id);
				//-----------------------------------------------------------------------------------------
				if(product_id > 0){
					AppController.tracker.setScreenName("vista_5");
					AppController.tracker.send(new HitBuilders.EventBuilder()
				    .setCategory("Sub categoria")
				    .setAction("consultar")
				    .setLabel(producto_nombre)
				    .build());
				}
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
					
			}
		});
		return productos;
	}
	
	/**
	 * The mall query runs only when city, category and product ids are all above 0. Any 0 leaves
	 * centros_comerciales empty, so the list clears. The three ids are also captured by the lnl2
	 * click listener, so it forwards the ids from the latest call, including zeros at startup.
	 */
	private void get_malls(final int city_id, final int category_id, final int product_id){
		centros_comerciales = null;
		if(city_id > 0 && category_id > 0 && product_id > 0){
			// Real results are about to be shown, so the help panel lnl3 is swapped for lnl1.
			ocultar_ayuda();
			//-----------------------------------------------------------------------------------------
			String sql = "SELECT " +
							"   Distinct m.id as id, " +
							"   m.nombre as name, " +
							"   '%url' || m.id || '/' || m.logo as url " +
							"FROM " +
							"   malls m, " +
							"   tiendas t, " +
							"   productos_tiendas p_t " +
							"WHERE " +
							"   m.city_id = %city_id and " +
							"   t.mall_id = m.id and " +
							"   p_t.tienda_id = t.id and " +
							"   p_t.producto_id = %product_id " +
							"ORDER BY " +
							"   m.nombre";
			//-----------------------------------------------------------------------------------------
			sql = sql.replace("%city_id", city_id+"");
			sql = sql.replace("%category_id", category_id+"");
			sql = sql.replace("%product_id", product_id+"");
			sql = sql.replace("%url", admin.web + "files/mall/logo/");
			centros_comerciales = admin.obtener_datos_por_sql(sql);
			
		}
		if(centros_comerciales == null){
			centros_comerciales = new LinkedList<Hashtable<String,String>>();
		}
		//-----------------------------------------------------------------------------------------
		ListAdapter_ImagenTexto adapter = new ListAdapter_ImagenTexto(vista_5.this, centros_comerciales);
		lst_datos.setAdapter(adapter);
		// The listener reads centros_comerciales by the tapped position, so it opens vista_5b with
		// the row shown there. producto_id is sent as a String here, while the lnl2 listener sends
		// the ids as ints.
		lst_datos.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Hashtable<String, String> map = centros_comerciales.get(position);
				String mall_name = map.get("name");
				String mall_id = map.get("id");
				//-----------------------------------------------------------------------------------------
				Intent i = new Intent(vista_5.this, vista_5b.class);
				i.putExtra("city_name", city_name);
				i.putExtra("category_nombre", category_nombre);
				i.putExtra("producto_nombre", producto_nombre);
				i.putExtra("mall_nombre", mall_name);
				i.putExtra("mall_id", mall_id);
				i.putExtra("producto_id", product_id+"");
				startActivity(i);
			}
		});
		adapter.notifyDataSetChanged();
		//-----------------------------------------------------------------------------------------
		LinearLayout lnl2 = (LinearLayout)findViewById(R.id.lnl2);
		// A new listener replaces the previous one on every get_malls call, so vista_5a always
		// gets the city, category and product ids passed to the latest call.
		lnl2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(vista_5.this, vista_5a.class);
				i.putExtra("city_id", city_id);
				i.putExtra("category_id", category_id);
				i.putExtra("product_id", product_id);
				i.putExtra("producto_name", producto_nombre);
				startActivity(i);
			}
		});
	}
	
	/**
	 * Picks a banner linked to the city through banners_cities and updates the slider. A city id
	 * of 0 leaves the slider untouched. Unlike get_banners, the slider is only reinitialised
	 * inside the positive-id branch.
	 */
	private void get_banners_by_city(int city_id){
		//-----------------------------------------------------------------------------------------
		Log.i("vista_4", "Buscando banners by city");
		String url_b = "";
		String url_accion = "";
		Hashtable<String, String> banner = null;
		if(city_id > 0){
			String sql = 
				"SELECT " +
						"   b.id as id, " +
						"   b.imagen as imagen, " +
						"   b.pagina_web as pagina_web " +
						"FROM " +
						"   banners b, " +
						"  banners_cities b_c" +
						" WHERE " +
						"   b_c.city_id=%city_id and " +
						"   b_c.banner_id = b.id";
			sql = sql.replace("%city_id", city_id+"");
			LinkedList<Hashtable<String, String>> banners = admin.obtener_datos_por_sql(sql);
			if(banners != null){
				// Only the first row is used. The query has no ORDER BY, so it is whichever row
				// the database returns first.
				banner = banners.get(0);
			}
			if(banner != null){
				String url_b_aux = admin.web + "files/banner/imagen/" + banner.get("id") + "/" + banner.get("imagen");
				url_accion =  banner.get("pagina_web"); 
				// The URL is added to urls_banners only when buscar_elemento returns a string
				// equal to the one just built.
				url_b = admin.buscar_elemento(urls_banners, url_b_aux);
				if(url_b_aux.equals(url_b))// solo se ejecuta la primera vez que se hace la llamada
					urls_banners.add(url_b);
			}
			// Runs for any positive city id, even when no banner was found. In that case the
			// slider receives empty strings.
			admin.init_slider(getWindow().getDecorView(), url_b, url_accion);
		}
	}
	
	/**
	 * Same steps as get_banners_by_city, but banners are matched through banners_categories on the
	 * category id. Category 0 leaves the slider as it is.
	 */
	private void get_banners_by_categories(int category_id){
		//-----------------------------------------------------------------------------------------
		String url_b = "";
		String url_accion = "";
		Hashtable<String, String> banner = null;
		if(category_id > 0){
			String sql = 
				"SELECT " +
						"   b.id as id, " +
						"   b.imagen as imagen, " +
						"   b.pagina_web as pagina_web " +
						"FROM " +
						"   banners b, " +
						"  banners_categories b_c" +
						" WHERE " +
						"   b_c.category_id=%category_id and " +
						"   b_c.banner_id = b.id";
			sql = sql.replace("%category_id", category_id+"");
			LinkedList<Hashtable<String, String>> banners = admin.obtener_datos_por_sql(sql);
			if(banners != null){
				banner = banners.get(0);
			}
			if(banner != null){
				String url_b_aux = admin.web + "files/banner/imagen/" + banner.get("id") + "/" + banner.get("imagen");
				url_accion =  banner.get("pagina_web");
				url_b = admin.buscar_elemento(urls_banners, url_b_aux);
				if(url_b_aux.equals(url_b))// solo se ejecuta la primera vez que se hace la llamada
					urls_banners.add(url_b);
			}
			admin.init_slider(getWindow().getDecorView(), url_b, url_accion);
		}
	}
	
	/**
	 * Same steps again, matched through banners_productos on the product id. Product 0 (the
	 * placeholder) skips the lookup and leaves the current banner in place.
	 */
	private void get_banners_by_producto(int product_id){
		//-----------------------------------------------------------------------------------------
		String url_b = "";
		String url_accion = "";
		Hashtable<String, String> banner = null;
		if(product_id > 0){
			String sql = 
				"SELECT " +
						"   b.id as id, " +
						"   b.imagen as imagen, " +
						"   b.pagina_web as pagina_web " +
						"FROM " +
						"   banners b, " +
						"  banners_productos b_p" +
						" WHERE " +
						"   b_p.producto_id=%producto_id and " +
						"   b_p.banner_id = b.id";
			sql = sql.replace("%producto_id", product_id+"");
			LinkedList<Hashtable<String, String>> banners = admin.obtener_datos_por_sql(sql);
			if(banners != null){
				banner = banners.get(0);
			}
			if(banner != null){
				String url_b_aux = admin.web + "files/banner/imagen/" + banner.get("id") + "/" + banner.get("imagen");
				url_accion =  banner.get("pagina_web");
				url_b = admin.buscar_elemento(urls_banners, url_b_aux);
				if(url_b_aux.equals(url_b))// solo se ejecuta la primera vez que se hace la llamada
					urls_banners.add(url_b);
			}
			admin.init_slider(getWindow().getDecorView(), url_b, url_accion);
		}
	}
	
	//---------------------------------------------------------------------------------------------------------------------------------
	private void mostrar_ayuda(){
		// Only acts when the help panel is hidden: it sets the flag, fades lnl1 out and marks it
		// GONE, then fades lnl3 in and marks it VISIBLE. Repeated calls from the spinner listeners
		// change nothing once help is showing.
		if(!esta_ayuda){
			esta_ayuda = true;
			LinearLayout lnl1 = (LinearLayout)findViewById(R.id.lnl1);
			LinearLayout lnl3 = (LinearLayout)findViewById(R.id.lnl3);
			//-----------------------------------------------------------------------------------------
			YoYo.with(Techniques.FadeOut)
	        .duration(300)
	        .playOn(lnl1);
			lnl1.setVisibility(View.GONE);
			//-----------------------------------------------------------------------------------------
			YoYo.with(Techniques.FadeIn)
	        .duration(300)
	        .playOn(lnl3);
			lnl3.setVisibility(View.VISIBLE);
		}
	}
	//---------------------------------------------------------------------------------------------------------------------------------
	private void ocultar_ayuda(){
		// The reverse of mostrar_ayuda: lnl3 is hidden and lnl1 shown. The flag is cleared only
		// after both views are switched, so a second call finds esta_ayuda false and does nothing.
		if(esta_ayuda){
			LinearLayout lnl1 = (LinearLayout)findViewById(R.id.lnl1);
			LinearLayout lnl3 = (LinearLayout)findViewById(R.id.lnl3);
			//-----------------------------------------------------------------------------------------
			YoYo.with(Techniques.FadeOut)
	        .duration(300)
	        .playOn(lnl3);
			lnl3.setVisibility(View.GONE);
			//-----------------------------------------------------------------------------------------
			YoYo.with(Techniques.FadeIn)
	        .duration(300)
	        .playOn(lnl1);
			lnl1.setVisibility(View.VISIBLE);
			//-----------------------------------------------------------------------------------------
			esta_ayuda = false;
		}
	}
}
