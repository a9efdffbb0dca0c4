/*
 * QR scanning screen: a camera view decodes text of the form tipo-centro¬tienda¬piso, the parts
 * are looked up in the local database through Administrador, and a match opens the mall or store
 * screen with its id as an extra. The same text read twice in a row is handled only once, and the
 * camera preview follows the activity's resume and pause. Text with the wrong shape is ignored
 * silently, while a well-formed code that yields no screen shows an error toast.
 */
package ixdebex.co.centrocomercial;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import ixdebex.co.principal.Administrador;
import ixdebex.co.util.Animacion;

import com.daimajia.androidanimations.library.Techniques;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

public class vista_10 extends FragmentActivity implements
    QRCodeReaderView.OnQRCodeReadListener {

  	private QRCodeReaderView mydecoderview;
  	private Administrador admin;
  	/**
  	 * Last decoded text; it starts empty and lives as long as the activity, so scanning the same
  	 * code again after returning from a launched screen is ignored.
  	 */
  	private String prevText = "";  
  	private ArrayList<Animacion> objetos = new ArrayList<Animacion>();
  	
	
	
  	@Override
  	protected void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		setContentView(R.layout.vista_10);
  		
  		admin = Administrador.getInstance(this);
  		
  		init_gui();
  	}

  	private void animar(final int pos)
  	{						
  		objetos.get(pos).animar();
  		if((pos+1)<objetos.size())
  		{
  			final int posi=pos+1;
  			new Handler().postDelayed(new Runnable(){
  			    public void run() {
  			        animar(posi);
  			    }
  			}, 100);
  		}
  	}
  	
  	private void init_gui()
  	{
  		admin.initMenu(this);
  		
  		Typeface helvetica_57 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_57.otf");
  		Typeface helvetica_37 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_37.otf");

  		objetos.add(new Animacion(findViewById(R.id.img1), Techniques.SlideInLeft));
  		objetos.add(new Animacion(findViewById(R.id.lbl1), Techniques.SlideInRight, helvetica_57));
  		
  		new Handler().postDelayed(new Runnable(){
  		    public void run() {
  		        animar(0);
  		    }
  		}, 10);
  		
        // Set during onCreate, so onResume, which runs after it, can rely on mydecoderview being
        // assigned.
        mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        mydecoderview.setOnQRCodeReadListener(this);
  	}

  	@Override
  	public void onQRCodeRead(String text, PointF[] points) {
  		//Evitar multiples lecturas de la misma camara
  		if(!text.equals(prevText))
  		{
  			prevText = text;
  			
  			String[] auxiliar;
        	String tipo="";
        	String nombre_cc ="";
        	String nombre_tienda ="";
        	String nombre_piso ="";
  			
        	//Split a la cadena: tipo-centro¬tienda¬piso
  			auxiliar = prevText.split("-");
  			if(auxiliar.length==2)
  			{
  				tipo=auxiliar[0];
  				auxiliar = auxiliar[1].split("¬");
  				if(auxiliar.length==3)
  				{
  					nombre_cc = auxiliar[0];
  					nombre_tienda = auxiliar[1];
  					nombre_piso = auxiliar[2];
  					
  					Intent i=null;
  					
  					if(tipo.equals("Centro Comercial"))
  					{
  						//Buscamos el Centro comercial
  						LinkedList<Hashtable<String, String>> malls = admin.obtener_datos_por_columna("malls", "nombre", "'"+nombre_cc.replace("'", "''")+"'");
  						if(malls!=null)
  						{
  							i=new Intent(vista_10.this, vista_3b.class);
  							i.putExtra("mall_id", malls.get(0).get("id"));
  						}
  					}
  					else if(tipo.equals("Tienda"))
  					{
  						//Buscamos el Centro comercial
  						LinkedList<Hashtable<String, String>> malls = admin.obtener_datos_por_columna("malls", "nombre", "'"+nombre_cc.replace("'", "''")+"'");
  						if(malls!=null)
  						{
  							String sql=	"SELECT "+
    								  		"	Tienda.id "+
    								  		"FROM "+
    								  		"	tiendas Tienda "+
    								  		"WHERE "+
    								  		"	Tienda.nombre = '%1' and "+
    								  		"	Tienda.mall_id = %2";
  	  						// The store name gets the same quote doubling, while the mall id goes
  	  						// in unquoted as a number.
  	  						sql = sql.replace("%1",nombre_tienda.replace("'", "''"));
  	  						sql = sql.replace("%2",malls.get(0).get("id"));
  	  						
  	  						//Buscamos la Tienda
  	  						LinkedList<Hashtable<String, String>> tiendas = admin.obtener_datos_por_sql(sql);
  	  						if(tiendas!=null)
  	  						{
  	  							i=new Intent(vista_10.this, vista_4a.class);
  	  							i.putExtra("tienda_id", tiendas.get(0).get("id"));
  	  						}
  						}
  					}
  					else if(tipo.equals("Piso"))
  					{
  						
  					}
  					
  					// i is still null when the type is not one that opens a screen or a lookup
  					// returned null, and then the error string at index 24 is shown.
  					if(i!=null)
  					{
  		            	startActivity(i); 	            	
  					}
  					else
  					{
  						//Mensaje de error
  						String errores[] = getResources().getStringArray(R.array.errores);
  						admin.toast(errores[24]);
  					}
  				}
  			}
  		}
  	}
  	
  	//No se consiguio la camara
  	@Override
  	public void cameraNotFound() {
  		
  	}

  	//no se encontro un QR en la imagen de la camara
	@Override
	public void QRCodeNotFoundOnCamImage() {

	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Preview runs only while the activity is in the foreground; onPause stops it again.
        mydecoderview.getCameraManager().startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mydecoderview.getCameraManager().stopPreview();
    }
}
