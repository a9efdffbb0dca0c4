/*
 * Loads the app's data on first run and then opens the tutorial. When online, it animates the
 * screen and, after 500 ms, runs a background task that executes SQL lines from bundled asset
 * files. It then asks a web service for log entries after a stored id, runs each returned SQL
 * statement and saves the newest id. It repeats every 5 seconds until a batch comes back empty.
 * The sincronizando flag is shared by the task and the web loop so that only one of them runs at a
 * time. When offline, it shows an error and closes.
 */
package ixdebex.co.centrocomercial;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ixdebex.co.principal.Administrador;
import ixdebex.co.util.Animacion;

import com.daimajia.androidanimations.library.Techniques;
import com.jamper91.WebService.Asynchtask;
import com.jamper91.WebService.WebService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;


public class vista_1c extends FragmentActivity implements Asynchtask {

    private Administrador admin;
    /**
     * errores[1] is the offline message; sincronizacion entries 1 to 5 are the status texts shown
     * during loading.
     */
    private String[] errores;
    private String[] sincronizacion;
    private ArrayList<Animacion> objetos = new ArrayList<Animacion>();
    /**
     * True while the asset task or a web request is outstanding; sincronizar_internet refuses to
     * start while it is set.
     */
    private boolean sincronizando = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vista_1c);
        admin = Administrador.getInstance(this);

        // Los textos
        Resources r = getResources();
        errores = r.getStringArray(R.array.errores);
        sincronizacion = r.getStringArray(R.array.sincronizacion);

        // Compruebo si hay internet.
        if (admin.isOnline()) {
            init_gui();
            // Empiezo a sincronizar por internet
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new sincronizar_archivo().execute();
                }
            }, 500);
        } else {
            // Without a connection nothing is loaded: the user gets errores[1] and the activity
            // finishes.
            Toast.makeText(this, errores[1], Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Chains animations by index 100 ms apart, as in the other screens; pos must be within
     * objetos.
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

    public void init_gui() {
        Typeface helvetica_57 =  Typeface.createFromAsset(getAssets(), "fonts/helvetica_57.otf");
        Typeface helvetica_37 =  Typeface.createFromAsset(getAssets(), "fonts/helvetica_37.otf");

        objetos.add(new Animacion(findViewById(R.id.img_logo), Techniques.SlideInDown));
        // This label must stay at index 1, because onProgressUpdate writes status text to
        // objetos.get(1).
        objetos.add(new Animacion(findViewById(R.id.lbl1), Techniques.SlideInLeft, helvetica_57));

        objetos.add(new Animacion(findViewById(R.id.prb1), Techniques.FadeIn));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animar(0);
            }
        }, 100);
    }

    /**
     * Handles a web service response in one of three ways. A null parse marks the sync done and
     * opens vista_1. A non-empty batch is executed and another request is scheduled. An empty
     * batch means the sync is finished and opens the tutorial.
     */
    @Override
    public void processFinish(String xml) {
        SharedPreferences.Editor editor;
        LinkedList<HashMap<String, String>> datos = admin.procesarXml(xml);
        if( datos != null ) {

            if (datos.size() > 0) {
                // Ends up holding the id of the last row processed, so the stored position depends
                // on the row order of the response.
                String last_id = "";
                for(HashMap<String, String> dato : datos){
                    String codigo = dato.get("codigo");
                    codigo = admin.traducir_sql(codigo);
                    // Ejecuto la consulta en la BD
                    admin.ejecutar_sql(codigo);
                    last_id = dato.get("id");
                }
                // Actualizo el last_id
                String sql = "update opciones set valor=%last_id where name='ultima_sincronizacion'";
                // The id is inserted without quotes, e.g. last_id "42" gives "update opciones set
                // valor=42 where name='ultima_sincronizacion'".
                sql = sql.replace("%last_id", last_id);
                admin.ejecutar_sql(sql);

                // Debo seguir sincronizando se hara llamado a la función processFinish
                sincronizando=false;
                TextView lbl1 = (TextView) findViewById(R.id.lbl1);
                lbl1.setText("Sincronizando: " + last_id);
                // Requests the next batch 5000 ms later; the loop ends only when the server
                // returns no rows.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sincronizar_internet();
                    }
                }, 5000);
            }
            else {
                // Se sincronizo correctamente.

                TextView lbl1 = (TextView) findViewById(R.id.lbl1);
                // sincronizacion[5] is the completion text; hiding lnl1 removes the progress area.
                lbl1.setText(sincronizacion[5]);
                LinearLayout lnl1 = (LinearLayout) findViewById(R.id.lnl1);
                lnl1.setVisibility(View.INVISIBLE);

                // Cargo el layout principal.
                editor = admin.obtener_preferencias().edit();
                // Both flags are written together and commit() applies them before the tutorial
                // starts.
                editor.putBoolean("ya_sincronizo", true);
                editor.putBoolean("nueva_version", false);
                editor.commit();
                Intent i = new Intent(this, vista_tutorial.class);
                startActivity(i);
            }

        }
        else{
            // An unparsable response still records ya_sincronizo as true, but leaves nueva_version
            // untouched and opens vista_1 instead of the tutorial.
            editor = admin.obtener_preferencias().edit();
            editor.putBoolean("ya_sincronizo", true);
            editor.commit();

            Intent i = new Intent(this, vista_1.class);
            startActivity(i);
        }
    }

    /**
     * Reads the saved position from opciones and sends it as data[Log][last_id]. If no row exists,
     * it first inserts one with valor 0 and sends "0", so the server starts from the beginning.
     */
    public void sincronizar_internet() {
        if (!sincronizando) {
            sincronizando = true;
            String sql = "select * from opciones where name='ultima_sincronizacion'";
            LinkedList<Hashtable<String, String>> datos = admin.obtener_datos_por_sql(sql);
            Map<String, String> parametros = new HashMap<String, String>();
            String url_ws = admin.web + "logs/sincronizar_primera_vez_a.xml";
            if (datos != null) {
                // Only the first matching row is used.
                Hashtable<String, String> fila = datos.get(0);
                parametros.put("data[Log][last_id]", fila.get("valor"));
            } else {
                LinkedList<String[]> campos = new LinkedList<String[]>();

                String[] campo = {"name", "'ultima_sincronizacion'"};
                campos.add(campo);
                String[] campo2 = {"valor", "0"};
                campos.add(campo2);
                // Registro el ultimo log.
                admin.insertar("opciones", campos);
                parametros.put("data[Log][last_id]", "0");
            }

            // This activity is passed in as the Asynchtask, and processFinish handles what comes
            // back.
            WebService ws = new WebService(url_ws, parametros, this, this, "Sincronizando");
            ws.execute("");
        }
        else{
            // An overlapping call is only logged; nothing reschedules it.
            Log.i("Sincronizando", "No ha terminado la ultima sincronización");
        }
    }

    /**
     * Empty so the user cannot back out during loading.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Executes three asset files in order (db.sql, cities_1.sql, cities_2.sql), each only if the
     * previous one succeeded. It shows a status text on lbl1 before each file.
     */
    class sincronizar_archivo extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before work begins, so a sincronizar_internet call during the
            // file load is refused.
            sincronizando = true;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Sincronizo la base de datos
            boolean ok;
            String [] parametros = {"db.sql", sincronizacion[1]};
            publishProgress(parametros[1]);
            ok = sincronizar_archivo(parametros[0]);
            if( ok ){
                // Sincronizo el cities_1
                String [] parametros1 = {"cities_1.sql", sincronizacion[2]};
                publishProgress(parametros1[1]);
                ok = sincronizar_archivo(parametros1[0]);
                if(ok){
                    // Sincronizo el cities_2
                    String [] parametros2 = {"cities_2.sql", sincronizacion[3]};
                    publishProgress(parametros2[1]);
                    ok = sincronizar_archivo(parametros2[0]);
                    if(ok){
                        // This step only publishes sincronizacion[4]; no file is read after
                        // cities_2.sql.
                        String [] parametros3 = {"cities_2.sql", sincronizacion[4]};
                        publishProgress(parametros3[1]);
                    }
                }
            }

            // Returns true whatever ok ended as, so onPostExecute always goes on to the web sync.
            return true;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Assumes objetos index 1 is the lbl1 TextView added in init_gui.
            TextView lbl1 = (TextView)objetos.get(1).getElemento();
            lbl1.setText(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            resultado = aBoolean;
            // The flag must be cleared before the following sincronizar_internet call, which would
            // otherwise refuse to run.
            sincronizando=false;

            // Continua con la sincronización por internet.
            sincronizar_internet();
        }

        /**
         * Holds the value last passed to onPostExecute and is exposed through getResultado.
         */
        private boolean resultado = false;
        public boolean getResultado(){
            return resultado;
        }


        // Ejecuta cada linea del archivo de assets; informa fallo si no pudo leerlo entero.
        private boolean sincronizar_archivo(String name) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(getAssets().open(name)));

                String mLine = reader.readLine();
                while (mLine != null) {
                    // Blank lines are skipped and every other line runs as one statement, so a
                    // statement spanning several lines would be split and run in pieces.
                    if(!mLine.isEmpty()) admin.ejecutar_sql2(mLine);
                    mLine = reader.readLine();
                }
            } catch (IOException e) {
                // Any exception or error stops at the current line; lines already executed are not
                // undone here.
                return false;
            } catch (Exception e) {
                return false;
            } catch (Throwable e) {
                return false;
            } finally {
                try {
                    if (reader != null)
                        reader.close();
                } catch (IOException e) {
                    // A return inside finally replaces any earlier return. If reading failed and
                    // close also throws, the method reports true.
                    return true;
                }
            }

            return true;
        }

    }
}
