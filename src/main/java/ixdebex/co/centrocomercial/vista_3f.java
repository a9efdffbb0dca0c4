/*
 * Lists a mall's stores, with a category spinner that filters them. onCreate stores the mall_id
 * extra. init_gui registers the logo, spinner and list for a staggered reveal, fills the spinner
 * through get_categorias, fills the list with every store through get_tiendas(0), and loads the
 * mall logo. The spinner's added first row has id 0, so picking it shows all stores again; any
 * other row filters by that category id. Tapping a store opens vista_4a with its tienda_id, and a
 * null result from either query shows an error and leaves the screen.
 */
package ixdebex.co.centrocomercial;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import ixdebex.co.diseno.ListAdapter_ImagenTexto;
import ixdebex.co.diseno.SpinnerAdapter_Imagen_Texto;
import ixdebex.co.principal.Administrador;
import ixdebex.co.principal.AppController;
import ixdebex.co.util.Animacion;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.daimajia.androidanimations.library.Techniques;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

//presenta una lista de las tiendas de un centro comercial
public class vista_3f extends FragmentActivity {
	/**
	 * Reveal order is logo, spinner, store list. Index 0 must stay the logo because init_gui casts
	 * it to NetworkImageView.
	 */
	private ArrayList<Animacion> objetos = new ArrayList<Animacion>();
	private ListView lst_datos;

