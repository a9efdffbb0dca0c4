/*
 * Keeps one shared SQLite helper for the app's local database, plus the app's preferences and a
 * few screen helpers (network check, toasts, the slider image and the bottom menu). Every query
 * goes through consultar, which turns each row into a column-to-text map and gives null instead of
 * an empty list. sincronizar reads the last applied log id from the opciones table and posts it,
 * with the stored version, to the web service. The reply is handled in three steps: procesarXml
 * extracts the logs and also fills the version and url_version fields, traducir_sql rewrites each
 * statement for SQLite, and ejecutar_sql runs it. The id is then stored and the request repeats
 * until a reply brings no logs.
 */
package ixdebex.co.principal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.jamper91.WebService.Asynchtask;
import com.jamper91.WebService.WebService;

import ixdebex.co.centrocomercial.R;
import ixdebex.co.centrocomercial.vista_10;
import ixdebex.co.centrocomercial.vista_2;
import ixdebex.co.centrocomercial.vista_7;
import ixdebex.co.centrocomercial.vista_8;
import ixdebex.co.centrocomercial.vista_9;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Base de datos local (las tablas las crea vista_1c con assets/db.sql), preferencias y utilidades de las pantallas.
 */
public class Administrador extends SQLiteOpenHelper {

    /**
     * Base URL of the web service, read from a system property with a local default; it is public
     * and static so it can be reassigned before any request is built.
     */
    public static String web = System.getProperty("centrocomercial.web", "http://127.0.0.1:8080/");
    public static String web_correo = System.getProperty("centrocomercial.correo", "https://mandrillapp.com/api/1.0/");

    /**
     * AppController.clearApplicationData deletes the database by this same name, so both must stay
     * in step.
     */
    static final String base_datos = "centro_comercial.db";
    /**
     * Package-visible so that AppController can close it and set it back to null, which makes the
     * next getInstance open a fresh helper.
     */
    static Administrador instancia;

    /**
     * Holds the application context rather than the caller's, because this singleton outlives any
     * single activity.
     */
    private Context contexto;
    /**
     * Set just before a sync request is sent and cleared when its reply arrives, so a second call
     * in between returns without sending anything.
     */
    private boolean sincronizando = false;
    /**
     * Written by procesarXml on each parsed reply and read right afterwards in the sincronizar
     * callback.
     */
    private String version, url_version;

    /**
     * Schema version is fixed at 1, so onUpgrade is never called.
     */
    private Administrador(Context contexto) {
        super(contexto.getApplicationContext(), base_datos, null, 1);
        this.contexto = contexto.getApplicationContext();
    }

    /**
     * The context is used only on the first call; later calls return the existing helper whatever
     * context they pass.
     */
    public static synchronized Administrador getInstance(Context contexto) {
        if (instancia == null) {
            instancia = new Administrador(contexto);
        }
        return instancia;
    }

    /**
     * Left empty because the tables are created by running SQL from outside this helper, not by
     * the helper itself.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int anterior, int nueva) {
    }

    /**
     * A SQL NULL comes back from getString as null, and String.valueOf turns it into the text
     * "null". That matters because Hashtable rejects null values, and it is why callers compare
     * against "null". If two columns share a name, the later one overwrites the earlier one in the
     * row map.
     */
    private LinkedList<Hashtable<String, String>> consultar(String sql, String... parametros) {
        LinkedList<Hashtable<String, String>> datos = new LinkedList<Hashtable<String, String>>();
        Cursor c = getReadableDatabase().rawQuery(sql, parametros);
        while (c.moveToNext()) {
            Hashtable<String, String> fila = new Hashtable<String, String>();
            for (int i = 0; i < c.getColumnCount(); i++) {
                fila.put(c.getColumnName(i), String.valueOf(c.getString(i)));
            }
            datos.add(fila);
        }
        c.close();
        // Callers must check for null, because no rows gives null and never an empty list.
        return datos.isEmpty() ? null : datos;
    }

    public LinkedList<Hashtable<String, String>> obtener_datos_por_sql(String sql, String... parametros) {
        return consultar(sql, parametros);
    }

