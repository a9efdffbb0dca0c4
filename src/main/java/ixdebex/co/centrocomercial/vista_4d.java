/*
 * Draws the route between two stores on a floor plan inside a WebView that runs a bundled
 * OpenLayers page. If the device is online, it loads both store rows and collects one floor, when
 * the stores share it, or two floors, origin first and destination second. Every time a floor is
 * shown, cargar_plano reloads the page. When loading finishes, it calls the page's ini with the
 * floor image URL and the layout height, then adds the markers that belong to that floor. The
 * arrow images move piso_actual through floors. floors, piso_actual, both store rows and the
 * measured height are shared by these steps.
 */
package ixdebex.co.centrocomercial;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ixdebex.co.principal.Administrador;
import ixdebex.co.util.Animacion;

import com.daimajia.androidanimations.library.Techniques;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

public class vista_4d extends FragmentActivity
{
	private Administrador admin;
	private ArrayList<Animacion> objetos = new ArrayList<Animacion>();
	
	/**
	 * Written by the one-shot pre-draw listener in dimensiones and 0 until the layout has been
	 * measured.
	 */
	int finalHeight;
	int finalWidth;
	/**
	 * Taken from objetos index 1 each time cargar_plano runs.
	 */
	private WebView myBrowser;

	private Hashtable<String, String> tienda_origen;
	private Hashtable<String, String> tienda_destino;
	
	/**
	 * Holds zero, one or two floor rows: index 0 is the origin store's floor and index 1 the
	 * destination's.
	 */
	private LinkedList<Hashtable<String,String>> floors;
	
