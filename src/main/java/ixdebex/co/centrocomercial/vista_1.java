/*
 * Registration prompt: its logo, two labels and two buttons animate in one after another, one
 * button opens the registration form and the other skips registration. Skipping stores ya_registro
 * as true, the flag that vista_0 reads to send later launches straight to vista_2.
 */
package ixdebex.co.centrocomercial;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import ixdebex.co.principal.Administrador;
import ixdebex.co.util.Animacion;

import com.daimajia.androidanimations.library.Techniques;

import java.util.ArrayList;

public class vista_1 extends FragmentActivity{
	
	private Administrador admin;
	private ArrayList<Animacion> objetos = new ArrayList<Animacion>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vista_1);
		
		admin = Administrador.getInstance(this);
		
		init_gui();
	}
	
	private void animar(final int pos)
	{						
		// Each call animates one element and posts the next 100 ms later, stopping after the last
		// index.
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
		Typeface helvetica_57 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_57.otf");
		Typeface helvetica_37 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_37.otf");
		
		// List order is the animation order: the logo starts at about 100 ms, then lbl1, lbl2,
		// btn1 and btn2 follow at 100 ms steps.
		objetos.add(new Animacion(findViewById(R.id.img_logo), Techniques.SlideInDown));
		objetos.add(new Animacion(findViewById(R.id.lbl1), Techniques.FadeIn, helvetica_57));
		objetos.add(new Animacion(findViewById(R.id.lbl2), Techniques.FadeIn, helvetica_37));
		objetos.add(new Animacion(findViewById(R.id.btn1), Techniques.SlideInLeft, helvetica_57));
		objetos.add(new Animacion(findViewById(R.id.btn2), Techniques.SlideInLeft, helvetica_57));
				
		new Handler().postDelayed(new Runnable(){
		    public void run() {
		        animar(0);
		    }
		}, 100);
		
	}
	
	/**
	 * Dispatches on the id of the clicked view; any id other than btn1 and btn2 falls to default
	 * and does nothing.
	 */
	public void on_click(View v)
    {
        switch (v.getId()) 
        {
            case R.id.btn1:
            {            	
            	//Nos registramos
            	Intent i = new Intent(vista_1.this, vista_1a.class);	
    			startActivity(i);
            	
                break;
            }
            case R.id.btn2:
            {
            	//El usuario no se registra, permitimos el acceso a la aplicacion.
            	SharedPreferences prefs = admin.obtener_preferencias();
        		SharedPreferences.Editor editor = prefs.edit();
				// commit writes synchronously, so the flag is stored before vista_2 opens.
				editor.putBoolean("ya_registro", true);
                editor.commit();				
                
                //Ir a la siguiente vista
                Intent i = new Intent(vista_1.this, vista_2.class);	
        		startActivity(i);
                break;
            }
            default:
            break;
        }
    }
	
	//El boton atras no hace nada en esta vista
	@Override
	public void onBackPressed() {
		
	}
}
