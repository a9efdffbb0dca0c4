/*
 * Shows one store's screen: it reads the store and mall ids from the launching intent, slides its
 * widgets in one after another, loads a single banner for the store, and fills an autocomplete
 * field with the other stores of the same mall. Picking a store from that list starts vista_4d.
 * The picked store is sent as the origin and the store this screen was opened for as the
 * destination. The two id fields carry that pair from onCreate and the click listener into the
 * intent.
 */
package ixdebex.co.centrocomercial;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.SimpleAdapter;

import ixdebex.co.principal.Administrador;
import ixdebex.co.principal.AppController;
import ixdebex.co.util.Animacion;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.daimajia.androidanimations.library.Techniques;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

public class vista_4c extends FragmentActivity
{
	private Administrador admin;
	private ArrayList<Animacion> objetos = new ArrayList<Animacion>();
	/**
	 * Set only when the user picks a store in the autocomplete list.
	 */
	private int tienda_origen_id = 0;
	/**
	 * The store the screen was opened for, taken from the extras in onCreate.
	 */
	private int tienda_destino_id = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vista_4c);
		
		admin = Administrador.getInstance(this);
		
	    Bundle extras = getIntent().getExtras();
	    
	    // Both ids arrive as strings and are parsed here, so a missing or non-numeric extra makes
	    // parseInt throw a NumberFormatException before any view is set up.
	    int tienda_id = Integer.parseInt(extras.getString("tienda_id"));
	    tienda_destino_id = tienda_id;
	    int mall_id = Integer.parseInt(extras.getString("mall_id"));
	    
	    init_gui(tienda_id);
	    get_tiendas(mall_id, tienda_id);
	}
	
	/**
	 * Animates the element at pos, then schedules the next one 100 ms later. With the five
	 * elements added in init_gui and the first call delayed by 100 ms, they start at 100, 200,
	 * 300, 400 and 500 ms.
	 */
	private void animar(final int pos)
	{		
		objetos.get(pos).animar();		
		
		if(pos + 1 < objetos.size())
		{
			final int posi = pos + 1;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() 
			{    
			     @Override    
			     public void run() 
			     {
			    	 animar(posi);
			     }
			}, 100);
		}
	}
	
	private void init_gui(int tienda_id)
	{
		admin.initMenu(this);
		Typeface helvetica_57 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_57.otf");		
		Typeface helvetica_37 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_37.otf");		
		
		// The order of this list is the order of the slide-ins, and index 2 below relies on lbl2
		// being third.
		objetos.add(new Animacion(findViewById(R.id.lbl1), Techniques.SlideInRight, helvetica_57));
		objetos.add(new Animacion(findViewById(R.id.img1), Techniques.SlideInLeft));
		objetos.add(new Animacion(findViewById(R.id.lbl2), Techniques.SlideInUp, helvetica_37));
		objetos.add(new Animacion(findViewById(R.id.txt1), Techniques.SlideInUp, helvetica_37));
		objetos.add(new Animacion(findViewById(R.id.slider), Techniques.SlideInUp));
		
		// toString drops the spans that fromHtml produces, so the label gets plain text with the
		// markup removed.
		objetos.get(2).setText(Html.fromHtml(getString(R.string.texto_vista_4c)).toString());
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() 
		{    
		     @Override    
		     public void run() 
		     {
		    	 animar(0);
		     }
		}, 100);
		
		get_banners(tienda_id);
	}
	
	private void get_tiendas(int mall_id, int tienda_id)
	{
		String sql = "" +
			    "SELECT " +
			    "   t.id as id, " +
			    "   t.nombre as name " +
			    "FROM " +
			    "   tiendas t " +
			    "WHERE " +
			    "   t.mall_id = %mall_id " +
			    "and " +
			    "  t.id != %tienda_id " +
			    "ORDER BY " +
			    "   name" +
			    "";
		// The ids are spliced in as text. For example, mall 3 and store 7 give "t.mall_id = 3 and
		// t.id != 7", which excludes the current store from its own list.
		sql = sql.replace("%mall_id", mall_id+"");
		sql = sql.replace("%tienda_id", tienda_id+"");
		
		LinkedList<Hashtable<String, String>> tiendas = admin.obtener_datos_por_sql(sql);
		
		// With no rows, or a null result, the field gets no adapter and no click listener, so
		// typing offers nothing.
		if(tiendas != null && tiendas.size() > 0)
		{				
			// Both keys are bound to the same label. SimpleAdapter sets them in array order, so
			// the label ends up showing the name.
			SimpleAdapter adapter2 = new SimpleAdapter(this,
					tiendas,
			        R.layout.spinner_1_elemento,
			        new String[] {"id","name"},
			        new int[] {R.id.lbl1,R.id.lbl1});
							
			final AutoCompleteTextView txt1 = (AutoCompleteTextView) findViewById(R.id.txt1);
			txt1.setAdapter(adapter2);		
			txt1.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
		         public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
		         {
		        	// Each item is one row map from the query above, so its "id" value is the
		        	// store id as a string.
		        	Hashtable<String, String> map = (Hashtable<String, String>)parent.getItemAtPosition(pos);
					String itemId = map.get("id");	
					tienda_origen_id = Integer.parseInt(itemId);
					
					Intent intent = new Intent(vista_4c.this, vista_4d.class);
					intent.putExtra("tienda_origen_id",tienda_origen_id);
					intent.putExtra("tienda_destino_id",tienda_destino_id);
					// Clearing the text first means the field is empty when the user comes back
					// from vista_4d.
					txt1.setText("");
					startActivity(intent);
		         }
			});
		}
	}
	
	/**
	 * The Class argument is ignored. getIdentifier searches drawables in this app's package by
	 * name and returns 0 when none matches.
	 */
	public int getResId(String variableName, Class<?> c) 
	{
		 int resId = getResources().getIdentifier(variableName, "drawable", getApplicationContext().getPackageName());
		 return resId;
	}
	
	public void descargar_imagen(NetworkImageView niv, String url)
	{					
		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		niv.setImageUrl(url, imageLoader);
	}
	
	/**
	 * Only the first banner row is used. When there is none, init_slider still runs with empty
	 * image and action strings. A banner with id 5 and image a.png gives web +
	 * "files/banner/imagen/5/a.png".
	 */
	private void get_banners(int tienda_id)
	{

		String url_b = "";
		String url_accion = "";
		Hashtable<String, String> banner = null;

		// For an id of 0 or less, init_slider is never called.
		if (tienda_id > 0)
		{
			String sql = "" +
					"SELECT " +
					"   b.id as id, " +
					"   b.imagen as imagen, " +
					"   b.pagina_web as pagina_web " +
					"FROM " +
					"   banners b, " +
					"  banner_tiendas b_t " +
					"WHERE " +
					"   b_t.tienda_id=%tienda_id " +
					"and " +
					"   b_t.banner_id = b.id" +
					"";
			sql = sql.replace("%tienda_id",tienda_id+"");
			LinkedList<Hashtable<String,String>> banners = admin.obtener_datos_por_sql(sql);
			if(banners != null && banners.size() > 0)
			{
				banner = banners.get(0);
			}
			if(banner != null)
			{
				url_b = admin.web + "files/banner/imagen/" + banner.get("id") + "/" + banner.get("imagen");
				url_accion = banner.get("pagina_web");
			}
			admin.init_slider(getWindow().getDecorView(), url_b, url_accion);
		}
	}
}