	// Navegación entre plantas
	private ArrayList<ImageView> navegacion;
	private int piso_actual = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vista_4d);		
		admin = Administrador.getInstance(this);
		
	    Bundle extras = getIntent().getExtras();
	    // getInt falls back to 0 when a key is absent.
	    int tienda_origen = extras.getInt("tienda_origen_id");
	    int tienda_destino = extras.getInt("tienda_destino_id");
	    
	    // When offline, the user sees errores[1] and the activity backs out without loading any
	    // route.
	    if(admin.isOnline())
		{
	    	init_gui();
	    	obtener_ruta(tienda_origen, tienda_destino);
		}
		else
		{
			String [] errores = getResources().getStringArray(R.array.errores);
			admin.toast(errores[1]);
			onBackPressed();
		}
	    
	}
	
	/**
	 * Elements with a slide-in effect chain to the next one after 100 ms. Elements without an
	 * effect (lbl2 and lbl3) chain at once, recursively, so the last two start together right
	 * after the web view.
	 */
	private void animar(final int pos)
	{		
		if(objetos.get(pos).getEfecto_in() != null)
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
		else
		{
			objetos.get(pos).animar();
			
			int posi = pos + 1;
			if(posi < objetos.size())
			{
				animar(posi);
			}
		}
	}
	
	private void init_gui()
	{
		admin.initMenu(this);
		Typeface helvetica_57 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_57.otf");		
		Typeface helvetica_37 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_37.otf");		
		
		objetos.add(new Animacion(findViewById(R.id.lbl1), Techniques.SlideInUp, helvetica_57));
		objetos.add(new Animacion(findViewById(R.id.web1), Techniques.SlideInLeft));
		objetos.add(new Animacion(findViewById(R.id.lbl2), null, helvetica_37));
		objetos.add(new Animacion(findViewById(R.id.lbl3), null, helvetica_37));
		
		// Flechas para navegar por los pisos
		navegacion = new ArrayList<ImageView>();
		navegacion.add((ImageView)findViewById(R.id.img1));
		navegacion.add((ImageView)findViewById(R.id.img2));
		// The back arrow starts hidden because piso_actual starts at 0.
		navegacion.get(0).setVisibility(View.INVISIBLE);
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() 
		{    
		     @Override    
		     public void run() 
		     {
		    	 animar(0);
		     }
		}, 100);
	}
	
	/**
	 * img1 steps back and img2 steps forward, and only inside the bounds of floors. Reaching the
	 * first floor hides the back arrow and reaching the last hides the forward one. With two
	 * floors, pressing img2 at 0 moves to 1, hides img2, shows img1 and reloads the plan.
	 */
	public void navegar_pisos(View v)
	{
		switch (v.getId())
		{
			case R.id.img1:
				if(piso_actual > 0)
				{
					piso_actual--;
					if(piso_actual == 0)
					{
						navegacion.get(0).setVisibility(View.INVISIBLE);
					}
					navegacion.get(1).setVisibility(View.VISIBLE);
					cargar_plano();
				}
				break;
			case R.id.img2:
				if(piso_actual < floors.size() - 1)
				{
					piso_actual++;
					if(piso_actual == floors.size() - 1)
					{
						navegacion.get(1).setVisibility(View.INVISIBLE);
					}
					navegacion.get(0).setVisibility(View.VISIBLE);
					cargar_plano();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Schedules a new measurement and enables JavaScript, then fills the title by replacing the
	 * literal words "origen", "destino" and "piso" in the resource string with the two store names
	 * and the current floor name.
	 */
	private void cargar_plano()
	{
		dimensiones();
		
		myBrowser = (WebView) objetos.get(1).getElemento();
		myBrowser.getSettings().setJavaScriptEnabled(true);
		
		String titulo = getString(R.string.ayuda_vista_4d);
		titulo = titulo.replace("origen", tienda_origen.get("nombre"));
		titulo = titulo.replace("destino", tienda_destino.get("nombre"));
		titulo = titulo.replace("piso", floors.get(piso_actual).get("nombre"));
		
		objetos.get(0).setText(titulo);
		
		myBrowser.loadUrl("file:///android_asset/open_layers/como_llegar.html");
		myBrowser.setWebViewClient(new WebViewClient()
		{
			public void onPageFinished(WebView view, String url)
			{			
				// Hides the progress indicator once the page has loaded.
				findViewById(R.id.prb1).setVisibility(View.GONE);
				
				String floor_id = floors.get(piso_actual).get("id");
				String floor_foto = floors.get(piso_actual).get("foto");
				// For example, floor 4 with photo p.png gives web + "files/floor/foto/4/p.png".
				// The height passed to ini is whatever dimensiones has stored by this time.
				String url_m = admin.web + "files/floor/foto/" + floor_id + "/" + floor_foto;					
				final String funcion = "ini(\""+url_m+ "\",\"" + finalHeight + "\")";
				// evaluateJavascript exists from API 19. On that path, markers are added in its
				// callback after ini has returned. Older devices run ini through a javascript: URL
				// and add markers right after.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
				{
					vista_4d.this.myBrowser.evaluateJavascript(funcion, new ValueCallback<String>() 
				    {
						@Override
						public void onReceiveValue(String value)
						{
							// With a single floor, both pins appear. With two floors, floor 0
							// shows only the blue origin pin and floor 1 only the destination pin.
							if(floors.size() == 1)
							{
								agregar_marcador(tienda_origen.get("latitud"), tienda_origen.get("longitud"), "pin_azul");
								agregar_marcador(tienda_destino.get("latitud"), tienda_destino.get("longitud"), "pin");
							}
							else if(piso_actual == 0)
							{
								agregar_marcador(tienda_origen.get("latitud"), tienda_origen.get("longitud"), "pin_azul");
							}
							else
							{
								agregar_marcador(tienda_destino.get("latitud"), tienda_destino.get("longitud"), "pin");
							}
						}
				    });
				}
				else 
				{
					vista_4d.this.myBrowser.loadUrl("javascript:" + funcion + ";");
					
					if(floors.size() == 1)
					{
						agregar_marcador(tienda_origen.get("latitud"), tienda_origen.get("longitud"), "pin_azul");
						agregar_marcador(tienda_destino.get("latitud"), tienda_destino.get("longitud"), "pin");
					}
					else if(piso_actual == 0)
					{
						agregar_marcador(tienda_origen.get("latitud"), tienda_origen.get("longitud"), "pin_azul");
					}
					else
					{
						agregar_marcador(tienda_destino.get("latitud"), tienda_destino.get("longitud"), "pin");
					}
				}			
			}
		});		
	}
	
	/**
	 * An empty floors list, for example when a floor row could not be found, shows errores[14] and
	 * leaves the screen. A single floor hides the forward arrow before the first plan is drawn.
	 */
	private void init_open_layers()
	{
		if(floors != null && floors.size() > 0)
		{			
			if(floors.size() < 2)
			{
				navegacion.get(1).setVisibility(View.INVISIBLE);
			}
			cargar_plano();
		}
		else
		{
			final String [] errores = getResources().getStringArray(R.array.errores);
	    	admin.toast(errores[14]);
			onBackPressed();
		}
	}
	
	/**
	 * The listener removes itself on the first pre-draw, so it records the size once per call.
	 * Returning true lets that draw go ahead.
	 */
	private void dimensiones()
	{
		final RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel);
		ViewTreeObserver vto = rel.getViewTreeObserver();	    
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() 
		{
		    public boolean onPreDraw() 
		    {
		    	rel.getViewTreeObserver().removeOnPreDrawListener(this);
		        finalHeight = rel.getMeasuredHeight();
		        finalWidth = rel.getMeasuredWidth();		     			       
		        return true;
		    }
		});	
		
	}
	
	/**
	 * Clears all markers in the page, using the same API 19 split as the other JavaScript calls.
	 */
	private void limpiar_marcadores()
	{		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
		{
			myBrowser.evaluateJavascript("limpiar_marcadores()", new ValueCallback<String>() 
		    {
		        @Override
		        public void onReceiveValue(String value)
		        {
		        	
		        }
		    });
		}	
		else 
		{
		    myBrowser.loadUrl("javascript:limpiar_marcadores();");
		} 
	}
	
	/**
	 * The page function takes the longitude before the latitude, both as quoted strings. The label
	 * 'Nada' and the two true flags are fixed.
	 */
	private void agregar_marcador(String lat, String lon, String icono)
	{		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
		{
			myBrowser.evaluateJavascript("agregarMarcador(\""+lon+"\",\""+ lat + "\",'Nada',true,true,\"" + icono + "\")", new ValueCallback<String>() 
		    {
		        @Override
		        public void onReceiveValue(String value)
		        {
		        	
		        }
		    });
		}	
		else {
		    myBrowser.loadUrl("javascript:agregarMarcador(\""+lon+"\",\""+ lat + "\",'Nada',true,true,\"" + icono + "\");");
		} 
	}
	
	/**
	 * If either store row is missing, nothing further happens and no plan is drawn. For stores on
	 * different floors, lnl_mensaje slides in at 1.5 s and out at 6.5 s, so it stays on screen for
	 * about 5 s. Both floors are added only if both rows are found. Otherwise floors stays empty
	 * and init_open_layers reports the error.
	 */
	private void obtener_ruta(int tienda_origen_id, int tienda_destino_id)
	{
		floors = new LinkedList<Hashtable<String,String>>();
		
		tienda_origen = admin.obtener_datos_por_id("tiendas", tienda_origen_id+"");
		tienda_destino = admin.obtener_datos_por_id("tiendas", tienda_destino_id+"");
		
		if(tienda_origen != null && tienda_destino != null)
		{	
			if(tienda_origen.get("floor_id").equals(tienda_destino.get("floor_id")))
			{
				Hashtable<String, String> aux_p = admin.obtener_datos_por_id("floors", tienda_origen.get("floor_id"));
				if(aux_p != null)
				{
					floors.add(aux_p);
				}
			}
			else
			{
				final LinearLayout lnl_mensaje = (LinearLayout)findViewById(R.id.lnl_mensaje);
				Handler handler = new Handler();				
				handler.postDelayed(new Runnable()
				{
					public void run()
					{
						Animacion a = new Animacion(lnl_mensaje, Techniques.SlideInDown);
						a.animar();
					}						
				},1500);
				
				Handler handler2 = new Handler();				
				handler2.postDelayed(new Runnable()
				{
					public void run()
					{
						Animacion a = new Animacion(lnl_mensaje, Techniques.SlideOutUp);
						a.animar();
					}						
				},6500);
				
				Hashtable<String, String> aux_p = admin.obtener_datos_por_id("floors", tienda_origen.get("floor_id"));
				Hashtable<String, String> aux_p2 = admin.obtener_datos_por_id("floors", tienda_destino.get("floor_id"));
				if(aux_p != null && aux_p2 != null)
				{
					floors.add(aux_p);
					floors.add(aux_p2);
				}				
			}
			init_open_layers();
		}
	}
}
