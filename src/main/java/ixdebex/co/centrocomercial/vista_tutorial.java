/*
 * Shows a tutorial screen with a two-image slider and one button; tapping the button stores a true
 * "tutorial" flag in the preferences returned by Administrador and opens vista_1. onCreate sets
 * the layout, fetches the Administrador instance and then calls init_gui. init_gui puts the button
 * into objetos as its first Animacion and schedules animar(0), which walks objetos in order with
 * 100 ms gaps.
 */
package ixdebex.co.centrocomercial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import ixdebex.co.principal.Administrador;
import ixdebex.co.util.Animacion;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import java.util.ArrayList;

public class vista_tutorial extends Activity{
	private Administrador admin;
	private ArrayList<Animacion> objetos = new ArrayList<Animacion>();
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
		admin = Administrador.getInstance(this);
		init_gui();
	}
	/**
	 * Animates entry pos, then posts itself for the next index after 100 ms, stopping once the
	 * index reaches objetos.size(); with the single entry added here, animar(0) runs once and
	 * posts nothing.
	 */
	private void animar(int pos){
		objetos.get(pos).animar();
		if(++pos<objetos.size()){
			// The anonymous Runnable can only capture a final local, so the incremented index is
			// copied here.
			final int posi = pos;
			 new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						animar(posi);
					}
				}, 100);
		}
	}
	private void init_gui(){
		Typeface helvetica_57 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_57.otf");
		objetos.add(new Animacion( findViewById(R.id.btn1),Techniques.SlideInLeft,helvetica_57));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				animar(0);
			}
		}, 100);
		SliderLayout slider = (SliderLayout) findViewById(R.id.slider);
		DefaultSliderView d = new DefaultSliderView(this);
		d.image(R.drawable.demo1);
		slider.addSlider(d);
		d = new DefaultSliderView(this);
		d.image(R.drawable.demo2);
		slider.addSlider(d);
		slider.setPresetTransformer(SliderLayout.Transformer.Tablet);
	    slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		slider.setCustomAnimation(new DescriptionAnimation());
	    slider.setDuration(4000);
		
		
		// Index 0 is the button added above, so this must run after that add; the cast assumes
		// R.id.btn1 is a Button.
		Button btn1 = (Button) objetos.get(0).getElemento();
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences settings = admin.obtener_preferencias();
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("tutorial",true);
				// commit writes synchronously, so the flag is saved before vista_1 starts; this
				// activity is not finished and stays on the back stack.
				editor.commit();
				Intent i= new Intent(vista_tutorial.this,vista_1.class);
				startActivity(i);
			}
		});
	}
}
