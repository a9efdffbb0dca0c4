/*
 * New-version notice: animates two labels and a button in sequence. When the "ul_nueva_version"
 * preference holds a non-empty string, the button opens that address through an ACTION_VIEW
 * intent. With an empty or absent preference the button gets no click listener and does nothing.
 */
package ixdebex.co.centrocomercial;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import ixdebex.co.principal.Administrador;
import ixdebex.co.util.Animacion;

import com.daimajia.androidanimations.library.Techniques;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import java.util.ArrayList;

public class vista_11 extends FragmentActivity{
	
	private Administrador admin;
	private ArrayList<Animacion> objetos = new ArrayList<Animacion>();
	private String prevText = "";
	private QRCodeReaderView mydecoderview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vista_11);
		
		admin = Administrador.getInstance(this);
		init_gui();
	}
	
	private void animar(final int pos)
	{						
		objetos.get(pos).animar();
		// Recursion stops once pos reaches the last index; each step is posted 100 ms after the
		// previous one.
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
		Typeface helvetica_57 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_57.otf");
		Typeface helvetica_37 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_37.otf");
		
		objetos.add(new Animacion(findViewById(R.id.lbl1), Techniques.SlideInUp, helvetica_57));
		objetos.add(new Animacion(findViewById(R.id.lbl2), Techniques.SlideInRight, helvetica_37));
		// Index 2 in objetos, the element that later receives the click listener.
		objetos.add(new Animacion(findViewById(R.id.btn1), Techniques.SlideInRight, helvetica_37));
		
		new Handler().postDelayed(new Runnable(){
		    public void run() {
		        animar(0);
		    }
		}, 10);
		
		// Declared final so the click listener below can capture it; the default "" means no
		// listener is attached.
		final String url_nueva_version = admin.obtener_preferencias().getString("ul_nueva_version","");

		if(!url_nueva_version.isEmpty())
		{
			objetos.get(2).getElemento().setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{			
					// startActivity throws when no installed app handles the address, and the
					// catch turns that into a toast instead of a crash.
					try
					{
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_nueva_version));
		            	startActivity(browserIntent);
					}
					catch(Exception e)
					{
						admin.toast(getResources().getStringArray(R.array.errores)[25]);//Error al abrir la pagina web.
					}			
				}
			});
		}
	}
}
