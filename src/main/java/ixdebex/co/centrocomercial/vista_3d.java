/*
 * Shows one mall's detail screen. onCreate reads the mall_id extra and passes it to init_gui.
 * init_gui registers the logo, name and information views as Animacion entries in objetos, fills
 * the text and logo from the mall record, and starts animar after 100 ms. animar plays the entries
 * in list order, 100 ms apart, so the order set in init_gui is the order they appear on screen.
 * get_informacion_adicional reads entries by index (0 and 2), so it must run after all three are
 * added.
 */
package ixdebex.co.centrocomercial;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import ixdebex.co.principal.Administrador;
import ixdebex.co.principal.AppController;
import ixdebex.co.util.Animacion;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.daimajia.androidanimations.library.Techniques;

import java.util.ArrayList;
import java.util.Hashtable;

// mostrar detalles de un centro comercial
public class vista_3d extends FragmentActivity {
	/**
	 * Ordered views to reveal: index 0 is the logo, 1 the name and 2 the information text.
	 */
	private ArrayList<Animacion> objetos = new ArrayList<Animacion>();

	private Administrador admin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vista_3d);

		admin = Administrador.getInstance(this);
		
		//:::::recibo parametros
		Bundle b = getIntent().getExtras(); 
		// The caller must put mall_id in the intent; without any extras b is null and getString
		// throws.
		String mall_id= b.getString("mall_id");

		init_gui(mall_id);
		
	}	
	
	
	
	
	/**
	 * Animates entry pos, then posts pos+1 100 ms later. With three entries, the reveals start
	 * about 100, 200 and 300 ms after init_gui. The chain stops when i reaches the list size.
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
	

	
	private void init_gui(String mall_id) {
		admin.initMenu(this);
		
		//fuentes
		Typeface helvetica_57 = Typeface.createFromAsset(getAssets(),"fonts/helvetica_57.otf");
		Typeface helvetica_37 = Typeface.createFromAsset(getAssets(),"fonts/helvetica_37.otf");
		
		//::agrego las animaciones	
		
		//logo
		objetos.add(new Animacion(this.findViewById(R.id.img1), Techniques.SlideInDown));
		
		//nombre
		objetos.add(new Animacion(this.findViewById(R.id.lbl1), Techniques.SlideInUp,helvetica_57,"lbl1"));
		
		
		//---------------------------
		//texto informacion del centro comercial
		objetos.add(new Animacion(this.findViewById(R.id.lbl2), Techniques.SlideInLeft,helvetica_37,"lbl2"));
		
		//informacion adicional del centro comercial
		get_informacion_adicional(mall_id);
		
		
		
		
		//:::animaciones
		int time =100;
		
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {	animar(0); }
		}, time);
		
		
	}
	
	
	private void get_informacion_adicional(String mall_id) {
		
		//obtengo el centro comercial
		Hashtable<String,String> mall= admin.obtener_datos_por_id("malls", mall_id);
		
		//la informacion
		objetos.get(2).setText(mall.get("informacion") );
		
		//logo
		String url_logo=Administrador.web+"files/mall/logo/"+mall.get("id")+"/"+mall.get("logo");
		
		// This cast holds only because the layout's img1, element 0, is a NetworkImageView.
		descargar_imagen((NetworkImageView) objetos.get(0).getElemento(), url_logo);
	}

	/**
	 * NetworkImageView fetches the URL in the background through the shared Volley ImageLoader and
	 * shows the image when it arrives.
	 */
	public void descargar_imagen(NetworkImageView niv, String url) {
		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		niv.setImageUrl(url, imageLoader);
	}
	
	
}
