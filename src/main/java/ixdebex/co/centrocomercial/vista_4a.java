/*
 * Shows the detail screen of one store: it reads a "tienda_id" extra, loads the store, mall,
 * category and floor rows through Administrador, and fills the screen's labels, logo, floor plan,
 * banner slider and link actions. Every view used is wrapped in an Animacion and appended to
 * objetos in a fixed order in init_gui, and get_tienda and get_mapa then reach views by their
 * position in that list, so the order of the adds is a contract between those methods. After the
 * data is filled in, the views slide in one by one, 100 ms apart. Taps on the link rows open the
 * mall screen (vista_3b), vista_4b with city coordinates, vista_4c, or the store's web page in a
 * browser.
 */
package ixdebex.co.centrocomercial;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class vista_4a extends FragmentActivity {
    private Administrador admin;
    /**
     * Positions follow the adds in init_gui: 0 logo, 1 map image, 2 mall label, 3 category icon, 4
     * category name, 5 local and floor, 6 and 7 weekday and weekend hours, 10 row opening
     * vista_4c, 12 row opening vista_4b, 14 row opening vista_3b, 15 store name.
     */
    private ArrayList<Animacion> objetos = new ArrayList<Animacion>();
    /**
     * Set only when the vista_4b row is tapped, and dismissed in onRestart when the user comes
     * back to this screen.
     */
    private ProgressDialog progress = null;
    /**
     * Assigned in cargar_plano; agregar_marcador relies on it, and it is only called from that
     * page's load callback, so the field is set by then.
     */
    private WebView myBrowser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vista_4a);

        admin = Administrador.getInstance(this);
        // The extra must be a String holding an integer; if it is missing, getString gives null
        // and Integer.parseInt throws NumberFormatException.
        int tienda_id = Integer.parseInt(getIntent().getExtras().getString("tienda_id"));

        init_gui(tienda_id);
    }

    /**
     *  Funcion para animar los objetos de Animacion
     *  de forma progresiva.
     *  @param pos posición del objetos en el array.
     * */
    private void animar(int pos) {
        // Each call animates one entry and schedules the next one 100 ms later, so the 16 entries
        // start at 100, 200, ... 1600 ms after init_gui. pos must be a valid index.
        objetos.get(pos).animar();
        int siguiente = pos + 1;
        if (siguiente < objetos.size()) {
            // A Handler created here posts to this thread's looper, so the next step runs on the
            // UI thread, where views may be touched.
            new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        animar(siguiente);
                    }
                },100);
        }
    }

    /**
     * Función para realizar configuraciones a los objetos
     * de la vista como tipo de fuente
     * y animación.
     * */
    private void init_gui(int tienda_id) {
        admin.initMenu(this);
        Typeface helvetica_57=Typeface.createFromAsset(getAssets(),"fonts/helvetica_57.otf");
        Typeface helvetica_37=Typeface.createFromAsset(getAssets(),"fonts/helvetica_37.otf");

        // Inserting, removing or reordering these adds shifts every objetos.get(n) below; the
        // optional third argument is the typeface given to the view.
        objetos.add(new Animacion(findViewById(R.id.img1),
                Techniques.SlideInDown));
        objetos.add(new Animacion(findViewById(R.id.img2),
                Techniques.SlideInLeft));

        objetos.add(new Animacion(findViewById(R.id.lbl9),
                null, helvetica_57));
        objetos.add(new Animacion(findViewById(R.id.img3),
                Techniques.SlideInLeft));
        objetos.add(new Animacion(findViewById(R.id.lbl2),
                Techniques.SlideInUp, helvetica_37));
        objetos.add(new Animacion(findViewById(R.id.lbl3),
                Techniques.SlideInUp, helvetica_37));
        objetos.add(new Animacion(findViewById(R.id.lbl4),
                Techniques.SlideInUp, helvetica_37));
        objetos.add(new Animacion(findViewById(R.id.lbl5),
                Techniques.SlideInUp, helvetica_37));
        objetos.add(new Animacion(findViewById(R.id.lbl8),
                null, helvetica_37));
        objetos.add(new Animacion(findViewById(R.id.lbl6),
                null, helvetica_37));
        objetos.add(new Animacion(findViewById(R.id.lnl1),
                null));

        objetos.add(new Animacion(findViewById(R.id.lbl7),
                null, helvetica_37));
        objetos.add(new Animacion(findViewById(R.id.lnl2),
                null));

        objetos.add(new Animacion(findViewById(R.id.slider),
                Techniques.SlideInUp));
        objetos.add(new Animacion(findViewById(R.id.lnl5),
                Techniques.SlideInDown));

        objetos.add(new Animacion(findViewById(R.id.lbl10),
                Techniques.SlideInLeft, helvetica_57));

        // Must run after all the adds, because it reads positions up to 15, and before the
        // animation starts, so the labels already hold their text as they slide in.
        get_tienda(tienda_id);

        new Handler().postDelayed(
            new Runnable() {
                public void run() {
                    animar(0);
                }
            }, 100);

        // Runs after the animation is scheduled but before the first step fires, because the step
        // is posted and only runs after this method returns.
        get_banners(tienda_id);
    }

    /**
     * Función para recuperar la tienda desde la base de datos.
     * */
    private void get_tienda(int tienda_id) {
        // The store, mall and category rows are used without a null check, so each must exist;
        // only the floor row may be absent.
        Hashtable<String, String> tienda = admin.obtener_datos_por_id(
                "tiendas",(tienda_id+""));

        final Hashtable<String, String> mall = admin.obtener_datos_por_id(
                "malls", tienda.get("mall_id"));
        objetos.get(2).setText(getString(R.string.centro_comercial)
                + ": " + mall.get("nombre"));
        // Position 14 is the lnl5 row. The mall row is captured final so the click can pass its id
        // to vista_3b later.
        objetos.get(14).getElemento().setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i;
                    i = new Intent(vista_4a.this, vista_3b.class);
                    i.putExtra("mall_id", mall.get("id"));
                    startActivity(i);
                }
            }
        );

        final Hashtable<String, String> category = admin.obtener_datos_por_id(
                "categories",tienda.get("category_id"));
        objetos.get(4).setText(category.get("nombre"));

        // The icon drawable is looked up by name, for example category id 4 gives
        // "ic_categoria_4". Any exception here is swallowed, so a missing icon does not stop the
        // rest of the screen from loading.
        try {
            String nameR = "ic_categoria_"+category.get("id");
            int drawableResourceId = this.getResId(nameR, Drawable.class);
            ((ImageView)objetos.get(3).getElemento()).setImageResource(
                    drawableResourceId);
        } catch (Exception e) {}

        final Hashtable<String, String> floor = admin.obtener_datos_por_id(
                "floors",tienda.get("floor_id"));
        // With no floor row the level is empty, so the label ends in "<local> " with a trailing
        // space; with local "105" and floor "Piso 1" it ends in "105 Piso 1".
        String nivel = "";
        if (floor!=null) {
            nivel = floor.get("nombre");
        }
        objetos.get(5).setText(getString(R.string.local)
                + ": " + tienda.get("local") + " " + nivel);
        objetos.get(15).setText(tienda.get("nombre"));

        String horario_1 = getString(R.string.horario_entre_semana);

        // Logs a screen view plus a "Tienda"/"consultar" event whose label joins the store and
        // mall names with "-".
        AppController.tracker.setScreenName(
                "vista_4a");
        AppController.tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Tienda")
                .setAction("consultar")
                .setLabel(
                        tienda.get("nombre")+"-"+mall.get("nombre"))
                .build());

        // The times are expected as "HH:MM:SS"; dropping the last three characters removes ":SS",
        // so "09:30:00" becomes "09:30". Shorter values or a non-numeric hour throw here or in the
        // parseInt calls below.
        String horario_entre_inicio = tienda.get("horario_entre_inicio").substring(
                0, tienda.get("horario_entre_inicio").length() - 3);
        String horario_entre_fin = tienda.get("horario_entre_fin").substring(
                0, tienda.get("horario_entre_fin").length() - 3);
        String horario_fin_inicio = tienda.get("horario_fin_inicio").substring(
                0, tienda.get("horario_fin_inicio").length() - 3);
        String horario_fin_fin = tienda.get("horario_fin_fin").substring(
                0, tienda.get("horario_fin_fin").length() - 3);

        // The first two characters are the hour: "09:30" gives 9 and "18:00" gives 18.
        int hora_entre_inicio = Integer.parseInt(horario_entre_inicio.substring(0, 2));
        int hora_entre_fin = Integer.parseInt(horario_entre_fin.substring(0, 2));
        int hora_fin_inicio = Integer.parseInt(horario_fin_inicio.substring(0, 2));
        int hora_fin_fin = Integer.parseInt(horario_fin_fin.substring(0, 2));

        // What is left is the ":MM" suffix, for example ":30", which the branches below append to
        // the 12-hour hour.
        horario_entre_inicio = horario_entre_inicio.substring(2);
        horario_entre_fin = horario_entre_fin.substring(2);
        horario_fin_inicio = horario_fin_inicio.substring(2);
        horario_fin_fin = horario_fin_fin.substring(2);

        // Hours above 12 lose 12 and are marked PM, hour 12 stays 12 and is PM, hour 0 becomes 12
        // AM, and any other lower hour is marked AM with its leading zero dropped, because the int
        // is concatenated back onto the ":MM" suffix.
        if (hora_entre_inicio > 12) {
            // For example, 18 and ":00" become "6:00 PM".
            hora_entre_inicio = hora_entre_inicio - 12;
            horario_entre_inicio = hora_entre_inicio + horario_entre_inicio + " PM";
        } else if (hora_entre_inicio < 12) {
            // For example, 9 and ":30" become "9:30 AM", and 0 and ":00" become "12:00 AM".
            horario_entre_inicio = (hora_entre_inicio == 0 ? 12 : hora_entre_inicio) + horario_entre_inicio + " AM";
        } else {
            horario_entre_inicio = hora_entre_inicio + horario_entre_inicio + " PM";
        }

        if (hora_entre_fin > 12) {
            hora_entre_fin = hora_entre_fin - 12;
            horario_entre_fin = hora_entre_fin + horario_entre_fin + " PM";
        } else if (hora_entre_fin < 12) {
            horario_entre_fin = (hora_entre_fin == 0 ? 12 : hora_entre_fin) + horario_entre_fin + " AM";
        } else {
            horario_entre_fin = hora_entre_fin + horario_entre_fin + " PM";
        }

        if (hora_fin_inicio > 12) {
            hora_fin_inicio = hora_fin_inicio - 12;
            horario_fin_inicio = hora_fin_inicio + horario_fin_inicio + " PM";
        } else if (hora_fin_inicio < 12) {
            horario_fin_inicio = (hora_fin_inicio == 0 ? 12 : hora_fin_inicio) + horario_fin_inicio + " AM";
        } else {
            horario_fin_inicio = hora_fin_inicio + horario_fin_inicio + " PM";
        }

        if (hora_fin_fin > 12) {
            hora_fin_fin = hora_fin_fin - 12;
            horario_fin_fin = hora_fin_fin + horario_fin_fin + " PM";
        } else if (hora_fin_fin < 12) {
            horario_fin_fin = (hora_fin_fin == 0 ? 12 : hora_fin_fin) + horario_fin_fin + " AM";
        } else {
            horario_fin_fin = hora_fin_fin + horario_fin_fin + " PM";
        }

        // Equal start and end strings, for example both "12:00 AM" from "00:00:00", show "--:--"
        // instead of a range.
        if (horario_entre_inicio.equals(horario_entre_fin)) {
            horario_1 += " --:--";
        } else {
            horario_1 += " " + horario_entre_inicio;
            horario_1 += " - " + horario_entre_fin;
        }

        String horario_2 = getString(R.string.horario_fin_semana);
        // The same rule as the weekday hours, with the test written the other way round.
        if (!horario_fin_inicio.equals(horario_fin_fin)){
            horario_2 += " " + horario_fin_inicio;
            horario_2 += " - " + horario_fin_fin;
        } else {
            horario_2 += " --:--";
        }

        objetos.get(6).setText(horario_1);
        objetos.get(7).setText(horario_2);
        // The logo URL joins the server base, the store id and the logo file name, for example id
        // 7 and logo "a.png" give base + "files/tienda/logo/7/a.png".
        String url_logo = admin.web + "files/tienda/logo/"+tienda.get(
                "id") + "/" + tienda.get("logo");
        descargar_imagen((NetworkImageView) objetos.get(0).getElemento(),
                url_logo);
        // Chooses between the offline map image and the WebView floor plan.
        get_mapa(tienda);

        // The value "sp" or an empty string hides the web link row; pagina_web must not be null
        // because equals is called on it.
        String pg = tienda.get("pagina_web");
        LinearLayout lnl3 = (LinearLayout) findViewById(R.id.lnl3);
        if (!pg.equals("sp") && !pg.isEmpty()) {
            if (!pg.startsWith("https://") && !pg.startsWith("http://")){
                pg = "http://" + pg;
            }
            final String pag = pg;
            lnl3.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pag));
                            startActivity(browserIntent);
                        } catch (Exception e1) {
                            // If starting the browser throws, for example when no app handles the
                            // Uri, entry 25 of the errors array is shown as a toast.
                            admin.toast(getResources().getStringArray(R.array.errores)[25]);
                        }
                    }
                }
            );
        } else {
            // INVISIBLE keeps the row's space in the layout, unlike GONE.
            lnl3.setVisibility(View.INVISIBLE);
        }

        // Position 12 is the lnl2 row. The progress dialog is shown before the city query runs and
        // stays up until onRestart dismisses it.
        objetos.get(12).getElemento().setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    String[] popup = getResources().getStringArray(R.array.popup);
                    progress = ProgressDialog.show(vista_4a.this, null, popup[2], true);

                    Intent i;
                    i = new Intent(vista_4a.this, vista_4b.class);
                    i.putExtra("tienda_id", tienda.get("id"));
                    i.putExtra("tienda_name", tienda.get("nombre"));

                    String sql =
                        "SELECT "+
                        "   c.latitud as latitud, "+
                        "   c.longitud as longitud "+
                        "FROM "+
                        "   cities c, "+
                        "   malls m, "+
                        "   tiendas t "+
                        "WHERE "+
                        "   t.id= %tienda_id and "+
                        "   t.mall_id = m.id and "+
                        "   m.city_id = c.id";
                    // The store id is put into the SQL text by plain string replacement.
                    sql = sql.replace("%tienda_id", tienda.get("id"));

                    LinkedList<Hashtable<String, String>> ciudades = admin.obtener_datos_por_sql(sql);
                    Hashtable<String, String> ciudad = null;

                    // Only the first row of the city query is used. When the query returns null,
                    // or the city lacks a coordinate, vista_4b receives "0" for both coordinates.
                    if (ciudades!=null) {
                        // A non-null result must hold at least one row, because LinkedList.get(0)
                        // throws IndexOutOfBoundsException on an empty list.
                        ciudad = ciudades.get(0);
                    }
                    if (ciudad!=null && !ciudad.get("latitud").equals("null") && !ciudad.get("longitud").equals("null")) {
                        i.putExtra("latitud", ciudad.get("latitud"));
                        i.putExtra("longitud", ciudad.get("longitud"));
                    } else {
                        i.putExtra("latitud", "0");
                        i.putExtra("longitud", "0");
                    }

                    startActivity(i);
                }
            }
        );

        // Position 10 is the lnl1 row; it passes both the store id and its mall id to vista_4c.
        objetos.get(10).getElemento().setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i;
                    i = new Intent(vista_4a.this, vista_4c.class);
                    i.putExtra("tienda_id",tienda.get("id"));
                    i.putExtra("mall_id",tienda.get("mall_id"));
                    startActivity(i);
                }
            }
        );
    }

    /**
     *  Función para cargar el plano.
     *  @param url_mapa url de la imagen.
     *  @param lat valor de la latitud.
     *  @param lon valor de la longitud.
     * */
    private void cargar_plano(final String url_mapa, final String lat, final String lon) {
        myBrowser = (WebView) findViewById(R.id.web1);
        WebSettings webSettings = myBrowser.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The asset page must finish loading before ini and agregarMarcador exist in the page,
        // which is why both are called from onPageFinished.
        myBrowser.loadUrl("file:///android_asset/open_layers/ubicacion_tienda.html");

        myBrowser.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // Hides the loading indicator once the plan page is ready.
                findViewById(R.id.prb1).setVisibility(View.GONE);
                float height = convertir_a_pixeles();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // On KitKat and later the marker is added in the callback, so agregarMarcador
                    // runs only after ini has finished; the height is sent as a float string, for
                    // example "100.0px".
                    myBrowser.evaluateJavascript("ini(\""+url_mapa+"\", \""+height+"px\")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            agregar_marcador(lat, lon, "pin");
                        }
                    });
                } else {
                    // Before KitKat, both scripts are sent as javascript: URLs one after the
                    // other, with no callback in between.
                    myBrowser.loadUrl("javascript:ini(\""+url_mapa+"\", \""+height+"px\");");
                    agregar_marcador(lat, lon, "pin");
                }
            }
        });
    }

    /**
     * Funcion para recuperar el mapa de una ubicación
     * de la base de datos para mostrar la ubicación
     * de la tienda.
     * */
    private void get_mapa(Hashtable<String, String> tienda) {
        String lat = tienda.get("latitud");
        String lon = tienda.get("longitud");
        String[] errores = getResources().getStringArray(R.array.errores);
        // Without both coordinates, entry 19 of the errors array is shown, and the map image
        // (position 1) is given the offline drawable for both its default and error image.
        if(lat==null || lon==null || lat.isEmpty() || lon.isEmpty()) {
            admin.toast(errores[19]);
            NetworkImageView img_mapa = (NetworkImageView) objetos.get(1).getElemento();
            img_mapa.setErrorImageResId(R.drawable.mapa_offline);
            img_mapa.setDefaultImageResId(R.drawable.mapa_offline);
        } else {
            // With coordinates, the static map image is hidden but keeps its space, and the
            // WebView plan is shown instead.
            objetos.get(1).getElemento().setVisibility(View.INVISIBLE);
            final Hashtable<String, String> floor = admin.obtener_datos_por_id(
                    "floors",tienda.get("floor_id"));
            if (floor!=null) {
                // The plan image URL joins the server base, the floor id and the floor's photo
                // name; with no floor row, entry 18 of the errors array is shown and no plan is
                // loaded.
                String url_m = admin.web + "files/floor/foto/" + tienda.get("floor_id") + "/" + floor.get("foto");
                cargar_plano(url_m,lat,lon);
            } else {
                admin.toast(errores[18]);
            }
        }
    }

    /**
     *  Funcion para recuperar el id de un recurso.
     * */
    public int getResId(String variableName, Class<?> c) {
        // Always searches the "drawable" type in this app's package; getIdentifier returns 0 when
        // no resource has that name.
        return getResources().getIdentifier(variableName, "drawable", getApplicationContext().getPackageName());
    }

    /**
     *  Funcion para descargar una imagen desde una url.
     * */
    public void descargar_imagen(NetworkImageView niv,String url) {
        // Volley's NetworkImageView loads the image asynchronously through the shared ImageLoader
        // from AppController, so this returns before the image arrives.
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        niv.setImageUrl(url, imageLoader);
    }

    /**
     * Función para obtener los banners que se deben mostrar en la vista.
     * */
    private void get_banners(int tienda_id) {
        // When no banner row is found, these empty strings are passed to init_slider.
        String url_b = "";
        String url_accion = "";
        Hashtable<String, String> banner = null;

        // For an id of zero or less, the query is skipped and init_slider is not called at all.
        if (tienda_id > 0) {
            String sql =
                "SELECT "+
                "   b.id as id, "+
                "   b.imagen as imagen, "+
                "   b.pagina_web as pagina_web "+
                "FROM "+
                "   banners b, "+
                "  banner_tiendas b_t "+
                "WHERE "+
                "   b_t.tienda_id=%tienda_id and "+
                "   b_t.banner_id = b.id";
            sql = sql.replace("%tienda_id", (tienda_id+""));

            LinkedList<Hashtable<String, String>> banners = admin.obtener_datos_por_sql(sql);

            if (banners != null) {
                // Only the first banner linked to the store is used; a non-null result must hold
                // at least one row.
                banner = banners.get(0);
            }
            if (banner != null) {
                url_b = admin.web + "files/banner/imagen/"+banner.get("id")+"/"+banner.get("imagen");
                url_accion = banner.get("pagina_web");
            }

            admin.init_slider(getWindow().getDecorView(), url_b, url_accion);
        }
    }

    /**
     * Función para convertir el tamaña en dp del mapa
     * que se encuntra en el dimens.xml, a pixeles.
     * @return valor del tamaño del mapa en pixeles.
     * */
    private float convertir_a_pixeles() {
        Resources r = getResources();
        // getDimension returns the dimension already converted to pixels for this screen's
        // density.
        float px = r.getDimension(R.dimen.mapa_tienda_height);
        Log.i("convertir_a_pixeles", px+" px");
        // Below 100 px the value is kept; from 100 up to 450 px it loses 200, so 300 becomes 100;
        // from 450 px up it loses 400, so 600 becomes 200.
        if (px<100) {

        } else if (px<450) {
            px=px-200;
        } else {
            px=px-400;
        }
        return px;
    }

    /**
     *  Función para agregar un marcador al mapa
     *  en las coordenadas especificadas.
     *  @param lat valor de la latitud.
     *  @param lon valor de la longitud.
     *  @param icono el nombre del icono.
     * */
    private void agregar_marcador(String lat, String lon, String icono) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The page function takes longitude before latitude, followed by the fixed label
            // 'Nada', two true flags and the icon name; the callback ignores the result.
            myBrowser.evaluateJavascript("agregarMarcador(\""+lon+"\",\""+lat+"\",'Nada',true,true,\""+icono+"\")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            myBrowser.loadUrl("javascript:agregarMarcador(\""+lon+"\",\""+lat+"\",'Nada',true,true,\""+icono+"\");");
        }
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        // Dismisses the dialog shown before opening vista_4b; progress stays null if that row was
        // never tapped.
        if (progress != null) {
            progress.dismiss();
        }
    }
}
