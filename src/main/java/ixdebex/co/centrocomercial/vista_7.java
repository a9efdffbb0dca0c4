/*
 * Contact form: the user types a message in txt1, taps btn1, and the text is mailed through a JSON
 * POST to an endpoint under Administrador.web_correo. The stored name and email from the shared
 * preferences are put in front of the text as HTML paragraphs. A progress dialog is opened before
 * the request and closed in the Volley callbacks. A sent or queued status shows a success toast
 * and closes the screen. processFinish and procesarXml handle an XML reply holding codigo and
 * mensaje for the Asynchtask interface, then open vista_2.
 */
package ixdebex.co.centrocomercial;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import ixdebex.co.principal.Administrador;
import ixdebex.co.principal.AppController;
import ixdebex.co.util.Animacion;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.jamper91.WebService.Asynchtask;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class vista_7 extends FragmentActivity implements Asynchtask {

    private Administrador admin;
    /**
     * Created in enviar_mensaje and dismissed in the callbacks and processFinish, so those must
     * not run before a message has been sent.
     */
    private ProgressDialog progress;
    /**
     * Animated views in order; index 3 is txt1, whose text enviar_mensaje reads.
     */
    private ArrayList<Animacion> objetos = new ArrayList<Animacion>();

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.vista_7 );

        admin = Administrador.getInstance( this );
        init_gui();
    }

    /**
     * Starts view pos and posts itself for the next one 100 ms later until the list ends.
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

        objetos.add( new Animacion( findViewById( R.id.img1 ), Techniques.SlideInLeft ) );
        objetos.add( new Animacion( findViewById( R.id.lbl1 ), Techniques.SlideInRight, helvetica_57 ) );
        objetos.add( new Animacion( findViewById( R.id.lbl2 ), Techniques.SlideInRight, helvetica_37 ) );
        // enviar_mensaje reads objetos.get(3), so reordering these adds changes which view's text
        // gets sent.
        objetos.add( new Animacion( findViewById( R.id.txt1 ), Techniques.SlideInUp, helvetica_37 ) );
        objetos.add( new Animacion( findViewById( R.id.btn1 ), Techniques.SlideInUp, helvetica_37 ) );
        new Handler().postDelayed( new Runnable() {
            public void run() { animar( 0 ); }
        } , 10 );
    }

    /**
     * Receives the clicked view; only btn1 triggers anything.
     */
    public void on_click( View v ) {
        switch( v.getId() ) {
            case R.id.btn1:
                enviar_mensaje();
                break;
        }
    }

    /**
     * Sends the message when txt1 is not empty, otherwise toasts entry 21 of errores. A missing
     * name or email in the preferences becomes "Sin información". Example: name X, email Y and
     * text T give <p>Nombres: X</p><p>Email: Y</p>T.
     */
    private void enviar_mensaje() {
        String mensaje = objetos.get( 3 ).getText();
        if( !mensaje.isEmpty() ) {
            String[] popup = getResources().getStringArray( R.array.popup );
            SharedPreferences prefs = admin.obtener_preferencias();
            String nombres = prefs.getString( "nombres", "Sin información" );
            String email = prefs.getString( "email", "Sin información" );
            mensaje = "<p>Nombres: " + nombres + "</p><p>Email: " + email + "</p>" + mensaje;

            // Indeterminate dialog with entry 3 of popup as its text; it stays open until a
            // callback closes it.
            progress = ProgressDialog.show(this, null, popup[3], true);
            makeJsonObjectRequest( nombres, mensaje, email );
        }
        else {
            String[] errores = getResources().getStringArray( R.array.errores );
            admin.toast( errores[21] );
        }
    }

    @Override
    public void processFinish( String xml ) {
        // Closes the dialog and reads the reply. Codigo 1 toasts popup entry 4; any other code
        // toasts the reply's mensaje; an unreadable reply toasts entry 1 of errores. In each case
        // vista_2 is started afterwards.
        String[] popup = getResources().getStringArray( R.array.popup );
        progress.dismiss();
        Hashtable<String, String> datos = procesarXml( xml );

        // get("codigo") cannot be null here, because procesarXml only returns a table that holds
        // both keys.
        if( datos != null && datos.get( "codigo" ).equals( "1" ) ) {
            admin.toast( popup[4] );
        }
        else
            admin.toast( datos != null ? datos.get( "mensaje" ) : getResources().getStringArray( R.array.errores )[1] );
        Intent i = new Intent( this, vista_2.class );
        startActivity( i );
    }

    /**
     * Reads codigo and mensaje from the message child of the root element. Returns null for null
     * input, when parsing fails, or for a reply without message, codigo or mensaje.
     */
    private Hashtable<String, String> procesarXml( String xml ) {
        Hashtable<String, String> hashtable;

        if( xml != null ) {
            hashtable = new Hashtable<String, String>();
            SAXBuilder builder = new SAXBuilder();
            // no external entities are resolved from the received XML
            builder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            builder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            try {
                Document document = builder.build( new StringReader( xml ) );
                Element root = document.getRootElement();
                Element message = root.getChild("message");
                if( message == null || message.getChild("codigo") == null || message.getChild("mensaje") == null ) return null;
                String codigo = message.getChildText("codigo");
                String mensaje = message.getChildText("mensaje");

                hashtable.put("codigo", codigo );
                hashtable.put("mensaje", mensaje);
            } catch (IOException io) {
                System.out.println(io.getMessage());
                hashtable = null;
            } catch (JDOMException jdomex) {
                System.out.println(jdomex.getMessage());
                hashtable = null;
            }
        }
        else
            hashtable = null;


        return hashtable;
    }

    private void makeJsonObjectRequest( String nombres, String mensaje, String email ) {
        JSONObject jsonBody = null;
        try {
            // Request template with sender, subject and a recipient marker; the html value is
            // replaced below.
            String json =
            "{" +
            "    \"key\":\"YOUR_MANDRILL_API_KEY\"," +
            "  \"message\":{" +
            "      \"to\":[" +
            "        {" +
            "          \"type\":\"to\"," +
            "        \"email\":\"%correo\"" +
            "      }" +
            "    ]," +
            "    \"html\":\"%mensaje\"," +
            "    \"from_name\":\"Remitente\"," +
            "    \"from_email\":\"remitente@correo.example\"," +
            "    \"subject\":\"Mensaje de contacto de Centro Comercial\"" +
            "  }" +
            "}";

            // The recipient is fixed, so every contact message goes to the same address, whoever
            // wrote it.
            json = json.replace("%correo", "contacto@destino.example");
            jsonBody = new JSONObject( json );
            // the message text is set through the JSON API so quotes and line breaks are escaped
            jsonBody.getJSONObject( "message" ).put( "html", mensaje );
            // Logs the whole message object, including the user's text and stored contact data.
            Log.i("makeJsonObjectRequest", jsonBody.getJSONObject( "message" ).toString() );
        }catch( JSONException e1 ) {
            e1.printStackTrace();
        }

        // POST to web_correo + messages/send.json; Volley delivers both listeners on the main
        // thread.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest( Request.Method.POST, Administrador.web_correo + "messages/send.json", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse( JSONObject response ) {
                try {
                    progress.dismiss();
                    // getString throws JSONException when status or email is missing; the catch
                    // below then shows the exception text in a long toast.
                    String status = response.getString( "status" );
                    String email = response.getString( "email" );

                    // respuesta satisfactoria, o correo en la cola de envio
                    if( status.equals("sent") || status.equals("queued") ) {
                        String[] popups = getResources().getStringArray( R.array.popup );
                        admin.toast(popups[4]);
                        // After a sent or queued status the contact screen closes. Any other
                        // status closes the dialog, shows nothing and stays on the screen.
                        onBackPressed();
                    }

                } catch ( JSONException e ) {
                    e.printStackTrace();
                    Toast.makeText( getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG ).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                Log.i("makeJsonObjectRequest", String.valueOf( error.getMessage() ) );
                // On a network or server error the dialog is closed and the error text is toasted;
                // the typed message stays for another try.
                progress.dismiss();
                Toast.makeText( getApplicationContext(), "Error: " + error.getMessage(), Toast.LENGTH_LONG ).show();
            }
        });
        // Queued on the app-wide Volley queue; this method returns before the reply arrives.
        AppController.getInstance().addToRequestQueue( jsonObjReq );
    }
    private void makeJsonArrayRequest() { }
}
