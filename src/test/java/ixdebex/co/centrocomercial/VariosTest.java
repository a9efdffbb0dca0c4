/*
 * Robolectric tests that drive the promotions, contact, menu, about, new-version and QR screens
 * through their views. They check what the screens produce: photo lists, toasts, the started
 * intents, and sent mails. Tests that read promotions or malls call sincronizar first. State is
 * shared across tests, so this file undoes what it changes: the app database through a rolled-back
 * transaction, and shared preferences by removing the keys it set.
 */
package ixdebex.co.centrocomercial;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import ixdebex.co.principal.Administrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Promotions (vista_6), contact (vista_7), the menu bar with vista_9 and vista_11, and the QR reader (vista_10). */
public class VariosTest extends Base {

	/**
	 * Messages are read from the app's own string arrays, so the assertions compare with exactly
	 * what the screens show, such as errores[23].
	 */
	private static String[] arreglo(int id) {
		return RuntimeEnvironment.getApplication().getResources().getStringArray(id);
	}

	/**
	 * setSelection only queues the spinner's selection callback on the main looper; idling runs
	 * it, so the screen has reacted before the caller asserts.
	 */
	private static void elegir(Activity pantalla, int spinner, int posicion) {
		((Spinner) pantalla.findViewById(spinner)).setSelection(posicion);
		ShadowLooper.idleMainLooper();
	}

