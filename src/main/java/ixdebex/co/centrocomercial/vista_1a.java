package ixdebex.co.centrocomercial;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import ixdebex.co.diseno.SpinnerAdapter_Texto;
import ixdebex.co.principal.Administrador;
import ixdebex.co.util.Animacion;

import com.daimajia.androidanimations.library.Techniques;
import com.jamper91.WebService.Asynchtask;
import com.jamper91.WebService.WebService;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Registration form. The web service calls processFinish with the XML response.
 */
public class vista_1a extends FragmentActivity implements Asynchtask {	
	
	private Administrador admin;
	private ArrayList<Animacion> objetos = new ArrayList<Animacion>();
	/**
	 * Each list matches its spinner's adapter position by position, so a selected index reads the
	 * row directly.
	 */
	LinkedList<Hashtable<String,String>> departamentos;
	LinkedList<Hashtable<String,String>> ciudades;
	LinkedList<Hashtable<String,String>> edades_2;
	private ProgressDialog progress;
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vista_1a);
		
		admin = Administrador.getInstance(this);
		
		init_gui();
	}

	private void animar(final int pos)
	{						
		objetos.get(pos).animar();
		if((pos+1)<objetos.size())
		{
			final int posi=pos+1;
			new Handler().postDelayed(new Runnable(){
			    public void run() {
			        animar(posi);
			    }
			}, 100);
		}
	}
	
	private void init_gui()
	{		
		admin.initMenu(this);
		
		//Ocultar barra de menu cuando es login
	    SharedPreferences prefs = admin.obtener_preferencias();
	    boolean ya_registro = prefs.getBoolean("ya_registro", false);
	    // The menu bar is hidden until the device has registered or skipped registration.
	    if(!ya_registro)
			findViewById(R.id.lnl_menu).setVisibility(View.GONE);
		
		Typeface helvetica_57 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_57.otf");
		Typeface helvetica_37 = Typeface.createFromAsset(getAssets(), "fonts/helvetica_37.otf");

		// Code reads fields from objetos by index: 2 name, 3 email, 4 confirm email, 5 age, 10
		// city, 11 neighbourhood. Insertion order must stay fixed.
		objetos.add(new Animacion(findViewById(R.id.img_logo), Techniques.SlideInDown));
		objetos.add(new Animacion(findViewById(R.id.lbl1), Techniques.FadeIn, helvetica_57));
		objetos.add(new Animacion(findViewById(R.id.txt1), Techniques.FadeIn, helvetica_37));
		objetos.add(new Animacion(findViewById(R.id.txt2), Techniques.FadeIn, helvetica_37));
		objetos.add(new Animacion(findViewById(R.id.txt3), Techniques.FadeIn, helvetica_37));
		objetos.add(new Animacion(findViewById(R.id.spn1), Techniques.FadeIn));
		objetos.add(new Animacion(findViewById(R.id.rdb1), Techniques.FadeIn, helvetica_37));
		objetos.add(new Animacion(findViewById(R.id.rdb2), Techniques.FadeIn, helvetica_37));
		objetos.add(new Animacion(findViewById(R.id.lbl2), Techniques.FadeIn, helvetica_57));
		objetos.add(new Animacion(findViewById(R.id.spn2), Techniques.FadeIn));
		objetos.add(new Animacion(findViewById(R.id.spn3), Techniques.FadeIn));
		objetos.add(new Animacion(findViewById(R.id.txt7), Techniques.FadeIn, helvetica_37));
		objetos.add(new Animacion(findViewById(R.id.btn1), Techniques.SlideInLeft, helvetica_57));
		
		// Animation starts immediately here, with no initial delay.
		animar(0);
		
		//Edades
		Spinner spn1 = (Spinner)objetos.get(5).getElemento();
		String[] edades = getResources().getStringArray(R.array.rangos_edad);
		this.edades_2 = new LinkedList<Hashtable<String,String>>();
		// Ids are positions: the first age range gets "0", the next "1", and so on. Validation
		// requires edad>0, so the first entry counts as not chosen.
		int i=0;
		for(String id:edades)
		{
			Hashtable<String,String> aux = new Hashtable<String,String>();
			aux.put("name", id);
			aux.put("id", i+"");
			i++;
			edades_2.add(aux);
		}
		
        SpinnerAdapter_Texto adapter = new SpinnerAdapter_Texto(this, edades_2);
        spn1.setAdapter(adapter);
		
		//Cargar departamentos
        Spinner spn2 = (Spinner)findViewById(R.id.spn2);
        // Rows must carry an "id" column, which the listener parses as an integer.
        departamentos= admin.obtener_datos_por_sql("select * from states order by name");
        SpinnerAdapter_Texto adapter1 = new SpinnerAdapter_Texto(this, departamentos);
        spn2.setAdapter(adapter1);
        
        //Cargar ciudades despues de selecionar un departamento
        spn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        		// position indexes departamentos in the same order the adapter shows.
        		int departamento_id = Integer.parseInt(departamentos.get(position).get("id"));
        		obtener_ciudades_por_departamento(departamento_id);
        	}
        	@Override
        	public void onNothingSelected(AdapterView<?> parent) {
        		
        	}
		});
	}
	
	public void on_click(View v)
    {
        switch (v.getId()) 
        {
            case R.id.btn1:
            {            	
            	registrar_usuario();            	
                break;
            }
            default:
            break;
        }
    }
	
	//Registramos al usuario en la base de datos
	private void registrar_usuario()
	{
		String errores[] = getResources().getStringArray(R.array.errores);
		
		//Obtenemos el valor que se ingreso en cada control
		String nombre = objetos.get(2).getText();
		String email = objetos.get(3).getText();
		String cemail = objetos.get(4).getText();
		int edad = Integer.parseInt(edades_2.get(objetos.get(5).getItemSelected()).get("id"));
		// Stays 0 when no radio button is checked, which fails validation.
		int sexo=0; // 1=masculino   2=femenino
		
		

		RadioGroup rdg1 = (RadioGroup)findViewById(R.id.rdg1);
		
		switch (rdg1.getCheckedRadioButtonId() ) 
        {
	        case R.id.rdb1:
	        	sexo=1;
	            break;
	        case R.id.rdb2:
	        	sexo=2;
	            break;
            default:
            break;
        }
		
		// ciudades holds the list last loaded for the chosen department, and spn3's position
		// indexes it. A department without cities leaves it null, and no city is chosen.
		int ciudad_id = ciudades == null ? 0 : Integer.parseInt(ciudades.get(objetos.get(10).getItemSelected()).get("id"));
		String barrio = objetos.get(11).getText();
		
		//Validar que todos los valores se hayan ingresado
		if(!nombre.isEmpty() && !email.isEmpty() && !cemail.isEmpty() && edad>0 &&
			sexo>0 && ciudad_id>0 && !barrio.isEmpty())
		{
			//Validar que email y cemail sean iguales
			if(email.equals(cemail))
			{
				//Validar que el email sea un email (Mejorar)
				if(admin.validar_email(email))
				{
					//Mostrar el progress dialog
					progress = ProgressDialog.show(this, null,getResources().getStringArray(R.array.popup)[0], true);
					
					
		            // Preparamos los datos para enviarlos por webservice
		            String url=admin.web+"users/add.xml";
		            // Only passed through to execute; the request data travels in parametros.
		            String[] datos = {""};
		             
		            Map<String, String> parametros= new HashMap<String, String>();
		            parametros.put("data[User][correo]", "" + email);
		            parametros.put("data[User][nombres]", "" + nombre);
		            parametros.put("data[User][edad]", "" + edad);
		            parametros.put("data[User][sexo]", "" + sexo);
		            parametros.put("data[User][barrio]", "" + barrio);
		            parametros.put("data[User][city_id]", "" + ciudad_id);
		            // group_id is always 2 for users registered here.
		            parametros.put("data[User][group_id]", "" + 2);
		            
		            WebService ws= new WebService(url, parametros, this, vista_1a.this, "");
		            ws.execute(datos);
		            
				  }
				else
				{
					//No es un email
					Toast.makeText(this, errores[4], Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				//Los emails deben coincidir
				Toast.makeText(this, errores[3], Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			//Llenar todos los campos obligatorios
			Toast.makeText(this, errores[2], Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Reloads spn3 for a department. With a null or empty result, spn3 is left empty.
	 */
	private void obtener_ciudades_por_departamento(int departamento_id)
	{
		String sql = "Select * from cities where state_id=%d order by name";
		// String.replace does the substitution, not String.format. For department 5 this gives
		// "where state_id=5".
		sql = sql.replace("%d",departamento_id+"");
		
		ciudades = admin.obtener_datos_por_sql(sql);
		if(ciudades!=null && ciudades.size()>0)
		{
			Spinner spn3 = (Spinner)objetos.get(10).getElemento();
			SpinnerAdapter_Texto adapter2 = new SpinnerAdapter_Texto(this, ciudades);
	        spn3.setAdapter(adapter2);
		}
		else
			((Spinner)objetos.get(10).getElemento()).setAdapter(null);
	}
	
	@Override
	public void processFinish(String xml) 
	{
		// Dismisses the progress dialog opened in registrar_usuario.
		String popup[] = getResources().getStringArray(R.array.popup);

		//Quitar el progress dialog
		progress.dismiss();
		
		Hashtable<String, String> datos = procesarXml(xml);
        // codigo "1" means success. Any other value shows the server's mensaje, and no answer the
        // missing connection; both leave the form as it is, to be sent again.
        if(datos != null && datos.get("codigo").equals("1"))
        {
        	//Usuario registrado (Mostrar mensaje en un toast)
        	Toast.makeText(this, popup[1], Toast.LENGTH_SHORT).show();
        }
        else
        {
        	//Mensaje que llego desde webservices
        	Toast.makeText(this, datos != null ? datos.get("mensaje") : getResources().getStringArray(R.array.errores)[1], Toast.LENGTH_SHORT).show();
        	return;
        }
        
        //Se guarda en el movil que ya se realizo el registro correctamente
    	SharedPreferences prefs = admin.obtener_preferencias();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ya_registro", true);
		// Name and email are read from the fields when the response arrives, not when the form was
		// sent.
		editor.putString("nombres", objetos.get(2).getText());//Se guarda el nombre de usuario y el email.
		editor.putString("email", objetos.get(3).getText());
        editor.commit();
        
        //Ir a la siguiente vista
        Intent i = new Intent(vista_1a.this, vista_2.class);	
		startActivity(i);		
	}
	
	
	//Funcion para procesar el XML enviado desde webservices
    private Hashtable<String, String> procesarXml(String xml){
        // Returns null for a null xml, when reading or parsing fails, or for a reply without
        // message, codigo or mensaje.
        Hashtable<String, String> hashtable = null; 
        if (xml != null) {
            hashtable = new Hashtable<String, String>();

            SAXBuilder builder = new SAXBuilder();
            // Entity references are kept as nodes instead of being expanded into the text.
            builder.setExpandEntities(false);
            try {
                Document document = builder.build(new StringReader(xml));
                Element rootNode = document.getRootElement();
                // Expects a message child of the root holding codigo and mensaje.
                Element message = rootNode.getChild("message");
                if (message == null || message.getChild("codigo") == null || message.getChild("mensaje") == null) return null;
                String codigo = message.getChildText("codigo");
                String mensaje = message.getChildText("mensaje");
                hashtable.put("codigo", codigo);
                hashtable.put("mensaje", mensaje);
            } catch (IOException io) {
                System.out.println(io.getMessage());
                hashtable = null;
            } catch (JDOMException jdomex) {
                System.out.println(jdomex.getMessage());
                hashtable = null;
            }
        }

        return hashtable;
    }
}
