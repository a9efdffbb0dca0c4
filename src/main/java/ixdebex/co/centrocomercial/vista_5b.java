/*
 * Lists the stores in one mall that carry one product, under labels naming the city, category,
 * product and mall passed in from vista_5a. onCreate copies the six string extras into parametros,
 * then init_gui sets up the entrance animations and label texts and calls get_tiendas. get_tiendas
 * fills the list from a query that builds each store's logo URL in SQL, and tapping a row opens
 * vista_4a with that store's id and name.
 */
package ixdebex.co.centrocomercial;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ixdebex.co.diseno.ListAdapter_ImagenTexto;
import ixdebex.co.principal.Administrador;
import ixdebex.co.util.Animacion;

import com.daimajia.androidanimations.library.Techniques;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

public class vista_5b 
	extends FragmentActivity
{
	private Administrador admin;
	private ArrayList<Animacion> objetos = new ArrayList<Animacion>();
	/**
	 * Values from the intent: mall_id and producto_id are spliced into the store query, while the
	 * four names only fill labels.
	 */
	private Hashtable<String, String> parametros = new Hashtable<String, String>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vista_5b);
        admin = Administrador.getInstance(this);
        
        Bundle extra = getIntent().getExtras();

        parametros.put("city_name", extra.getString("city_name"));
        parametros.put("category_nombre", extra.getString("category_nombre"));
        parametros.put("producto_nombre", extra.getString("producto_nombre"));
        parametros.put("mall_nombre", extra.getString("mall_nombre"));
        parametros.put("mall_id", extra.getString("mall_id"));
        parametros.put("producto_id", extra.getString("producto_id"));

        init_gui();
    }

	/**
	 * Chains the animations 100 ms apart in objetos order; with nine entries, the last one starts
	 * 800 ms after the first.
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
    	objetos.add(new Animacion(findViewById(R.id.img1), Techniques.SlideInLeft));
    	// img1 is entry 0 and lbl1 entry 1, so lbl2 to lbl5 are entries 2 to 5, which the text
    	// assignments below rely on; adding or reordering entries shifts those indices and the
    	// animation order.
    	objetos.add(new Animacion(findViewById(R.id.lbl1), Techniques.SlideInRight, helvetica_57));
    	objetos.add(new Animacion(findViewById(R.id.lbl2), Techniques.SlideInUp, helvetica_37));
    	objetos.add(new Animacion(findViewById(R.id.lbl3), Techniques.SlideInUp, helvetica_37));
    	objetos.add(new Animacion(findViewById(R.id.lbl4), Techniques.SlideInUp, helvetica_37));
    	objetos.add(new Animacion(findViewById(R.id.lbl5), Techniques.SlideInLeft, helvetica_37));
    	objetos.add(new Animacion(findViewById(R.id.lst_datos), Techniques.SlideInUp));
    	objetos.add(new Animacion(findViewById(R.id.img2), Techniques.SlideInUp));
    	objetos.add(new Animacion(findViewById(R.id.img3), Techniques.SlideInUp));
		
		// --------------------------------------------------------------------
		//	Asignacion de textos
		// --------------------------------------------------------------------
    	objetos.get(2).setText(parametros.get("city_name"));
    	objetos.get(3).setText(parametros.get("category_nombre"));
    	objetos.get(4).setText(parametros.get("producto_nombre"));
    	objetos.get(5).setText(parametros.get("mall_nombre"));
    	

		// --------------------------------------------------------------------
		//	Inicio de la animacion
		// --------------------------------------------------------------------
    	new Handler().postDelayed(new Runnable()
		{
 			public void run()
 			{
 				animar(0);
 			}
		}, 10);
    	
		// --------------------------------------------------------------------
		//	Consulta de tiendas
		// --------------------------------------------------------------------
		get_tiendas();
    }
    

	/**
	 * Queries the stores of the mall that carry the product, sorted by name, each row giving an
	 * id, a name and a logo url.
	 */
	private void get_tiendas()
	{
		String sql = 
		"SELECT " +
		"   t.id as id, " +
		"   t.nombre as name, " +
		"   '%url' || t.id || '/' || t.logo as url" +
		" FROM " +
		"   tiendas t, " +
		"   productos_tiendas p_t " +
		"WHERE " +
		"   t.mall_id = %mall_id and " +
		"   p_t.tienda_id = t.id and " +
		"   p_t.producto_id = %producto_id " +
		"ORDER BY " +
		"   t.nombre";
		
		// Values are inserted as text, and the url is joined in SQL with ||: a store with id 12
		// and logo a.png gets Administrador.web followed by files/tienda/logo/12/a.png.
		sql = sql.replace("%mall_id", parametros.get("mall_id"));
		sql = sql.replace("%producto_id", parametros.get("producto_id"));
		sql = sql.replace("%url", Administrador.web + "files/tienda/logo/");
		
		final LinkedList<Hashtable<String, String>> tiendas = admin.obtener_datos_por_sql(sql);
		// With no result the list gets no adapter and stays empty.
		if(tiendas != null)
		{
			ListView lst_datos = (ListView)findViewById(R.id.lst_datos);
			ListAdapter_ImagenTexto adapter = new ListAdapter_ImagenTexto(this, tiendas);
			lst_datos.setAdapter(adapter);
			lst_datos.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
	        	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	        	{
	        		// position indexes tiendas, the same list that was handed to the adapter.
	        		Hashtable<String, String> map = tiendas.get(position);
	        		
	        		String tienda_name = map.get("name");
	        		String tienda_id = map.get("id");
	        		
					// vista_4a receives only the store's id and name.
					Intent i = new Intent(vista_5b.this, vista_4a.class);
					i.putExtra("tienda_id", tienda_id);
					i.putExtra("tienda_name", tienda_name);
					startActivity(i);
	        	}
			});
			adapter.notifyDataSetChanged();
		}
	}
	

}
