/*
 * Shows a static screen whose only behaviour is the entrance sequence: an image and two labels,
 * the labels set in the two bundled Helvetica fonts, slide in one by one. The shared menu is set
 * up through Administrador.
 */
package ixdebex.co.centrocomercial;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import ixdebex.co.principal.Administrador;
import ixdebex.co.util.Animacion;

import com.daimajia.androidanimations.library.Techniques;

import java.util.ArrayList;

public class vista_8 extends FragmentActivity {

    private Administrador admin;
    private ProgressDialog progress;
    private ArrayList<Animacion> objetos = new ArrayList<Animacion>();

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.vista_8 );

        admin = Administrador.getInstance( this );
        init_gui();
    }

    /**
     * Starts view pos and posts the next one 100 ms later; the first starts 10 ms after init_gui,
     * the third about 200 ms after the first.
     */
    private void animar( final int pos ) {
        objetos.get( pos ).animar();
        if( pos + 1 < objetos.size() ) {
            final int posi = pos + 1;
            new Handler().postDelayed( new Runnable() {
                public void run() { animar( posi ); }
            } , 100 );
        }
    }

    private void init_gui() {
        admin.initMenu( this );

        Typeface helvetica_57 = Typeface.createFromAsset( getAssets(), "fonts/helvetica_57.otf" );
        Typeface helvetica_37 = Typeface.createFromAsset( getAssets(), "fonts/helvetica_37.otf" );

        // The order of these adds is the order in which the views slide in.
        objetos.add( new Animacion( findViewById( R.id.img1 ), Techniques.SlideInLeft ) );
        objetos.add( new Animacion( findViewById( R.id.lbl1 ), Techniques.SlideInRight, helvetica_57 ) );
        objetos.add( new Animacion( findViewById( R.id.lbl2 ), Techniques.SlideInRight, helvetica_37 ) );
        new Handler().postDelayed( new Runnable() {
            public void run() { animar( 0 ); }
        } , 10 );
    }
}