    /**
     * A table name cannot be bound as a ? parameter, so it is pasted into the SQL as given.
     */
    public LinkedList<Hashtable<String, String>> obtener_datos_por_tabla(String tabla) {
        return consultar("select * from " + tabla);
    }

    /**
     * The id is bound as a parameter. For example, obtener_datos_por_id("malls", "1") gives the
     * first matching row, or null when there is none.
     */
    public Hashtable<String, String> obtener_datos_por_id(String tabla, String id) {
        LinkedList<Hashtable<String, String>> datos = consultar("select * from " + tabla + " where id=?", id);
        return datos == null ? null : datos.get(0);
    }

    /** valor llega como literal SQL (ya entre comillas si es texto). */
    public LinkedList<Hashtable<String, String>> obtener_datos_por_columna(String tabla, String columna, String valor) {
        // For example, columna "name" and valor "'Moda'" build select * from t where name='Moda'.
        return consultar("select * from " + tabla + " where " + columna + "=" + valor);
    }

    public LinkedList<Hashtable<String, String>> obtener_datos_por_columna(String tabla, String columna, String valor, String orden) {
        // The order by clause is appended as given, so orden "name" sorts the rows by name in
        // ascending order.
        return consultar("select * from " + tabla + " where " + columna + "=" + valor + " order by " + orden);
    }

    public void ejecutar_sql(String sql) {
        // A failing statement is only logged, under the tag ejecutar_sql; the caller gets no
        // signal.
        if (!ejecutar_sql2(sql)) {
            Log.e("ejecutar_sql", sql);
        }
    }

