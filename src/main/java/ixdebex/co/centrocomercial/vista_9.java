/*
 * Shows an about screen: an image, two labels and two tappable images slide in one by one, 100 ms
 * apart. The last two images open web addresses taken from string resources, in whichever app
 * handles ACTION_VIEW. The click listeners are attached by index to views held in the Animacion
 * list, so the list order and those indexes must match.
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

import java.util.ArrayList;

public class vista_9 extends FragmentActivity {

    private Administrador admin;
    private ArrayList<Animacion> objetos = new ArrayList<Animacion>();

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.vista_9 );

        admin = Administrador.getInstance( this );
        init_gui();
    }

    /**
     * Starts view pos and posts itself for pos + 1 after 100 ms until all five views have started.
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

        // Indexes 3 and 4 used below for the click listeners are img2 and img3, as added here.
        objetos.add( new Animacion( findViewById( R.id.img1 ), Techniques.SlideInLeft ) );
        objetos.add( new Animacion( findViewById( R.id.lbl1 ), Techniques.SlideInRight, helvetica_57 ) );
        objetos.add( new Animacion( findViewById( R.id.lbl2 ), Techniques.SlideInRight, helvetica_37 ) );
        objetos.add( new Animacion( findViewById( R.id.img2 ), Techniques.SlideInLeft ) );
        objetos.add( new Animacion( findViewById( R.id.img3 ), Techniques.SlideInUp ) );

        new Handler().postDelayed( new Runnable() {
            public void run() { animar( 0 ); }
        } , 10 );

        // Tapping img2 opens the web_acecolombia address; startActivity throws
        // ActivityNotFoundException if no app can open the link.
        objetos.get( 3 ).getElemento().setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( getString( R.string.web_acecolombia ) ) );
                    startActivity( browserIntent );
                }
            }
        );

        // Tapping img3 opens the web_ixdebex address the same way.
        objetos.get( 4 ).getElemento().setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( getString( R.string.web_ixdebex ) ) );
                    startActivity( browserIntent );
                }
            }
        );
    }
}
