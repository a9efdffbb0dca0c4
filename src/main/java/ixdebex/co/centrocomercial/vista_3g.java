/*
 * Shows a mall's floor plans in a WebView running the local page open_layers/marcadores.html, with
 * arrows to change floor and six legend rows that place points of one type as markers. onCreate
 * builds a small mall record from the mall_id and mall_name extras and runs init_gui only when
 * online. init_gui registers the title, the WebView and six labels, then init_open_layers queries
 * the floors and loads the first plan. cargar_plano reloads the page and, when loading finishes,
 * calls the page's ini function with the current floor image and the measured height. piso_actual
 * selects the floor for the arrows, the title and obtener_puntos, which clears and redraws markers
 * through JavaScript calls.
 */
package ixdebex.co.centrocomercial;

import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ixdebex.co.principal.Administrador;
import ixdebex.co.util.Animacion;

import com.daimajia.androidanimations.library.Techniques;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

public class vista_3g extends FragmentActivity{
	private Administrador admin;
	private ArrayList<Animacion> objetos = new ArrayList<Animacion>();
	
	/**
	 * Index 0 is the previous-floor arrow (img1); index 1 is the next-floor arrow (img2).
	 */
	private ArrayList<ImageView> navegacion;
	
	/**
	 * Floor rows ordered by nombre. Null until init_open_layers runs; the list order is what
	 * piso_actual counts through.
	 */
	private LinkedList<Hashtable<String, String>> floors;
	
	private WebView myBrowser;
	
	/**
	 * Zero-based index into floors, kept between 0 and floors.size()-1 by navegar_pisos.
	 */
	private int piso_actual=0;
	
	/**
	 * Built in onCreate from the intent extras; it holds only name and id.
	 */
	Hashtable<String,String> mall;
	