    /** Sin aviso si falla: las lineas de los assets pueden haberse ejecutado en una sincronizacion anterior. */
    public boolean ejecutar_sql2(String sql) {
        try {
            // execSQL runs a single statement and returns no rows.
            getWritableDatabase().execSQL(sql);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /** Cada campo es {columna, literal SQL}. */
    public void insertar(String tabla, LinkedList<String[]> campos) {
        // Column names and literals are joined in the same order. For example,
        // {{"id","1"},{"name","'Moda'"}} builds insert into t (id,name) values (1,'Moda').
        String columnas = "", valores = "";
        for (String[] campo : campos) {
            columnas += (columnas.isEmpty() ? "" : ",") + campo[0];
            valores += (valores.isEmpty() ? "" : ",") + campo[1];
        }
        ejecutar_sql("insert into " + tabla + " (" + columnas + ") values (" + valores + ")");
    }

    public SharedPreferences obtener_preferencias() {
        // The file name must match the one that AppController.clearApplicationData clears.
        return contexto.getSharedPreferences("Centro_Comercial", Context.MODE_PRIVATE);
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no network, which counts as offline.
        NetworkInfo red = cm.getActiveNetworkInfo();
        return red != null && red.isConnected();
    }

    public void toast(String mensaje) {
        Toast.makeText(contexto, mensaje, Toast.LENGTH_SHORT).show();
    }

    public boolean validar_email(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Devuelve el elemento guardado en la lista si ya esta, o el texto dado si no. */
    public String buscar_elemento(Vector<String> lista, String texto) {
        // Matching uses equals. For example, with the list ["a","b"], "b" returns the list's own
        // instance of "b", and "c" returns "c" itself.
        int i = lista.indexOf(texto);
        return i < 0 ? texto : lista.get(i);
    }

    /** Muestra url en el R.id.slider de la pantalla y abre url_accion al tocarlo. */
    public void init_slider(View vista, String url, final String url_accion) {
        NetworkImageView slider = (NetworkImageView) vista.findViewById(R.id.slider);
        // The offline picture shows while the image loads and also when loading fails.
        slider.setDefaultImageResId(R.drawable.foto_offline_cc);
        slider.setErrorImageResId(R.drawable.foto_offline_cc);
        slider.setImageUrl(url, AppController.getInstance().getImageLoader());
        // The text "null" is checked because consultar turns NULL columns into that text. Clearing
        // the listener removes one set by an earlier call on the same view.
        if (url_accion == null || url_accion.isEmpty() || url_accion.equals("null")) {
            slider.setOnClickListener(null);
            return;
        }
        slider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_accion)));
                } catch (ActivityNotFoundException e) {
                    // Shows errores[25] when no installed app can open the link.
                    toast(contexto.getResources().getStringArray(R.array.errores)[25]);
                }
            }
        });
    }

    /**
     * Every id wired here must exist in the activity's layout, or findViewById returns null and
     * the call fails.
     */
    public void initMenu(final Activity actividad) {
        actividad.findViewById(R.id.lnl_atras).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actividad.onBackPressed();
            }
        });
        // The ids and the screens are paired by position, so both arrays must keep the same length
        // and order; lnl_inicio opens vista_2.
        int[] ids = {R.id.lnl_inicio, R.id.lnl_qr, R.id.lnl_contacto, R.id.lnl_informacion, R.id.lnl_acerca};
        Class<?>[] vistas = {vista_2.class, vista_10.class, vista_7.class, vista_8.class, vista_9.class};
        for (int i = 0; i < ids.length; i++) {
            // A final copy per iteration, so each listener opens its own screen.
            final Class<?> vista = vistas[i];
            actividad.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actividad.startActivity(new Intent(actividad, vista));
                }
            });
        }
    }

    /**
     * En segundo plano pide al servicio web los logs posteriores a la ultima sincronizacion, los aplica
     * y, si el servicio anuncia una version mayor que la guardada, deja guardada la nueva version.
     */
    public void sincronizar(final Activity actividad) {
        if (sincronizando || !isOnline()) return;
        // The opciones row holds the id of the last applied log; when it is missing, nothing is
        // sent.
        LinkedList<Hashtable<String, String>> datos = consultar("select valor from opciones where name=?", "ultima_sincronizacion");
        if (datos == null) return;
        sincronizando = true;
        Map<String, String> parametros = new HashMap<String, String>();
        parametros.put("data[Log][last_id]", datos.get(0).get("valor"));
        parametros.put("data[Log][version]", "" + obtener_preferencias().getInt("version", 0));
        // The WebService posts the parameters and hands the reply text to processFinish.
        WebService ws = new WebService(web + "logs/sincronizar.xml", parametros, actividad, new Asynchtask() {
            @Override
            public void processFinish(String xml) {
                // The flag is cleared before parsing, so an unreadable reply still allows later
                // syncs.
                sincronizando = false;
                LinkedList<HashMap<String, String>> logs = procesarXml(xml);
                if (logs == null) return;
                for (HashMap<String, String> log : logs) {
                    // Logs are applied in reply order and each id is stored right after its
                    // statement. A failing statement is only logged and its id still advances.
                    ejecutar_sql(traducir_sql(log.get("codigo")));
                    getWritableDatabase().execSQL("update opciones set valor=? where name=?", new Object[]{log.get("id"), "ultima_sincronizacion"});
                }
                // For example, with 3 stored and "4" received, nueva_version is set to true and
                // the download URL is saved; the stored version itself is not changed.
                if (version != null && Integer.parseInt(version) > obtener_preferencias().getInt("version", 0)) {
                    obtener_preferencias().edit().putBoolean("nueva_version", true).putString("ul_nueva_version", url_version).commit();
                }
                // Asks again until a reply brings no logs, which pages through the log.
                if (!logs.isEmpty()) sincronizar(actividad);
            }
        }, "");
        ws.execute("");
    }

    /** Convierte una sentencia del log de MySQL del servicio web en una valida para SQLite. */
    public String traducir_sql(String codigo) {
        // Drops the schema prefix. The word checks below rely on tokens split at single spaces.
        codigo = codigo.replace("`cc`.","");

        String[] elementos = codigo.split(" ");

        if(elementos[0].equals("DELETE")){
            // For example, DELETE `Mall` FROM `malls` AS `Mall` WHERE `Mall`.`id` = 1 loses the
            // alias, the AS and the dots, which leaves DELETE  FROM `malls`   WHERE `id` = 1.
            codigo = codigo.replace(elementos[1],"");
            codigo = codigo.replace("AS","");
            codigo = codigo.replace(".","");

        }
        else if(elementos[0].equals("UPDATE")){
            // Matches statements of the form UPDATE table AS alias LEFT JOIN; each alias is first
            // replaced by the table name written before its AS.
            if(elementos[4].equals("LEFT")){
                for(int i=0; i<elementos.length; i++){
                    String elemento = elementos[i];
                    if(elemento.equals("AS")){
                        String alias = elementos[i + 1];
                        String tabla = elementos[i - 1];
                        codigo = codigo.replace(alias, tabla);
                    }
                }


                elementos = codigo.split(" ");
                boolean empezar = false;
                // Elimino los AS
                for(int i=0; i<elementos.length; i++){
                    String elemento = elementos[i];
                    if(elemento.equals("AS")){
                        elementos[i] = "@";
                        elementos[i+1] = "@";
                    }
                }
                // Quito todo desde LEFT hasta SET
                for(int i=0; i<elementos.length; i++){
                    String elemento = elementos[i];
                    if(elemento.equals("LEFT")){
                        empezar = true;
                    }
                    else if(elemento.equals("SET")){
                        empezar = false;
                    }

                    // The SET token itself is kept, because empezar turns false before this check.
                    if(empezar) elementos[i] = "@";

                }

                // Lo vuelvo a juntar y lo dejo igual a una consulta valida.
                codigo = StringUtils.join(elementos, ' ');
                // elementos[1] is now the updated table's name, so its `table`. prefixes are
                // dropped from the columns.
                codigo = codigo.replace(elementos[1] + ".", "");
                codigo = codigo.replace("@ ","");
                codigo = codigo.replace("(","");
                codigo = codigo.replace(")","");
                codigo = codigo.replace(".`","`");

            }
            else if(elementos[2].equals("AS")){
                // For example, UPDATE `malls` AS `Mall` SET `Mall`.`name` = 'x' becomes UPDATE
                // `malls`   SET `name` = 'x'.
                codigo = codigo.replace(elementos[3], "");
                codigo = codigo.replace("AS", "");
                codigo = codigo.replace(".`", "`");
            }
        }
        return codigo;
    }

    /** Los logs (id, codigo) de la respuesta del servicio web; null si la respuesta no se entiende. */
    public LinkedList<HashMap<String, String>> procesarXml(String xml) {
        LinkedList<HashMap<String, String>> list;
        String codigo;
        if( xml != null ){
            list = new LinkedList<HashMap<String, String>>();
            SAXBuilder builder = new SAXBuilder();
            Document doc;
            try {
                doc = builder.build(new StringReader(xml));
                // The expected shape is a root element holding message, which holds version,
                // url_version and any number of logs elements. If message is missing, the next
                // line throws and the catch below gives null.
                Element message = doc.getRootElement().getChild("message");
                String id = "";
                try{
                    // These fields are set before the logs are read, so they keep this reply's
                    // values even when the logs fail to parse.
                    version = message.getChildText("version");
                    url_version = message.getChildText("url_version");
                    List<Element> list1 = message.getChildren("logs");
                    for(int i=0; i<list1.size(); i++){
                        // Each child of a logs element counts as one log, whatever its tag, and
                        // its codigo and id are read from it.
                        List<Element> list_Logs = list1.get(i).getChildren();
                        for(int j=0; j<list_Logs.size(); j++){
                            Element log = list_Logs.get(j);
                            codigo = log.getChildTextTrim("codigo");
                            id = log.getChildTextTrim("id");
                            HashMap<String, String> aux = new HashMap<String, String>();
                            aux.put("id", id  );
                            aux.put("codigo", codigo);

                            list.add(aux);
                        }
                    }
                }
                catch (Exception ex){
                    list = null;
                }
            } catch (IOException io) {
                // Read and parse errors are printed to standard output and give null, the same
                // result as a null reply.
                System.out.println(io.getMessage());
                list = null;
            } catch (JDOMException jdomex) {
                System.out.println(jdomex.getMessage());
                list = null;
            }
        }
        else{
            list = null;
        }

        return list;
    }
}