	/**
	 * Spinner rows, with the all-categories row at position 0, so spinner positions index straight
	 * into this list.
	 */
	private LinkedList<Hashtable<String, String>> categorias= new LinkedList<Hashtable<String, String>>();
	/**
	 * Rows shown in lst_datos. The click listener reads this field, so it is replaced together
	 * with the adapter.
	 */
	private LinkedList<Hashtable<String, String>> tiendas= new LinkedList<Hashtable<String, String>>();
	private Administrador admin;
	/**
	 * Kept as a field because both SQL builders and the logo lookup need it.
	 */
	private String mall_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vista_3f);

		admin = Administrador.getInstance(this);
		
		Bundle b = getIntent().getExtras(); 
	    mall_id= b.getString("mall_id");		
		
		init_gui();
		
	}	
	
	/**
	 * Each entry animates, then the next one is posted 100 ms later, until the end of the list.
	 */
	private void animar(final int pos) {
		
		objetos.get(pos).animar();
		
		int i= pos+1;
		
		if (i<objetos.size()){
		
			int time =100;
		
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				public void run() {	animar(i); }
			}, time);
		}		
		
	}
	
	private void init_gui() {
		admin.initMenu(this);
		
		//::fuentes
		Typeface helvetica_57 = Typeface.createFromAsset(getAssets(),"fonts/helvetica_57.otf");
		Typeface helvetica_37 = Typeface.createFromAsset(getAssets(),"fonts/helvetica_37.otf");
		
		
		//logo
		objetos.add(new Animacion(this.findViewById(R.id.img1), Techniques.SlideInLeft));

		//selector de categorias
		objetos.add(new Animacion(this.findViewById(R.id.spn1), Techniques.SlideInDown));
		
		//listado de tiendas
		objetos.add(new Animacion(this.findViewById(R.id.lst_datos), Techniques.SlideInDown));
		// Kept in a field because get_tiendas runs again on every spinner selection and rebinds
		// this list's adapter.
		lst_datos = (ListView) findViewById(R.id.lst_datos);

		//:::animacion
		int time =100;
		
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {	animar(0); }
		}, time);
		
		
		//obtengo las categorias
		get_categorias();
		
		
		//obtengo las tiendas
		get_tiendas(0);
		
		//obtengo informacion del centro comercial
		Hashtable<String,String> mall= admin.obtener_datos_por_id("malls", mall_id);
		
		
		  
		// Same logo URL layout as the detail screen: base, files/mall/logo/, mall id, slash, logo
		// file name.
		String url_logo=Administrador.web+"files/mall/logo/"+mall.get("id")+"/"+mall.get("logo");
		
		// This cast needs the layout's img1 to be a NetworkImageView.
		descargar_imagen((NetworkImageView) objetos.get(0).getElemento(), url_logo);
	}
	
	
	public void descargar_imagen(NetworkImageView niv, String url) {
		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		niv.setImageUrl(url, imageLoader);
	}
	
	
	
	private void get_categorias() {
		
		// Joining through tiendas means a category appears only if this mall has at least one
		// store in it. DISTINCT keeps one row per category even when several stores share it.
		String sql=" Select "+
					"  	 DISTINCT " +
				    " 		c.id as id, "+
				    "       c.nombre as name "+
					" from "+
					"		tiendas t, "+
					"       categories c, "+
					"       malls m "+
					" where "+
					"   	m.id = t.mall_id and "+
					"   	t.category_id = c.id  and "+
					"       m.id = %mall_id "+
					" order by  name";
		
		// sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so an
		// id of 12 is inserted as '12'.
		sql= sql.replace("%mall_id",DatabaseUtils.sqlEscapeString(mall_id));				
				    
		categorias = admin.obtener_datos_por_sql(sql);
		
		if (categorias!=null){
			
			// The added row has id 0. onItemSelected parses it to 0, which get_tiendas treats as
			// "no category filter".
			Hashtable<String, String > aux = new Hashtable<String, String >();
			
			aux.put("id", "0");
			aux.put("name", getString(R.string.categoria));
			categorias.addFirst(aux);
			
			Spinner spn=(Spinner)this.findViewById(R.id.spn1);
			
			
			//::asociar elspinner
			///::adaptador
			SpinnerAdapter_Imagen_Texto adapter=new SpinnerAdapter_Imagen_Texto(this,categorias);
			
			//cargarle  el adaptador
			spn.setAdapter(adapter); 

			spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	            	
	    		    // Every row's id must be an integer string. position maps directly because the
	    		    // adapter was built on this same list.
	    		    int categorie_id=Integer.parseInt(categorias.get(position).get("id"));
	                
	    		    get_tiendas(categorie_id);
	               
	            }

	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	                // Do nothing.
	            }

	        });
			
			
		}else{
			
			// On a null result, the error at index 22 is shown and the screen closes, leaving the
			// spinner without an adapter.
			Toast.makeText(this, getResources().getStringArray(R.array.errores)[22], Toast.LENGTH_SHORT).show();
			
			onBackPressed();
			
		}
		
		
	}

	
	
	private void get_tiendas(int categorie_id) {
		
		String sql="";
			
		// Only a positive id filters. 0, from the added row, lists every store in the mall.
		if (categorie_id>0){
		
			// The url column is built in SQL: the logo base path, the store id, a slash and the
			// logo name. Each row therefore already holds a full image URL for the adapter.
			sql =" SELECT "+
						"    t.id as id, "+ 
						"    t.nombre as name, "+ 
						"    '%url' || t.id || '/' || t.logo as url "+
						" FROM "+ 
						"    tiendas t "+
						" WHERE "+
						"    t.mall_id= %mall_id and "+  
						"    t.category_id = %category_id "+
						" ORDER BY "+ 
						"    name ";	
			
			sql=sql.replace("%url", Administrador.web+"files/tienda/logo/"); 
			sql=sql.replace("%mall_id", DatabaseUtils.sqlEscapeString(mall_id));
			// The category id is an int, so it is inserted without quotes, unlike mall_id.
			sql=sql.replace("%category_id", ""+categorie_id);
			
			
		}else{
		
			sql =" SELECT "+
						"    t.id as id, "+ 
						"    t.nombre as name, "+ 
						"    '%url' || t.id || '/' || t.logo as url "+
						" FROM "+ 
						"    tiendas t "+
						" WHERE "+
						"    t.mall_id=%mall_id ORDER BY "+ 
						"    name ";	
			
			sql=sql.replace("%url", Administrador.web+"files/tienda/logo/"); 
			sql=sql.replace("%mall_id", DatabaseUtils.sqlEscapeString(mall_id));
		
		}
		
		tiendas  = admin.obtener_datos_por_sql(sql);
		
		
		// Each call sets a new adapter and click listener, replacing the previous ones.
		if (tiendas!=null){
			
		
			ListAdapter_ImagenTexto adapter = new ListAdapter_ImagenTexto(this, tiendas);
			lst_datos.setAdapter(adapter);
			
			//obtener evento al hacer click sobre un elemento de la lista
			lst_datos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// position indexes tiendas, the list the current adapter was built from.
					Hashtable<String, String> map = tiendas.get(position);
					String itemId=map.get("id");
					
					//llamr a la vista de tienda
					Intent i= new Intent(vista_3f.this,vista_4a.class);
					i.putExtra("tienda_id", itemId);
					
					startActivity(i);
				}
				
			});
			
			//actualizar el listado
			adapter.notifyDataSetChanged();
			
		}else{
			
			// A failed store query shows error 13 and also closes the screen.
			String[] errores=getResources().getStringArray(R.array.errores);
			admin.toast(errores[13]);		
			
			onBackPressed();
			
		}
		
		
	}
	
	
	
	
	
}
