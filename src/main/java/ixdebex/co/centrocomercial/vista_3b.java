/*
 * Shows one mall's detail screen: it reads the mall id from the launching intent, fills labels
 * with the mall's name, city, address and opening hours from local data through Administrador,
 * loads logo and photo over the network, sets up a banner slider, and wires buttons that open
 * other screens, the dialer or web pages. Every view sits in the ordered list objetos, and text
 * setters and click handlers reach views only by their position in that list, so the order of adds
 * in init_gui fixes every index used later. Once the list is filled, a delayed call starts a chain
 * that animates the entries one after another.
 */
package ixdebex.co.centrocomercial;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import ixdebex.co.principal.Administrador;
import ixdebex.co.principal.AppController;
import ixdebex.co.util.Animacion;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.daimajia.androidanimations.library.Techniques;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

public class vista_3b extends FragmentActivity
{

    /**
     * Positions are set by the adds in init_gui: 0 logo, 1 photo, 2 name, 3 img8, 4 city, 5
     * address, 6 weekday hours, 7 weekend hours, 8 to 11 lnl1 to lnl4, 12 slider, 13 to 17 img3 to
     * img7 (phone, web page, facebook, twitter, instagram).
     */
    private ArrayList<Animacion> objetos = new ArrayList<Animacion>();
    private Administrador admin;
    /**
     * Set in get_mall, which runs before the index 9 click handler is attached, so the handler
     * reads it after it has been filled.
     */
    private String mall_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vista_3b);
        admin = Administrador.getInstance(this);

        // The id arrives as a string extra and is parsed to int here; a missing extra or
        // non-numeric text throws and the screen does not open.
        int mall_id = Integer.parseInt(getIntent().getExtras().getString("mall_id"));
        init_gui(mall_id);
    }

    /**
     * Animates entry pos, then posts itself for pos+1 after 100 ms until the list ends; with 18
     * entries the last one starts 17 × 100 = 1700 ms after the first.
     */
    private void animar(final int pos)
    {
        objetos.get(pos).animar();

        final int next = pos+1;

        if(next < objetos.size())
        {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animar(next);
                }
            }, 100);

        }
    }

    /**
     * The list must be complete before get_mall runs, since get_mall writes texts into entries 2
     * and 4 to 7, loads images into 0 and 1, and attaches listeners to 13 to 17.
     */
    private void init_gui(final int mall_id)
    {
        admin.initMenu(this);
        Typeface helvetica_57 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_57.otf");
        Typeface helvetica_37 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_37.otf");

        objetos.add(new Animacion(findViewById(R.id.img1), Techniques.SlideInDown));
        objetos.add(new Animacion(findViewById(R.id.img2), Techniques.SlideInLeft));
        objetos.add(new Animacion(findViewById(R.id.lbl1), Techniques.SlideInUp, helvetica_57));
        objetos.add(new Animacion(findViewById(R.id.img8), Techniques.FadeIn));
        objetos.add(new Animacion(findViewById(R.id.lbl2), Techniques.SlideInLeft, helvetica_37));
        objetos.add(new Animacion(findViewById(R.id.lbl3), Techniques.SlideInLeft, helvetica_37));
        objetos.add(new Animacion(findViewById(R.id.lbl4), Techniques.SlideInLeft, helvetica_37));
        objetos.add(new Animacion(findViewById(R.id.lbl5), Techniques.SlideInLeft, helvetica_37));
        objetos.add(new Animacion(findViewById(R.id.lnl1), Techniques.SlideInLeft));
        objetos.add(new Animacion(findViewById(R.id.lnl2), Techniques.SlideInLeft));
        objetos.add(new Animacion(findViewById(R.id.lnl3), Techniques.SlideInLeft));
        objetos.add(new Animacion(findViewById(R.id.lnl4), Techniques.SlideInRight));
        objetos.add(new Animacion(findViewById(R.id.slider), Techniques.SlideInUp));
        objetos.add(new Animacion(findViewById(R.id.img3), Techniques.SlideInRight));
        objetos.add(new Animacion(findViewById(R.id.img4), Techniques.SlideInRight));
        objetos.add(new Animacion(findViewById(R.id.img5), Techniques.SlideInRight));
        objetos.add(new Animacion(findViewById(R.id.img6), Techniques.SlideInRight));
        objetos.add(new Animacion(findViewById(R.id.img7), Techniques.SlideInRight));

        // lbl6 to lbl8 only get the font; they are not in objetos, so they are neither animated
        // nor reachable by index.
        ArrayList<TextView> lbls = new ArrayList<TextView>();

        lbls.add((TextView)findViewById(R.id.lbl6));
        lbls.add((TextView)findViewById(R.id.lbl7));
        lbls.add((TextView)findViewById(R.id.lbl8));

        for (TextView lbl : lbls)
        {
           lbl.setTypeface(helvetica_37);
        }

        get_mall(mall_id);

        // The first animation starts 100 ms after this post, and each later one follows 100 ms
        // after the one before.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animar(0);
            }
        }, 100);

        get_banners(mall_id);

        // Index 8 (lnl1) opens vista_3f; mall_id is sent as a string because the receiving screens
        // read it with getString.
        objetos.get(8).getElemento().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(vista_3b.this, vista_3f.class);
                i.putExtra("mall_id", ""+mall_id);
                startActivity(i);
            }
        });

        objetos.get(9).getElemento().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(vista_3b.this, vista_3g.class);
                i.putExtra("mall_id", ""+mall_id);
                i.putExtra("mall_name", mall_name);
                startActivity(i);
            }
        });

        objetos.get(10).getElemento().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(vista_3b.this, vista_3d.class);
                i.putExtra("mall_id", ""+mall_id);

                startActivity(i);
            }
        });

        // Index 3 (img8) re-reads the mall row on every click and opens the map only when neither
        // coordinate is the literal text "null"; otherwise it shows error entry 7.
        objetos.get(3).getElemento().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Hashtable<String, String> mall = admin.obtener_datos_por_id("malls", ""+mall_id);

                final String lat = mall.get("latitud");
                final String lon = mall.get("longitud");

                if(!lat.equals("null") && !lon.equals("null")){

                    Intent i = new Intent(vista_3b.this, vista_3c.class);
                    i.putExtra("mall_id", ""+mall_id);
                    i.putExtra("mall_name", mall.get("nombre"));
                    i.putExtra("lat", lat);
                    i.putExtra("lon", lon);
                    startActivity(i);
                }else {
                    admin.toast(getResources().getStringArray(R.array.errores)[7]);
                }
            }
        });
    }

    /**
     * Looks up the mall row and its city row, fills name, city, address and the two opening-hours
     * labels, logs a screen event, starts the image downloads and attaches the phone and link
     * handlers.
     */
    private void get_mall(int mall_id)
    {

        final Hashtable<String, String> mall = admin.obtener_datos_por_id("malls", mall_id+"");
        // The city row is found through the mall's city_id field, not through the mall id.
        Hashtable<String, String> city = admin.obtener_datos_por_id("cities", mall.get("city_id"));

        objetos.get(4).setText(getString(R.string.ciudad)+" "+city.get("name"));

        mall_name = mall.get("nombre");

        objetos.get(2).setText(mall.get("nombre"));
        objetos.get(5).setText(mall.get("direccion"));

        // Each opening of this screen sends one analytics event labelled with the mall name.
        AppController.tracker.setScreenName("vista_3b");
        AppController.tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Centro Comercial")
                .setAction("consultar")
                .setLabel(mall_name)
                .build());

        // Horarios en formato HH:MM:SS; se quitan los segundos y se pasan a 12 horas
        String horario_entre_inicio = mall.get("horario_entre_inicio").substring(0, mall.get("horario_entre_inicio").length()-3);
        String horario_entre_fin = mall.get("horario_entre_fin").substring(0, mall.get("horario_entre_fin").length()-3);
        String horario_fin_inicio = mall.get("horario_fin_inicio").substring(0, mall.get("horario_fin_inicio").length()-3);
        String horario_fin_fin = mall.get("horario_fin_fin").substring(0, mall.get("horario_fin_fin").length()-3);

        // The hour is read from the first two characters, so each stored time must have a
        // two-digit hour such as "09", not "9".
        int hora_entre_inicio = Integer.parseInt(horario_entre_inicio.substring(0,2));
        int hora_entre_fin = Integer.parseInt(horario_entre_fin.substring(0,2));
        int hora_fin_inicio = Integer.parseInt(horario_fin_inicio.substring(0,2));
        int hora_fin_fin = Integer.parseInt(horario_fin_fin.substring(0,2));

        // The remainder keeps its leading colon, e.g. "13:45" leaves ":45", so later concatenation
        // with the 12-hour number gives "1:45".
        horario_entre_inicio = horario_entre_inicio.substring(2,horario_entre_inicio.length());
        horario_entre_fin = horario_entre_fin.substring(2,horario_entre_fin.length());
        horario_fin_inicio = horario_fin_inicio.substring(2,horario_fin_inicio.length());
        horario_fin_fin = horario_fin_fin.substring(2,horario_fin_fin.length());

        // Above 12 subtracts 12 and gives PM ("13:45" gives "1:45 PM"). Exactly 12 stays "12 ...
        // PM". Below 12 keeps the number with AM, and hour 0 is 12, so "00:15" shows as "12:15 AM".
        if(hora_entre_inicio > 12){
            hora_entre_inicio -= 12;
            horario_entre_inicio = hora_entre_inicio+horario_entre_inicio+" PM";
        }else if(hora_entre_inicio < 12){
            horario_entre_inicio = (hora_entre_inicio == 0 ? 12 : hora_entre_inicio)+horario_entre_inicio+" AM";
        }else{
            horario_entre_inicio = hora_entre_inicio+horario_entre_inicio+" PM";
        }

        if(hora_entre_fin > 12){
            hora_entre_fin -= 12;
            horario_entre_fin = hora_entre_fin+horario_entre_fin+" PM";
        }else if(hora_entre_fin < 12){
            horario_entre_fin = (hora_entre_fin == 0 ? 12 : hora_entre_fin)+horario_entre_fin+" AM";
        }else{
            horario_entre_fin = hora_entre_fin+horario_entre_fin+" PM";
        }

        if(hora_fin_inicio > 12){
            hora_fin_inicio -= 12;
            horario_fin_inicio = hora_fin_inicio+horario_fin_inicio+" PM";
        }else if(hora_fin_inicio < 12){
            horario_fin_inicio = (hora_fin_inicio == 0 ? 12 : hora_fin_inicio)+horario_fin_inicio+" AM";
        }else{
            horario_fin_inicio = hora_fin_inicio+horario_fin_inicio+" PM";
        }

        if(hora_fin_fin > 12){
            hora_fin_fin -= 12;
            horario_fin_fin = hora_fin_fin+horario_fin_fin+" PM";
        }else if(hora_fin_fin < 12){
            horario_fin_fin = (hora_fin_fin == 0 ? 12 : hora_fin_fin)+horario_fin_fin+" AM";
        }else{
            horario_fin_fin = hora_fin_fin+horario_fin_fin+" PM";
        }

        // With stored times "09:00:00" and "21:00:00" the weekday label ends in "9:00 AM - 9:00
        // PM".
        String horario_1 = getString(R.string.horario_entre_semana);
        horario_1 = horario_1+" "+horario_entre_inicio;
        horario_1 = horario_1+" - "+horario_entre_fin;

        String horario_2 = getString(R.string.horario_fin_semana);
        horario_2 = horario_2+" "+horario_fin_inicio;
        horario_2 = horario_2+" - "+horario_fin_fin;

        objetos.get(6).setText(horario_1);
        objetos.get(7).setText(horario_2);

        // Both URLs are the shared base address, a folder per image type, the mall id and the
        // stored file name.
        String url_logo = Administrador.web+"files/mall/logo/"+mall.get("id")+"/"+mall.get("logo");
        String url_fotografia = Administrador.web+"files/mall/fotografia/"+mall.get("id")+"/"+mall.get("fotografia");

        descargar_imagen((NetworkImageView) objetos.get(0).getElemento(), url_logo);
        descargar_imagen((NetworkImageView) objetos.get(1).getElemento(), url_fotografia);

        NetworkImageView img_foto = (NetworkImageView) objetos.get(1).getElemento();
        // Only the photo gets a fallback drawable for a failed download; the logo has none.
        img_foto.setErrorImageResId(R.drawable.foto_offline_cc);

        // Entries 8 to 12 of this array are the messages for a missing phone, web page, facebook,
        // twitter and instagram value.
        final String[] errores = getResources().getStringArray(R.array.errores);

        // Index 13 opens the dialer with the number filled in; ACTION_DIAL does not place the call
        // itself. An empty stored number shows error 8 instead.
        objetos.get(13).getElemento().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!mall.get("telefono").isEmpty()){

                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:"+mall.get("telefono")));
                    startActivity(intent);

                }else{
                    admin.toast(errores[8]);
                }

            }
        });

        // Indexes 14 to 17 open the stored address with ACTION_VIEW, which lets any app that
        // handles the URI show it; an empty value shows errors 9 to 12 in turn.
        objetos.get(14).getElemento().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!mall.get("pagina_web").isEmpty()){

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mall.get("pagina_web")));
                    startActivity(browserIntent);

                }else{
                    admin.toast(errores[9]);
                }

            }
        });

        objetos.get(15).getElemento().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!mall.get("facebook").isEmpty()){

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mall.get("facebook")));
                    startActivity(browserIntent);

                }else{
                    admin.toast(errores[10]);
                }

            }
        });

        objetos.get(16).getElemento().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!mall.get("twitter").isEmpty()){

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mall.get("twitter")));
                    startActivity(browserIntent);

                }else{
                    admin.toast(errores[11]);
                }

            }
        });

        objetos.get(17).getElemento().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!mall.get("instagram").isEmpty()){

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mall.get("instagram")));
                    startActivity(browserIntent);

                }else{
                    admin.toast(errores[12]);
                }

            }
        });
    }

    /**
     * NetworkImageView fetches the image in the background through the app-wide Volley ImageLoader
     * and shows it once it arrives.
     */
    public void descargar_imagen(final NetworkImageView niv,final String url)
    {
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        niv.setImageUrl(url,imageLoader);
    }

    /**
     * Picks one banner for the slider: mall id 0 uses the banner row with id "2", any other id
     * takes the first banner linked to the mall in banners_malls. With no banner found, the slider
     * gets empty image and action strings.
     */
    private void get_banners(int mall_id)
    {
        String url_b = "";
        String url_accion = "";

        Hashtable<String, String> banner = null;

        if(mall_id == 0){

            banner = admin.obtener_datos_por_id("banners", "2");

        }else{

            String sql = "SELECT " +
                    "   b.id as id, " +
                    "   b.imagen as imagen, " +
                    "   b.pagina_web as pagina_web " +
                    "FROM " +
                    "   banners b, " +
                    "  banners_malls b_m " +
                    "WHERE " +
                    "   b_m.mall_id=%mall_id and " +
                    "   b_m.banner_id = b.id";

            // mall_id is an int, so the text spliced into the query is only digits or a minus
            // sign.
            sql = sql.replace("%mall_id", ""+mall_id);

            LinkedList<Hashtable<String, String>> banners = admin.obtener_datos_por_sql(sql);

            if(banners != null){
                // Only the first linked banner is shown, even when several are linked to the mall.
                banner = banners.get(0);
            }

        }

        if(banner != null){
            url_b = Administrador.web+"files/banner/imagen/"+banner.get("id")+"/"+banner.get("imagen");
            url_accion = banner.get("pagina_web");
        }
        // The slider is set up on the window's whole view tree rather than on a single view.
        admin.init_slider(getWindow().getDecorView(), url_b ,url_accion);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