	/** The photo addresses that lnl1 shows, in order. */
	private static List<String> fotos(Activity pantalla) {
		// The list keeps the children's order, so assertEquals on it checks the layout order as
		// well as the photos.
		LinearLayout lnl1 = (LinearLayout) pantalla.findViewById(R.id.lnl1);
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < lnl1.getChildCount(); i++) urls.add((String) ReflectionHelpers.getField(lnl1.getChildAt(i), "mUrl"));
		return urls;
	}

	/**
	 * For example, promotion 4 gives Administrador.web + "files/promocione/foto/4/promo.png".
	 */
	private static String foto(int promocion) {
		return Administrador.web + "files/promocione/foto/" + promocion + "/promo.png";
	}

	@Test
	public void promociones_por_ciudad_y_por_centro_comercial() throws Exception {
		sincronizar();
		vista_6 pantalla = abrir(vista_6.class);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);	// the entrance animations end
		elegir(pantalla, R.id.spn1, 1);	// Bogotá: malls 1 and 2, promotion 13 deleted by the server
		assertEquals(Arrays.asList(foto(4), foto(3), foto(2), foto(1)), fotos(pantalla));
		elegir(pantalla, R.id.spn2, 2);	// Portal de la Sabana
		assertEquals(Arrays.asList(foto(4), foto(3)), fotos(pantalla));
		// endTransaction runs without setTransactionSuccessful, so the delete is discarded; that
		// is why spn2 at 0 shows all four photos again afterwards.
		SQLiteDatabase db = Administrador.getInstance(pantalla).getWritableDatabase();
		db.beginTransaction();	// rolled back: the tests share the app's database
		try {
			db.execSQL("delete from promociones where mall_id = 1");
			elegir(pantalla, R.id.spn2, 1);	// Plaza del Parque, now without promotions
			// errores[23] is the toast for a mall with no promotions, and lnl1 must be emptied
			// rather than keep the previous photos.
			assertEquals(arreglo(R.array.errores)[23], ultimo_toast());
			assertTrue(fotos(pantalla).isEmpty());
		} finally {
			db.endTransaction();
		}
		elegir(pantalla, R.id.spn2, 0);	// "Centro comercial": the city's promotions again
		assertEquals(Arrays.asList(foto(4), foto(3), foto(2), foto(1)), fotos(pantalla));
		// Position 0 of spn1 hides the scroll view scr1 and brings back the help panel lnl3.
		elegir(pantalla, R.id.spn1, 0);	// "Ciudad": the help panel again
		assertEquals(View.VISIBLE, pantalla.findViewById(R.id.lnl3).getVisibility());
		assertEquals(View.GONE, pantalla.findViewById(R.id.scr1).getVisibility());
	}

	@Test
	public void contacto_envia_el_mensaje_con_nombre_y_correo() throws Exception {
		// The name and email are stored so the mail body can carry them; they are removed at the
		// end.
		preferencias().edit().putString("nombres", "Ana Pérez").putString("email", "ana@correo.example").commit();
		// The mail list may already hold mails from other tests, so the new one is looked up at
		// index antes.
		final int antes = servidores.correos.size();
		vista_7 pantalla = abrir(vista_7.class);
		// With the message still empty, the click only shows errores[21] and sends nothing.
		pantalla.findViewById(R.id.btn1).performClick();
		assertEquals(arreglo(R.array.errores)[21], ultimo_toast());
		((EditText) pantalla.findViewById(R.id.txt1)).setText("Quiero más parqueaderos");
		pantalla.findViewById(R.id.btn1).performClick();
		// Polls until the mail arrives; the count is then checked again to rule out a second send.
		esperar(new Callable<Boolean>() {
			public Boolean call() { return servidores.correos.size() > antes; }
		});
		assertEquals(antes + 1, servidores.correos.size());
		String cuerpo = servidores.correos.get(antes);
		assertTrue(cuerpo, cuerpo.contains("Ana Pérez") && cuerpo.contains("ana@correo.example") && cuerpo.contains("Quiero más parqueaderos"));
		// The success toast popup[4] and the finish are checked only after the latest dialog has
		// closed.
		esperar(new Callable<Boolean>() {
			public Boolean call() { return !ShadowDialog.getLatestDialog().isShowing(); }
		});
		assertEquals(arreglo(R.array.popup)[4], ultimo_toast());
		assertTrue(pantalla.isFinishing());
		preferencias().edit().remove("nombres").remove("email").commit();
	}

	@Test
	public void contacto_sin_servicio_de_correo_se_queda_con_el_error() throws Exception {
		// Mails now go to a path with no mail service, so sending should fail with a toast
		// starting "Error: " and the screen should stay open.
		Administrador.web_correo = Administrador.web + "sin_servicio/";
		vista_7 pantalla = abrir(vista_7.class);
		((EditText) pantalla.findViewById(R.id.txt1)).setText("Hola");
		pantalla.findViewById(R.id.btn1).performClick();
		esperar(new Callable<Boolean>() {
			public Boolean call() { return !ShadowDialog.getLatestDialog().isShowing(); }
		});
		assertTrue(ultimo_toast().startsWith("Error: "));
		assertFalse(pantalla.isFinishing());
	}

	@Test
	public void el_menu_abre_sus_pantallas_y_las_paginas() throws Exception {
		vista_8 pantalla = abrir(vista_8.class);
		// Buttons and expected screens pair by index; lnl_informacion opens vista_8 itself.
		int[] botones = {R.id.lnl_inicio, R.id.lnl_qr, R.id.lnl_contacto, R.id.lnl_informacion, R.id.lnl_acerca};
		Class<?>[] vistas = {vista_2.class, vista_10.class, vista_7.class, vista_8.class, vista_9.class};
		for (int i = 0; i < botones.length; i++) {
			pantalla.findViewById(botones[i]).performClick();
			assertEquals(vistas[i].getName(), siguiente(pantalla).getComponent().getClassName());
		}
		// pantalla is finishing but still handles clicks, so the same instance opens vista_9
		// below.
		pantalla.findViewById(R.id.lnl_atras).performClick();
		assertTrue(pantalla.isFinishing());

		pantalla.findViewById(R.id.lnl_acerca).performClick();
		vista_9 acerca = seguir(pantalla, vista_9.class);
		int[] imagenes = {R.id.img2, R.id.img3};
		// Paired by index with imagenes: each image opens its page's address with ACTION_VIEW.
		int[] paginas = {R.string.web_acecolombia, R.string.web_ixdebex};
		for (int i = 0; i < imagenes.length; i++) {
			acerca.findViewById(imagenes[i]).performClick();
			Intent intent = siguiente(acerca);
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(acerca.getString(paginas[i]), intent.getDataString());
		}

		// vista_11 opens the address stored under ul_nueva_version when its button is pressed.
		preferencias().edit().putString("ul_nueva_version", "http://127.0.0.1/centrocomercial-10.apk").commit();
		vista_11 nueva = abrir(vista_11.class);
		nueva.findViewById(R.id.btn1).performClick();
		Intent intent = siguiente(nueva);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/centrocomercial-10.apk", intent.getDataString());
		preferencias().edit().remove("ul_nueva_version").commit();
	}

	@Test
	public void qr_abre_el_centro_comercial_o_la_tienda() throws Exception {
		sincronizar();
		vista_10 pantalla = abrir(vista_10.class);
		while (shadowOf(pantalla).getNextStartedActivity() != null);	// vista_1c's
		// Portal de la Sabana is mall 2, the same mall as spn2 position 2 in the promotions test.
		pantalla.onQRCodeRead("Centro Comercial-Portal de la Sabana¬a¬b", new PointF[0]);
		Intent intent = siguiente(pantalla);
		assertEquals(vista_3b.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("mall_id"));
		// TecnoMundo is in malls 1, 3, 4 and 5: the mall picks store 8
		pantalla.onQRCodeRead("Tienda-Plaza del Río¬TecnoMundo¬c", new PointF[0]);
		intent = siguiente(pantalla);
		assertEquals(vista_4a.class.getName(), intent.getComponent().getClassName());
		// TecnoMundo's name alone matches several stores; the mall named before ¬ narrows it to
		// store 8.
		assertEquals("8", intent.getStringExtra("tienda_id"));
		pantalla.onQRCodeRead("Tienda-Plaza del Río¬Casa Lejana¬c", new PointF[0]);
		// A store not found in that mall gives errores[24], and assertNull confirms that no screen
		// was started.
		assertEquals(arreglo(R.array.errores)[24], ultimo_toast());
		assertNull(shadowOf(pantalla).getNextStartedActivity());
	}
}
