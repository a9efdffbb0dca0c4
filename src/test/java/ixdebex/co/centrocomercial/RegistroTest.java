/*
 * Exercises registration. formulario() syncs the catalogue, opens vista_1, moves to the form and
 * picks a department so that its cities load. llenar() then fills every field and presses send.
 * The tests check the toast, the next started activity, the user map kept in servidores.usuarios
 * and the ya_registro preference. Input that fails validation must neither reach servidores nor
 * set ya_registro. A send that is refused or gets no valid answer leaves the form open.
 */
package ixdebex.co.centrocomercial;

import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import ixdebex.co.principal.Administrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** vista_1 and the registration form vista_1a. */
public class RegistroTest extends Base {

	private vista_1a formulario() throws Exception {
		sincronizar();
		vista_1 inicio = abrir(vista_1.class);
		inicio.findViewById(R.id.btn1).performClick();
		vista_1a pantalla = seguir(inicio, vista_1a.class);
		((Spinner) pantalla.findViewById(R.id.spn2)).setSelection(4); // Valle del Cauca: Cali
		ShadowLooper.idleMainLooper();
		return pantalla;
	}

	private static void llenar(vista_1a p, String nombre, String email, String cemail, int edad, int sexo, String barrio) {
		// Toasts are cleared first so that ultimo_toast reflects only this send.
		ShadowToast.reset();
		((EditText) p.findViewById(R.id.txt1)).setText(nombre);
		((EditText) p.findViewById(R.id.txt2)).setText(email);
		((EditText) p.findViewById(R.id.txt3)).setText(cemail);
		((Spinner) p.findViewById(R.id.spn1)).setSelection(edad);
		((RadioGroup) p.findViewById(R.id.rdg1)).check(sexo);
		((EditText) p.findViewById(R.id.txt7)).setText(barrio);
		// btn1 sends the form. Every field is set before it, so each call replaces whatever the
		// previous call entered.
		p.findViewById(R.id.btn1).performClick();
	}

	@Test
	public void registro_llega_al_servidor_y_abre_vista_2() throws Exception {
		vista_1a pantalla = formulario();
		// Age position 3 and radio rdb2 are expected to arrive on the server as edad 3 and sexo 2,
		// with city_id 3 for the chosen department's city and group_id 2.
		llenar(pantalla, "Ana Ruiz", "ana@correo.co", "ana@correo.co", 3, R.id.rdb2, "San Fernando");
		assertEquals(vista_2.class.getName(), siguiente(pantalla).getComponent().getClassName());
		// Index 1 of R.array.popup is the toast for a successful registration.
		assertEquals(pantalla.getResources().getStringArray(R.array.popup)[1], ultimo_toast());
		Map<String, String> usuario = servidores.usuarios.get("ana@correo.co");
		assertEquals("Ana Ruiz|3|2|San Fernando|3|2", usuario.get("nombres") + "|" + usuario.get("edad") + "|" + usuario.get("sexo")
				+ "|" + usuario.get("barrio") + "|" + usuario.get("city_id") + "|" + usuario.get("group_id"));
		assertTrue(preferencias().getBoolean("ya_registro", false));
		assertEquals("Ana Ruiz", preferencias().getString("nombres", null));
		assertEquals("ana@correo.co", preferencias().getString("email", null));
	}

	@Test
	public void registro_avisa_datos_malos_y_correo_repetido() throws Exception {
		vista_1a p = formulario();
		String[] errores = p.getResources().getStringArray(R.array.errores);
		// Each field is broken in turn. An empty barrio, age position 0 and no sex chosen each
		// give errores[2], because check(-1) clears the radio group.
		llenar(p, "Luis", "luis@correo.co", "luis@correo.co", 2, R.id.rdb1, "");
		assertEquals(errores[2], ultimo_toast());
		llenar(p, "Luis", "luis@correo.co", "luis@correo.co", 0, R.id.rdb1, "Centro");
		assertEquals(errores[2], ultimo_toast());
		llenar(p, "Luis", "luis@correo.co", "luis@correo.co", 2, -1, "Centro");
		assertEquals(errores[2], ultimo_toast());
		// A confirmation that differs from the address gives errores[3], and an address without
		// "@" gives errores[4].
		llenar(p, "Luis", "luis@correo.co", "lucho@correo.co", 2, R.id.rdb1, "Centro");
		assertEquals(errores[3], ultimo_toast());
		llenar(p, "Luis", "luis.correo.co", "luis.correo.co", 2, R.id.rdb1, "Centro");
		assertEquals(errores[4], ultimo_toast());
		assertNull(shadowOf(p).getNextStartedActivity());
		assertFalse(servidores.usuarios.containsKey("luis@correo.co"));
		assertFalse(preferencias().getBoolean("ya_registro", false));

		// An entry already stored under this address makes servidores refuse it. The form then
		// shows the server's own message.
		servidores.usuarios.put("repetido@correo.co", new HashMap<String, String>());
		llenar(p, "Luis", "repetido@correo.co", "repetido@correo.co", 2, R.id.rdb1, "Centro");
		// That message arrives asynchronously, so the test waits for it.
		esperar(() -> "El correo ya está registrado".equals(ShadowToast.getTextOfLatestToast()));
		// refused: the form stays, to be sent again
		assertNull(shadowOf(p).getNextStartedActivity());
		assertFalse(preferencias().getBoolean("ya_registro", false));
	}

	/** A department without cities, no answer from the service, or an answer that is not its XML: the form stays. */
	@Test
	public void registro_sin_ciudades_o_sin_respuesta_se_queda() throws Exception {
		sincronizar();
		// Adds a department that has no city rows.
		admin().ejecutar_sql("insert into states (id, name) values (9, 'Vaupés')");
		vista_1a p = abrir(vista_1a.class);
		String[] errores = errores();
		Spinner departamentos = (Spinner) p.findViewById(R.id.spn2);
		departamentos.setSelection(4); // Valle del Cauca: Cali
		ShadowLooper.idleMainLooper();
		// Cali's department is chosen first and then the empty one. The city list must be emptied
		// instead of keeping Cali, so sending gives errores[2].
		departamentos.setSelection(5); // Vaupés: no cities
		ShadowLooper.idleMainLooper();
		llenar(p, "Luis", "luis@correo.co", "luis@correo.co", 2, R.id.rdb1, "Centro");
		assertEquals(errores[2], ultimo_toast());

		departamentos.setSelection(4);
		ShadowLooper.idleMainLooper();
		// Appending a path segment to Administrador.web points the request at a path the service
		// does not answer, which should give errores[1].
		Administrador.web += "nada/";
		llenar(p, "Luis", "luis@correo.co", "luis@correo.co", 2, R.id.rdb1, "Centro");
		esperar(() -> errores[1].equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		// processFinish is called directly with a body that is not the service's XML. That must
		// give the same errores[1] toast and leave the form in place.
		p.processFinish("<html><body>Error 500</body></html>");
		assertEquals(errores[1], ultimo_toast());
		assertNull(shadowOf(p).getNextStartedActivity());
		assertFalse(preferencias().getBoolean("ya_registro", false));
	}

	@Test
	public void vista_1_omitir_registro_abre_vista_2() throws Exception {
		vista_1 pantalla = abrir(vista_1.class);
		// btn2 skips registration but still sets ya_registro, so vista_0 routes to vista_2 on
		// later starts.
		pantalla.findViewById(R.id.btn2).performClick();
		assertEquals(vista_2.class.getName(), siguiente(pantalla).getComponent().getClassName());
		assertTrue(preferencias().getBoolean("ya_registro", false));
	}
}
