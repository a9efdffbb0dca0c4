/*
 * Shows the list of shopping malls, filterable by city, with a banner slider and a name search
 * field, and opens a mall's detail screen or a map of the chosen city's malls. At startup,
 * init_gui fills the city spinner from cities that have malls, then loads the general banner and
 * every mall. Picking a city in the spinner reloads both for that city. The spinner position
 * indexes ciudades directly because a placeholder entry with id "0" sits at index 0. The last
 * chosen city is kept so onRestart can reload its banner.
 */
package ixdebex.co.centrocomercial;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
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

public class vista_3 extends FragmentActivity {
	private Administrador admin;
	private ArrayList<Animacion> objetos = new ArrayList<Animacion>();
	/**
	 * After get_ciudades, index 0 holds the placeholder, so a spinner position is also an index
	 * into this list.
	 */
	private LinkedList<Hashtable<String, String>> ciudades = new LinkedList<Hashtable<String, String>>();
	/**
	 * Replaced on each get_cc call; the list click handler reads this field when tapped, so
	 * positions match the list currently shown.
	 */
	private LinkedList<Hashtable<String, String>> centros_comerciales = new LinkedList<Hashtable<String, String>>();
	
	private ListView lst_datos;
	private ProgressDialog progress = null;
	
	/**
	 * City id last picked in the spinner, 0 for the general banner; onRestart reloads the banner
	 * with it.
	 */
	private int banner_city_id = 0;
	
