/*
 * Shows an intro screen whose logo, two labels and one button are animated in one after another.
 * Each animation starts 100 ms after the previous one, and the first starts 100 ms after setup.
 * The button opens vista_1c, and the back key does nothing here.
 */
package ixdebex.co.centrocomercial;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import ixdebex.co.principal.Administrador;
import ixdebex.co.util.Animacion;

import com.daimajia.androidanimations.library.Techniques;

import java.util.ArrayList;

public class vista_1b extends FragmentActivity {

    private Administrador admin;
    /**
     * Order of insertion is the animation order, since animar walks this list by index.
     */
    private ArrayList<Animacion> objetos = new ArrayList<Animacion>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vista_1b);
        admin = Administrador.getInstance(this);
        init_gui();
    }

    /**
     * Starts the animation at pos, then schedules pos + 1 after 100 ms until the list ends. With
     * the four entries here, starts fall at 0, 100, 200 and 300 ms after the first; pos must be a
     * valid index.
     */
    private void animar(final int pos) {
        objetos.get(pos).animar();
        int i = pos + 1;
        if(i < objetos.size()){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animar(i);
                }
            }, 100);
        }
    }

    private void init_gui() {
        Typeface helvetica_57 =  Typeface.createFromAsset(getAssets(), "fonts/helvetica_57.otf");
        Typeface helvetica_37 =  Typeface.createFromAsset(getAssets(), "fonts/helvetica_37.otf");

        objetos.add(new Animacion(findViewById(R.id.img_logo), Techniques.SlideInDown));

        objetos.add(new Animacion(findViewById(R.id.lbl1), Techniques.FadeIn, helvetica_57));
        objetos.add(new Animacion(findViewById(R.id.lbl2), Techniques.FadeIn, helvetica_37));
        objetos.add(new Animacion(findViewById(R.id.btn1), Techniques.SlideInLeft, helvetica_57));

        // Posting the first call defers the chain until after onCreate has returned and the layout
        // is set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animar(0);
            }
        }, 100);

    }

    public void on_click(View v) {
        switch (v.getId()) {
            // Only btn1 is handled; clicks from any other view id fall through and do nothing.
            case R.id.btn1:
                Intent i = new Intent(this, vista_1c.class);
                startActivity(i);
                break;
        }
    }

    /**
     * Left empty so the back key cannot leave this screen.
     */
    @Override
    public void onBackPressed() {
    }

}
