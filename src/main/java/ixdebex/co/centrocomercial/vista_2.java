/*
 * Main menu screen. It sets up the shared menu and sync through Administrador, animates the logo,
 * four option panels, a slider and four labels in sequence, and wires each panel to its own
 * screen. The slider shows banner 1 from the local banners table. The banner and the sync are
 * refreshed each time the screen is restarted. The back key sends the user to the home screen
 * instead of closing this activity.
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
import java.util.Hashtable;

public class vista_2 extends FragmentActivity {

    private Administrador admin;

    /**
     * Indexes matter: the click listeners in init_gui are bound to entries 1 to 4 by position.
     */
    private ArrayList<Animacion> objetos = new ArrayList<Animacion>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vista_2);

        admin = Administrador.getInstance(this);

        init_gui();
    }

    /**
     * Starts entry pos, then the next one 100 ms later; with ten entries the last starts about 900
     * ms after the first.
     */
    private void animar(final int pos){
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

    private void init_gui(){
        admin.initMenu(this);
        admin.sincronizar(this);

        // Hides the back control, since this is the top-level screen.
        findViewById(R.id.lnl_atras).setVisibility(View.INVISIBLE);

        Typeface helvetica_37 =  Typeface.createFromAsset(getAssets(), "fonts/helvetica_37.otf");

        objetos.add(new Animacion(findViewById(R.id.img_logo), Techniques.SlideInDown));
        objetos.add(new Animacion(findViewById(R.id.lnl1), Techniques.SlideInLeft));
        objetos.add(new Animacion(findViewById(R.id.lnl2), Techniques.SlideInLeft));
        objetos.add(new Animacion(findViewById(R.id.lnl3), Techniques.SlideInLeft));
        objetos.add(new Animacion(findViewById(R.id.lnl4), Techniques.SlideInLeft));
        objetos.add(new Animacion(findViewById(R.id.slider), Techniques.SlideInUp));
        // The labels get a null technique and the helvetica_37 typeface, but they still take a 100
        // ms slot each in the animation chain.
        objetos.add(new Animacion(findViewById(R.id.lbl1), null, helvetica_37));
        objetos.add(new Animacion(findViewById(R.id.lbl2), null, helvetica_37));
        objetos.add(new Animacion(findViewById(R.id.lbl3), null, helvetica_37));
        objetos.add(new Animacion(findViewById(R.id.lbl4), null, helvetica_37));


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animar(0);
            }
        }, 100);

        // Index 1 is lnl1 and opens vista_3; the others map as lnl3 to vista_4, lnl2 to vista_5
        // and lnl4 to vista_6.
        objetos.get(1).getElemento().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(vista_2.this, vista_3.class);
                startActivity(i);
            }
        });

        objetos.get(3).getElemento().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(vista_2.this, vista_4.class);
                startActivity(i);
            }
        });

        objetos.get(2).getElemento().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(vista_2.this, vista_5.class);
                startActivity(i);
            }
        });

        objetos.get(4).getElemento().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(vista_2.this, vista_6.class);
                startActivity(i);
            }
        });


        get_banners();
    }

    /**
     * Builds the image URL from admin.web plus the stored file name, e.g. imagen "a.jpg" gives
     * admin.web + "files/banner/imagen/1/a.jpg". If there is no banner row, both URLs stay empty
     * strings and are still passed to init_slider.
     */
    private void get_banners(){
        Hashtable<String, String> banner = admin.obtener_datos_por_id("banners", "1");
        String url_b="", url_accion="";
        if(banner!=null){
            url_b = admin.web + "files/banner/imagen/1/" + banner.get("imagen");
            url_accion = banner.get("pagina_web");
        }

        admin.init_slider(getWindow().getDecorView(),url_b, url_accion);
    }

    /**
     * Runs when the user returns to this screen, so a banner or data changed meanwhile is picked
     * up again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        get_banners();
        admin.sincronizar(this);
    }

    /**
     * Sends a home-screen intent, so this activity stays in the back stack instead of being
     * finished.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