	private Vector<String> urls_banners = new Vector<String>();
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vista_3);
		admin = Administrador.getInstance(this);
		init_gui();		
	}//onCreate
	
	/**
	 * Animates the view at pos, then schedules the next one 100 ms later, so the seven views enter
	 * one after another, the last about 600 ms after the first.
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
	
	private void init_gui() {
		admin.initMenu(this);
		
		Typeface helvetica_57 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_57.otf");
		Typeface helvetica_37 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_37.otf");
		
		//Etiquetas especiales
		TextView lbl2 = (TextView)findViewById(R.id.lbl2);
		lbl2.setTypeface(helvetica_37);
		
		// Insertion order matters: the click handler below reads index 3 as the clickable lnl1
		// layout and index 4 as the city spinner.
		objetos.add(new Animacion(findViewById(R.id.img1), Techniques.SlideInLeft));
		objetos.add(new Animacion(findViewById(R.id.lbl1), Techniques.SlideInRight, helvetica_57));
		objetos.add(new Animacion(findViewById(R.id.txt1), Techniques.SlideInDown, helvetica_37));
		objetos.add(new Animacion(findViewById(R.id.lnl1), Techniques.SlideInDown));
		objetos.add(new Animacion(findViewById(R.id.spn1), Techniques.SlideInDown));
		objetos.add(new Animacion(findViewById(R.id.lst_datos), Techniques.SlideInDown));
		objetos.add(new Animacion(findViewById(R.id.slider), Techniques.SlideInUp));
		
		lst_datos = (ListView)findViewById(R.id.lst_datos);
		
		// The first animation starts 100 ms after setup, on the main thread's handler.
		new Handler().postDelayed(new Runnable(){    
			public void run(){
				animar(0);
				}
			},100);
		
		// lst_datos is looked up above because get_cc sets its adapter; cities come first so the
		// spinner is filled before the general banner and all malls are loaded with id 0.
		get_ciudades();
		
		get_banners(0);
		
		get_cc(0);
		
		//Eventos
		objetos.get(3).getElemento().setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
        	// Opens the map screen for the selected city, passing its name, id and coordinates as
        	// string extras.
        	Intent i = new Intent(vista_3.this, vista_3a.class);
            
  			Spinner sp1 = (Spinner) objetos.get(4).getElemento();
  			int pos = sp1.getSelectedItemPosition();
  			
  			// Position 0 is the placeholder entry, so a real city must be chosen first.
  			if(pos > 0){
  				String[] popup = getResources().getStringArray(R.array.popup);
  				// The progress dialog stays up while the next screen starts; onRestart dismisses
  				// it on return, and the error branch below dismisses it at once.
  				progress = ProgressDialog.show(vista_3.this, null, popup[2], true);
  				
  				Hashtable<String, String> ciudad = ciudades.get(pos);
  				
  				// Coordinates come back from the query as text, so a missing value is compared
  				// against the string "null".
  				if(!ciudad.get("latitud").equals("null") && !ciudad.get("longitud").equals("null")){
  					i.putExtra("city_name", ciudad.get("name"));
  					i.putExtra("city_id", ciudad.get("id"));
  					
  					i.putExtra("lat", ciudad.get("latitud"));
  		        	i.putExtra("lon", ciudad.get("longitud"));
  		            
  		            startActivity(i);
  				}
  				else{
  					progress.dismiss();
  					Toast.makeText(vista_3.this, getResources().getStringArray(R.array.errores)[7], Toast.LENGTH_SHORT).show();
  				}
  			}
  			else{
				//Mostrar mensaje para indicar al usuario que debe seleccionar al menos un dato
				String[] errores = getResources().getStringArray(R.array.errores);
				Toast.makeText(vista_3.this, errores[0], Toast.LENGTH_SHORT).show();
			}
          }
        });
		
	}//init_gui
	
	
	/**
	 * The join with malls plus DISTINCT returns each city that has at least one mall once, sorted
	 * by name.
	 */
	private void get_ciudades(){
		//Obtener listado de ciudades
		String sql 	= "Select "
			+ "  DISTINCT "
			+ "  c.id as id, "
			+ "   c.name as name, "
			
			+ "   c.latitud as latitud, "
			+ "   c.longitud as longitud "
			
			+ "from "
			+ "  cities c, "
			+ "   malls m "
			
			+ "where "
			+ "   c.id=m.city_id "
			
			+ "order by "
			+ " c.name";
		
		ciudades = admin.obtener_datos_por_sql(sql);
		
		if(ciudades!=null){
			// The placeholder has only id and name; it carries no coordinates, which is why the
			// map button skips position 0.
			Hashtable<String, String> aux = new Hashtable<String, String>();
			aux.put("id", "0");
			aux.put("name", getString(R.string.ciudad));
			ciudades.addFirst(aux);
			
			Spinner spn = (Spinner)findViewById(R.id.spn1);
			SpinnerAdapter_Texto adapter = new SpinnerAdapter_Texto(this, ciudades, R.layout.spinner_2_inline);
			spn.setAdapter(adapter);
			
			
			spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
				{
					// Picking the placeholder gives id 0, which reloads every mall and the general
					// banner.
					int city_id = Integer.parseInt(ciudades.get(position).get("id"));
					banner_city_id = city_id;
					
					get_cc(city_id);
					get_banners(city_id);
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
	
				}
			});
		}
		else{
    		// A null result from the query shows errores entry 6 and leaves the screen.
    		Toast.makeText(vista_3.this, getResources().getStringArray(R.array.errores)[6], Toast.LENGTH_SHORT).show();
    		onBackPressed();
    	}
	}//get_ciudades
	
	
	/**
	 * @param city_id 0 si es general, otro si es por ciudad
	 */
	private void get_banners(int city_id){
		// With no banner found, both values stay empty and the slider is still set up with them.
		String url_b = "", url_accion = "";
		Hashtable<String, String> banner = null;
		
		//Obtener la imagen del banner
		if(city_id==0){//general
			// City 0 uses the banner record with id "2" from the banners table.
			banner = admin.obtener_datos_por_id("banners", "2");
		}
		else{//folios por ciudad
			String sql 	= "SELECT "
			+ "   b.id as id, "
			+ "   b.imagen as imagen, "
			+ "   b.pagina_web as pagina_web "
			
			+ "FROM " 
			+ "   banners b, "
			+ "  banners_cities b_c "
			
			+ "WHERE "
			+ "   b_c.city_id=%city_id and "
			+ "   b_c.banner_id = b.id";
			
			// The city id is put into the query text; for example, city 12 gives "b_c.city_id=12".
			sql 	= sql.replace("%city_id", ""+city_id);
			
			LinkedList<Hashtable<String, String>> banners = admin.obtener_datos_por_sql(sql);
			if(banners != null){
				// Only the first banner linked to the city is used.
				banner = banners.get(0);
			}
		}
		
		if(banner != null){
			// Image address is web base + "files/banner/imagen/" + banner id + "/" + image file
			// name.
			String url_b_aux = Administrador.web + "files/banner/imagen/"+banner.get("id")+"/"+banner.get("imagen");
			url_accion = banner.get("pagina_web");
			
			// When the returned value equals the built address, that address is added to
			// urls_banners.
			url_b = admin.buscar_elemento(urls_banners, url_b_aux);
			if(url_b_aux.equals(url_b))
				urls_banners.add(url_b);
	    }
		
		admin.init_slider(getWindow().getDecorView(), url_b, url_accion);
	}
	
	
	/**
	 * @param city_id 0 si es general, otro si es por ciudad
	 */
	private void get_cc(int city_id){
		//Centros comerciales
		String sql 	= "";
		// Positive ids filter by city; 0 lists every mall.
		if(city_id>0){
			sql	= "SELECT "
				+ "   cc.id as id, "
				+ "   cc.nombre as name, "
				+ "   '%url' || cc.id || '/' || cc.logo as url "
				
				+ "FROM "
				+ "   malls cc "
				
				+ "WHERE "
				+ "   cc.city_id = %city_id "
				
				+ "ORDER BY "
				+ "   name";
				
	   		// The logo address is built inside SQL with ||; for example mall 5 with logo "a.png"
	   		// gives the web base + "files/mall/logo/5/a.png".
	   		sql = sql.replace("%url", Administrador.web + "files/mall/logo/");
			sql = sql.replace("%city_id", ""+city_id);
		}
		else{
			sql	= "SELECT "
				+ "   cc.id as id, "
				+ "   cc.nombre as name, "
				+ "   '%url' || cc.id || '/' || cc.logo as url "
				
				+ "FROM "
				+ "   malls cc "
				
				+ "ORDER BY "
				+ "   name";
			
	   		sql = sql.replace("%url", Administrador.web + "files/mall/logo/");
			sql = sql.replace("%city_id", ""+city_id);
		}
		
		// A null result shows errores entry 6 and leaves the screen, as get_ciudades does.
		centros_comerciales = admin.obtener_datos_por_sql(sql);
		
		if(centros_comerciales != null){
			ListAdapter_ImagenTexto adapter = new ListAdapter_ImagenTexto(this, centros_comerciales);
			lst_datos.setAdapter(adapter);
			
			lst_datos.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
		         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        	 // The tapped row's id is sent to the mall detail screen as "mall_id".
		        	 Hashtable<String, String> map = centros_comerciales.get(position);
		 			 String itemId = map.get("id");
		         	
		 			 Intent i = new Intent(vista_3.this, vista_3b.class);
		 			 i.putExtra("mall_id", itemId);
		 			 startActivity(i);
		         }  
		     });
			adapter.notifyDataSetChanged();
			
			
			// Both keys map to lbl1, and SimpleAdapter binds them in array order, so the name is
			// the text that shows.
			SimpleAdapter adapter2 = new SimpleAdapter(this, centros_comerciales, R.layout.spinner_1_elemento, new String[] {"id", "name",}, new int[] {R.id.lbl1, R.id.lbl1});
			final AutoCompleteTextView txt1 = (AutoCompleteTextView)findViewById(R.id.txt1);
			txt1.setAdapter(adapter2);
			txt1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> p, View v, int pos,
						long id) {
					 // Items are the same Hashtable rows as the list, so the id is read straight
					 // from the chosen suggestion.
					 Hashtable<String, String> map = (Hashtable<String, String>) p.getItemAtPosition(pos);
		 			 String itemId = map.get("id");
		         	
		 			 // The search text is cleared so the field is empty when the user returns.
		 			 txt1.setText("");
		 			 Intent i = new Intent(vista_3.this, vista_3b.class);
		 			 i.putExtra("mall_id", itemId);
		 			 startActivity(i);
				}
			});
		}
		else{
    		Toast.makeText(vista_3.this, getResources().getStringArray(R.array.errores)[6], Toast.LENGTH_SHORT).show();
    		onBackPressed();
    	}
	}//get_cc
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Closes the dialog left open by the map button once the user comes back.
		if(progress!=null)
			progress.dismiss();
		
		// Reloads the banner for the city last picked.
		get_banners(this.banner_city_id);
	}//onRestart
}//class
