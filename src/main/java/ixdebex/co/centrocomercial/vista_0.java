/*
 * Splash screen that first compares a stored version number with the built-in one and calls
 * AppController.clearApplicationData on a mismatch. It then animates its logo and two images in
 * sequence and, after three seconds, picks the next screen from flags in the preferences returned
 * by Administrador. That routing runs again whenever the activity restarts, so coming back here
 * picks the destination afresh.
 */
package ixdebex.co.centrocomercial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import ixdebex.co.principal.Administrador;
import ixdebex.co.principal.AppController;
import ixdebex.co.util.Animacion;

import com.daimajia.androidanimations.library.Techniques;

import java.util.ArrayList;

public class vista_0 extends FragmentActivity{
	
	private Administrador admin;
	private ArrayList<Animacion> objetos = new ArrayList<Animacion>();
	/**
	 * Compared against the "version" preference, so changing this number makes the next launch
	 * clear data once.
	 */
	private int version_actual=9;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vista_0);
				
		/***********Inicio actualizacion****************/
		SharedPreferences prefs = getSharedPreferences("Centro_Comercial",Context.MODE_PRIVATE);
		int version = prefs.getInt("version", 0);
		
		// A missing key reads as 0, which also differs from 9, so a first install and any other
		// stored version both take this branch; once 9 is stored it is skipped.
		if(version==0 || version!=version_actual)
		{
			AppController appController = AppController.getInstance();
			appController.clearApplicationData();
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("version", this.version_actual);
			editor.commit();
		}
		/***********Fin actualizacion****************/
		
		admin = Administrador.getInstance(this);
		
		init_gui();
	}
	
	private void animar(final int pos)
	{						
		// Animates one element, then posts the next 100 ms later; with the three elements from
		// init_gui they start at about 10, 110 and 210 ms. The list must not be empty.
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
		objetos.add(new Animacion(findViewById(R.id.img_logo), Techniques.SlideInRight));
		objetos.add(new Animacion(findViewById(R.id.img1), Techniques.SlideInUp));
		objetos.add(new Animacion(findViewById(R.id.img2), Techniques.SlideInUp));
		
		new Handler().postDelayed(new Runnable(){
		    public void run() {
		        animar(0);
		    }
		}, 10);
			
		//Despues de 3 segundo lanzar la actividad
		new Handler().postDelayed(new Runnable(){
		    public void run() {
		    	inicializar();
		    }
		}, 3000);
	}
	
	private void inicializar()
	{
		SharedPreferences prefs = admin.obtener_preferencias();
		boolean ya_sincronizo = prefs.getBoolean("ya_sincronizo", false);
		boolean nueva_version = prefs.getBoolean("nueva_version", false);
		
		// nueva_version outranks the other flags: when true, vista_11 opens whatever the sync or
		// registration state.
		if(!nueva_version)
		{
			if(!ya_sincronizo)
			{
				Intent i = new Intent(vista_0.this, vista_1b.class);
				startActivity(i);
			}
			else
			{
				boolean ya_registro = prefs.getBoolean("ya_registro", false);
				if(!ya_registro)
				{
					Intent i = new Intent(vista_0.this, vista_1.class);
					startActivity(i);
				}
				else
				{
					//Si ya se realizo el registro
					Intent i = new Intent(vista_0.this, vista_2.class);
					startActivity(i);
				}
			}
		}
		else
		{
			//Nueva version
			Intent i = new Intent(vista_0.this, vista_11.class);
			startActivity(i);
		}		
	}

	@Override
    protected void onRestart() {
        super.onRestart();
        
        // A flag changed by the screen left behind sends the user on to its matching screen here.
        inicializar();
    }
}