	/**
	 * Size of lnl10, set by the pre-draw listener from dimensiones. Both stay 0 until that
	 * listener has run.
	 */
	int finalHeight;
	int finalWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vista_3g);

		admin = Administrador.getInstance(this);
	
		
		Bundle b = getIntent().getExtras(); 
	    String mall_id= b.getString("mall_id");
		String mall_name= b.getString("mall_name");

		mall= new Hashtable<String, String>();
		
		mall.put("name",mall_name);
		mall.put("id",mall_id);
		
		
		if (admin.isOnline())
			init_gui();
		else{
			String[] errores=getResources().getStringArray(R.array.errores);
			admin.toast(errores[1]);
			onBackPressed();
		}
		
	}

	

	
	
	/**
	 * Entries with an animation are played 100 ms apart. Entries without one, the six labels, are
	 * handled at once, and the next entry follows in the same call. After the WebView's reveal,
	 * all labels are therefore processed together.
	 */
	private void animar(final int pos) {
		
		if (objetos.get(pos).getEfecto_in()!=null){
			objetos.get(pos).animar();
			
			int i= pos+1;
			
			if (i<objetos.size()){
				
				int time =100;
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					public void run() {	animar(i); }
				}, time);
			}
		}else{
			objetos.get(pos).animar();
			
			int i= pos+1;
			if (i<objetos.size()){
				animar(i);
			}
		}
		
	}
	
	private void init_gui() {
		admin.initMenu(this);
		
		//fuentes
		Typeface helvetica_57 = Typeface.createFromAsset(getAssets(),"fonts/helvetica_57.otf");
		Typeface helvetica_37 = Typeface.createFromAsset(getAssets(),"fonts/helvetica_37.otf");
		
		//titulo
		objetos.add(new Animacion(this.findViewById(R.id.lbl1), Techniques.SlideInUp,helvetica_57));
		
		//webview
		objetos.add(new Animacion(this.findViewById(R.id.web1), Techniques.SlideInLeft));
		
		//infobar, sin animacion, solo para cambiarle la fuente
		objetos.add(new Animacion(this.findViewById(R.id.lbl2), null,helvetica_37));
		objetos.add(new Animacion(this.findViewById(R.id.lbl3), null,helvetica_37));
		objetos.add(new Animacion(this.findViewById(R.id.lbl4), null,helvetica_37));
		objetos.add(new Animacion(this.findViewById(R.id.lbl5), null,helvetica_37));
		objetos.add(new Animacion(this.findViewById(R.id.lbl6), null,helvetica_37));
		objetos.add(new Animacion(this.findViewById(R.id.lbl7), null,helvetica_37));
		
		
		navegacion= new ArrayList<ImageView>();
		
		navegacion.add((ImageView) this.findViewById(R.id.img1));
		navegacion.add((ImageView) this.findViewById(R.id.img2));

		// The first floor has no previous floor, so the back arrow starts hidden.
		navegacion.get(0).setVisibility(View.INVISIBLE);
		
		int time =100;
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {	animar(0); }
		}, time);
		
		
				
		
		String[] errores=getResources().getStringArray(R.array.errores);
		
		// Online state is checked again; floors are loaded only when the device is online.
		if (!admin.isOnline())
			admin.toast(errores[1]);
		else{
			//inicializar open layers
			init_open_layers();
		}
		
	}
	
	

	/**
	 * Bound to the two arrows; each tap moves one floor and hides the arrow at either end. For
	 * example, with 3 floors, going from index 1 to 2 hides the next arrow and shows the previous
	 * one. Taps past either limit do nothing.
	 */
	public void navegar_pisos(View v) {
		
		switch (v.getId() ){
		
			case R.id.img1:
				if (piso_actual>0){
					
					piso_actual--;
				
					if (piso_actual==0)	navegacion.get(0).setVisibility(View.INVISIBLE);
				
					navegacion.get(1).setVisibility(View.VISIBLE);
					
					cargar_plano();
				
				}
				break;
		
			case R.id.img2:
				
				if (piso_actual < floors.size()-1){
					
					piso_actual++;
					
					if (piso_actual==floors.size()-1)
						navegacion.get(1).setVisibility(View.INVISIBLE);
					
					navegacion.get(0).setVisibility(View.VISIBLE);
					
					cargar_plano();
					
				}
				
				break;
		}
		
	}
	
	
	
	/**
	 * Maps each legend row's view id to a point type from 1 to 6; any other id leaves point_id at
	 * 0.
	 */
	public void click(View v){
		int point_id=0;
		
		switch (v.getId() ){
		
			case R.id.lnl1:point_id=1;break;
			case R.id.lnl3:point_id=3;break;
			case R.id.lnl2:point_id=2;break;
			case R.id.lnl4:point_id=4;break;
			case R.id.lnl5:point_id=5;break;
			case R.id.lnl6:point_id=6;break;
		
		}
		
		obtener_puntos(point_id);
		
	}
	
	private void cargar_plano(){
		
		// Registers a one-time measurement of lnl10 for the next draw; onPageFinished later sends
		// finalHeight to the page.
		dimensiones();
		
		myBrowser=(WebView) objetos.get(1).getElemento();
		WebSettings webSettings = myBrowser.getSettings();  
		// JavaScript must be on for the ini, limpiar_marcadores and agregarMarcador calls made
		// into the page.
		webSettings.setJavaScriptEnabled(true);
		
		//:::::cargo el fondo
		myBrowser.loadUrl("file:///android_asset/open_layers/marcadores.html");
		
		// A new client is set on each call, and its onPageFinished reads piso_actual when the page
		// finishes loading.
		myBrowser.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageFinished(WebView view, String url) {
				ProgressBar prb=(ProgressBar)findViewById(R.id.prb1);
				prb.setVisibility(View.GONE);
				
				// The title is the centro_comercial string, a space, the mall name, " - " and the
				// floor's nombre.
				String titulo=getString(R.string.centro_comercial)+" "+mall.get("name")+" - "+floors.get(piso_actual).get("nombre");
				
				objetos.get(0).setText(titulo);
				
				//::::::::::::::::::::::::
				//::::::cargar la imagen del piso
				String floor_id=floors.get(piso_actual).get("id");
				String floor_foto=floors.get(piso_actual).get("foto");
				String url_m=Administrador.web+"files/floor/foto/"+floor_id+"/"+floor_foto;
				
				// Builds a call such as ini("<base>files/floor/foto/4/p1.png","600"), with the
				// height passed as a string.
				String funcion="ini(\""+url_m+"\",\""+finalHeight+"\")";
				
				// evaluateJavascript exists from KitKat (API 19) on; older versions run the same
				// code through a javascript: URL.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
					myBrowser.evaluateJavascript(funcion, new ValueCallback<String>() {
					    @Override
					    public void onReceiveValue(String s) {
					    	
					    }
					});
				}else{
				    myBrowser.loadUrl("javascript:"+funcion+";");
				}
				
				//:::fin::cargar la imagen
				//::::::::::::::::::::::::
			}
			
		});
	}
	
	private void init_open_layers() {
		
		//::obtengo los pisos con informacion que pertenecen a este centro comercial
		String sql= "SELECT "+
					  "    * "+
					" FROM "+
					"    floors f "+
					" WHERE "+
					"    f.mall_id=%mall_id ORDER BY "+
					"    f.nombre";
		
		sql=sql.replace("%mall_id",DatabaseUtils.sqlEscapeString(mall.get("id")));
		
		floors=admin.obtener_datos_por_sql(sql);
		
		
		if (floors!=null){
			
			// With fewer than two floors there is no next floor, so the next arrow is hidden as
			// well.
			if (floors.size()<2)
				navegacion.get(1).setVisibility(View.INVISIBLE);
			
			//cargar el primer piso
			cargar_plano();
			
			
		}else{
			String[] errores=getResources().getStringArray(R.array.errores);
			admin.toast(errores[14]);
			onBackPressed();
		}
		
		
		
	}
	
	/**
	 * Clears the existing markers and colors the chosen legend label orange and the others gray.
	 * It then queries the points of that type on the current floor and adds one marker per row
	 * with the matching icon name.
	 */
	private void obtener_puntos(int point_id) {
		
		// :::obtener los puntos del tipo elegido en el piso actual
		
		String floor_id=floors.get(piso_actual).get("id");

		// limpiar los marcadores
		limpiar_marcadores();

		String icono="";
        
		TextView lbl=null;
		
		
		switch (point_id){
			case 1:icono="ic_banos";
					lbl=(TextView)this.findViewById(R.id.lbl2);
					break;
			case 2:icono="ic_ascensores";
					lbl=(TextView)this.findViewById(R.id.lbl3);
					break;
			case 3:icono="ic_escalera";
					lbl=(TextView)this.findViewById(R.id.lbl4);
					break;
			case 4:icono="ic_info";
					lbl=(TextView)this.findViewById(R.id.lbl5);
					break;
			case 5:icono="ic_salida";
					lbl=(TextView)this.findViewById(R.id.lbl6);
					break;
			case 6:icono="ic_parqueadero";
					lbl=(TextView)this.findViewById(R.id.lbl7);
					break;
		}
		
		
		// Starts at 2 to skip the title and WebView entries.
		for (int i=2;i<objetos.size();i++){
			
			TextView txt=(TextView) objetos.get(i).getElemento();
			txt.setTextColor(getResources().getColor(R.color.gris));
			
		}
		
		lbl.setTextColor(getResources().getColor(R.color.naranja));
		
		
		
		
		String sql= "SELECT "+
					"    * "+
					" FROM "+
					"    flooors_points f_p "+
					" WHERE "+
					"    f_p.floor_id = %floor_id and "+
					"    f_p.point_id = %point_id";
		// floor_id comes from a string column and is quoted; point_id is an int and is inserted as
		// a bare number.
		sql=sql.replace("%floor_id",DatabaseUtils.sqlEscapeString(floor_id));
		sql=sql.replace("%point_id",""+point_id);
		
		LinkedList<Hashtable<String, String>> puntos=admin.obtener_datos_por_sql(sql);
		
		// A null result shows error 15 but keeps the screen open, unlike the floor query.
		if (puntos!=null){
			
			for (Hashtable<String, String> punto : puntos){
				String lat=punto.get("latitud");
				String lon=punto.get("longitud");
				
				agregar_marcador(lat,lon,icono);
				
				
			}			
		}else{
			String[] errores=getResources().getStringArray(R.array.errores);
			admin.toast(errores[15]);
			
		}
		
	}
	
	
	private void limpiar_marcadores() {
		
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			myBrowser.evaluateJavascript("limpiar_marcadores()", new ValueCallback<String>() {
			    @Override
			    public void onReceiveValue(String s) {
			    	
			    }
			});
		}else{
		    myBrowser.loadUrl("javascript:limpiar_marcadores();");
		}
			
		
	}

	private void agregar_marcador(String lat,String lon,String icono) {
		
		// Longitude comes before latitude in the call. For example, lat 4.6, lon -74.1 and icon
		// ic_info give agregarMarcador("-74.1","4.6",'Nada',true,true,"ic_info").
		String funcion="agregarMarcador(\""+lon+"\",\""+lat+"\",'Nada',true,true,\""+icono+"\")";
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			myBrowser.evaluateJavascript(funcion, new ValueCallback<String>() {
			    @Override
			    public void onReceiveValue(String s) {
			    	
			    }
			});
		}else{
		    myBrowser.loadUrl("javascript:"+funcion+";");
		}
				
	}
	
	
	
	
	
	

	/**
	 * The listener removes itself the first time it runs, so each call measures once. Returning
	 * true lets that draw pass go ahead.
	 */
	private void dimensiones() {
		
		//necesito saber el alto total del componente para cargar los elementos
		final LinearLayout lnl10=(LinearLayout)this.findViewById(R.id.lnl10);
		ViewTreeObserver vto = lnl10.getViewTreeObserver(); 
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
		    @Override
		    public boolean onPreDraw() { 
		             
				lnl10.getViewTreeObserver().removeOnPreDrawListener(this); 
		             
				finalHeight = lnl10.getMeasuredHeight();
				finalWidth = lnl10.getMeasuredWidth();

				
				Log.i("dimensiones","Height: " + finalHeight + " Width: " + finalWidth);
                  return true; 
             } 
		}); 
		
		
	}

	
	
	
	
	
}
