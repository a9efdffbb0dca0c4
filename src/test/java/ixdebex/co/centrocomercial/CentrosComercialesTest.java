/*
 * Robolectric tests of the mall screens, run against the local web service that Base points the
 * app at. Each test first fills the local database through sincronizar and then opens a screen
 * with the intent it expects. It then clicks views, picks spinner rows, taps list rows and map
 * pins, and checks the texts, the next intent started, the toasts taken from errores, and the
 * JavaScript sent to the floor plan page. Some tests first change synced rows with sql to reach
 * edge cases.
 */
package ixdebex.co.centrocomercial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import ixdebex.co.principal.Administrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Malls (vista_3, vista_3a) and the mall page with its map, stores, floor plans and information (vista_3b..3g). */
public class CentrosComercialesTest extends Base {

	/** Chooses in the spinner the row whose "name" is nombre, as a user picks it. */
	private static void elegir(Spinner spinner, String nombre) {
		// The loop does not stop at a match, so the last matching row wins; with no match, the
		// assertion below fails.
		for (int i = 0; i < spinner.getCount(); i++)
			if (nombre.equals(((Hashtable<?, ?>) spinner.getItemAtPosition(i)).get("name")))
				spinner.setSelection(i);
		// Runs the main looper so that the spinner's selection listener fires before the list is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals(nombre, ((Hashtable<?, ?>) spinner.getSelectedItem()).get("name"));
	}

	/**
	 * Each name is followed by ";", for example "Moda Andina;Zapatos Paisa;".
	 */
	private static String nombres(ListView lista) {
		String nombres = "";
		for (int i = 0; i < lista.getCount(); i++)
			nombres += ((Hashtable<?, ?>) lista.getItemAtPosition(i)).get("name") + ";";
		return nombres;
	}

	private static Intent tocar_fila(ListView lista, String nombre) {
		for (int i = 0; i < lista.getCount(); i++)
			if (nombre.equals(((Hashtable<?, ?>) lista.getItemAtPosition(i)).get("name")))
				lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
		// Gives null when no row matched or the click started nothing.
		return shadowOf((Activity) lista.getContext()).getNextStartedActivity();
	}

	/** The info window of the map's pin labelled etiqueta (the stand-in map shows one a marker). */
	private static View pin(Activity pantalla, String etiqueta) {
		ShadowLooper.idleMainLooper();
		// Each child of the map fragment's view is one pin's info window.
		ViewGroup mapa = (ViewGroup) ((android.support.v4.app.FragmentActivity) pantalla).getSupportFragmentManager().findFragmentById(R.id.map).getView();
		for (int i = 0; i < mapa.getChildCount(); i++)
			if (etiqueta.equals(((TextView) mapa.getChildAt(i).findViewById(R.id.market_lbl1)).getText().toString()))
				return mapa.getChildAt(i);
		throw new AssertionError("sin pin " + etiqueta);
	}

	/** The user turns on GPS and network location, which vista_3a needs. */
	private static void ubicacion_activa() {
		ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	private static vista_3b centro(String mall_id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), vista_3b.class);
		intent.putExtra("mall_id", mall_id);
		return abrir(vista_3b.class, intent);
	}

	/**
	 * Goes through ejecutar_sql, so a failing statement is only logged and does not fail the test.
	 */
	private static void sql(String sql) {
		Administrador.getInstance(RuntimeEnvironment.getApplication()).ejecutar_sql(sql);
	}

	/** The last JavaScript call that the screen made on its page. */
	private static String js(Activity pantalla) {
		return shadowOf((WebView) pantalla.findViewById(R.id.web1)).getLastEvaluatedJavascript();
	}

	/** The page finishes loading, as the WebView reports it. */
	private static void cargar(Activity pantalla) {
		WebView web = (WebView) pantalla.findViewById(R.id.web1);
		// onPageFinished is called by hand with the last loaded URL, since no page load finishes
		// on its own here.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void ciudad_filtra_la_lista_y_una_fila_abre_el_centro() throws Exception {
		sincronizar();
		vista_3 pantalla = abrir(vista_3.class);
		ListView lista = (ListView) pantalla.findViewById(R.id.lst_datos);
		// All 6 malls show before a city is chosen.
		assertEquals(6, lista.getCount());
		elegir((Spinner) pantalla.findViewById(R.id.spn1), "Medellín");
		assertEquals("Los Naranjos;Plaza del Río;", nombres(lista));
		Intent intent = tocar_fila(lista, "Plaza del Río");
		assertEquals(vista_3b.class.getName(), intent.getComponent().getClassName());
		assertEquals("3", intent.getStringExtra("mall_id"));
	}

	@Test
	public void mapa_pide_ciudad_y_sus_pines_abren_el_centro() throws Exception {
		sincronizar();
		vista_3 pantalla = abrir(vista_3.class);
		pantalla.findViewById(R.id.lnl1).performClick();
		// Asking for the map without a city shows errores[0] and opens nothing.
		assertEquals(errores()[0], ultimo_toast());
		assertNull(shadowOf(pantalla).getNextStartedActivity());

		elegir((Spinner) pantalla.findViewById(R.id.spn1), "Cali");
		ubicacion_activa();
		pantalla.findViewById(R.id.lnl1).performClick();
		// The controller is kept so the map screen can be left and resumed below.
		ActivityController<vista_3a> controlador = seguir_controlador(pantalla, vista_3a.class);
		vista_3a mapa = controlador.get();
		assertEquals("3", mapa.getIntent().getStringExtra("city_id"));
		assertTrue(texto(mapa, R.id.lbl1).endsWith(" Cali"));
		// Cali's malls only, each once, also after coming back from a mall
		List<String> centros = Arrays.asList("Jardín Pacífico", "Paseo del Valle");
		assertEquals(centros, pines(mapa));
		pin(mapa, "Paseo del Valle").performClick();
		Intent intent = siguiente(mapa);
		assertEquals(vista_3b.class.getName(), intent.getComponent().getClassName());
		assertEquals("5", intent.getStringExtra("mall_id"));
		// Leaving and coming back must not duplicate the pins.
		controlador.pause().stop().restart().resume();
		assertEquals(centros, pines(mapa));
	}

	@Test
	public void centro_muestra_sus_datos_su_mapa_y_su_informacion() throws Exception {
		sincronizar();
		vista_3b pantalla = centro("1");
		assertEquals("Plaza del Parque", texto(pantalla, R.id.lbl1));
		assertEquals("Ciudad Bogotá", texto(pantalla, R.id.lbl2));
		assertEquals("Carrera 11 # 82-71", texto(pantalla, R.id.lbl3));
		assertEquals("Lunes a viernes: 10:00 AM - 9:00 PM", texto(pantalla, R.id.lbl4));
		assertEquals("Sábados, domingos y festivos: 10:00 AM - 8:00 PM", texto(pantalla, R.id.lbl5));
		// img3 dials the mall's phone number.
		pantalla.findViewById(R.id.img3).performClick();
		Intent llamada = siguiente(pantalla);
		assertEquals(Intent.ACTION_DIAL, llamada.getAction());
		assertEquals("tel:6017441000", llamada.getDataString());

		pantalla.findViewById(R.id.img8).performClick();
		vista_3c mapa = seguir(pantalla, vista_3c.class);
		assertTrue(pin(mapa, "Plaza del Parque").isShown());

		pantalla.findViewById(R.id.lnl3).performClick();
		vista_3d informacion = seguir(pantalla, vista_3d.class);
		assertTrue(texto(informacion, R.id.lbl2).startsWith("El centro comercial Plaza del Parque tiene 100 locales"));
	}

	@Test
	public void tiendas_del_centro_por_categoria_abren_la_tienda() throws Exception {
		sincronizar();
		vista_3b centro = centro("1");
		centro.findViewById(R.id.lnl1).performClick();
		vista_3f pantalla = seguir(centro, vista_3f.class);
		ListView lista = (ListView) pantalla.findViewById(R.id.lst_datos);
		// All four stores of mall 1 show before a category is picked.
		assertEquals("Moda Andina;Sabor Criollo;TecnoMundo;Zapatos Paisa;", nombres(lista));
		elegir((Spinner) pantalla.findViewById(R.id.spn1), "Moda");
		assertEquals("Moda Andina;Zapatos Paisa;", nombres(lista));
		Intent intent = tocar_fila(lista, "Zapatos Paisa");
		assertEquals(vista_4a.class.getName(), intent.getComponent().getClassName());
		assertEquals("4", intent.getStringExtra("tienda_id"));
	}

	@Test
	public void planos_pasan_de_piso_y_filtran_puntos() throws Exception {
		sincronizar();
		vista_3b centro = centro("1");
		centro.findViewById(R.id.lnl2).performClick();
		vista_3g pantalla = seguir(centro, vista_3g.class);
		String plano = Administrador.web + "files/floor/foto/";
		View anterior = pantalla.findViewById(R.id.img1), proximo = pantalla.findViewById(R.id.img2);
		cargar(pantalla);
		assertEquals("Centro comercial Plaza del Parque - Piso 1", texto(pantalla, R.id.lbl1));
		// The first floor's plan image is passed to the page's ini function once the page finishes
		// loading.
		assertTrue(js(pantalla).startsWith("ini(\"" + plano + "1/plano.png\""));
		assertEquals(View.INVISIBLE, anterior.getVisibility());

		proximo.performClick();
		cargar(pantalla);
		assertEquals("Centro comercial Plaza del Parque - Piso 2", texto(pantalla, R.id.lbl1));
		assertTrue(js(pantalla).startsWith("ini(\"" + plano + "2/plano.png\""));
		// On the last floor the next arrow is hidden; on the first floor the previous arrow is
		// hidden.
		assertEquals(View.INVISIBLE, proximo.getVisibility());
		anterior.performClick();
		cargar(pantalla);
		assertEquals("Centro comercial Plaza del Parque - Piso 1", texto(pantalla, R.id.lbl1));
		assertEquals(View.VISIBLE, proximo.getVisibility());

		pantalla.findViewById(R.id.lnl4).performClick();
		// Each point filter sends one marker with its coordinates and icon and colors its own
		// label orange.
		assertEquals("agregarMarcador(\"50\",\"90\",'Nada',true,true,\"ic_info\")", js(pantalla));
		int naranja = pantalla.getResources().getColor(R.color.naranja);
		assertEquals(naranja, ((TextView) pantalla.findViewById(R.id.lbl5)).getCurrentTextColor());
		pantalla.findViewById(R.id.lnl1).performClick();
		assertEquals("agregarMarcador(\"90\",\"15\",'Nada',true,true,\"ic_banos\")", js(pantalla));
		assertEquals(naranja, ((TextView) pantalla.findViewById(R.id.lbl2)).getCurrentTextColor());
		// Picking a second filter takes the orange off the first filter's label.
		assertTrue(naranja != ((TextView) pantalla.findViewById(R.id.lbl5)).getCurrentTextColor());
	}

	/** The city map: a city without coordinates shows errores[7]; with location off it asks for it (errores[5]) until it is on. */
	@Test
	public void mapa_sin_coordenadas_o_sin_ubicacion() throws Exception {
		sincronizar();
		// City 1 loses its latitude; in the synced data that city is Bogotá.
		sql("update cities set latitud=null where id=1");
		vista_3 pantalla = abrir(vista_3.class);
		Spinner ciudades = (Spinner) pantalla.findViewById(R.id.spn1);
		elegir(ciudades, "Bogotá");
		pantalla.findViewById(R.id.lnl1).performClick();
		assertEquals(errores()[7], ultimo_toast());
		assertNull(shadowOf(pantalla).getNextStartedActivity());

		elegir(ciudades, "Cali");
		pantalla.findViewById(R.id.lnl1).performClick();
		// Location has not been turned on in this test, so the map screen opens with the alert.
		ActivityController<vista_3a> mapa = Robolectric.buildActivity(vista_3a.class, siguiente(pantalla)).setup();
		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(errores()[5], shadowOf(alerta).getMessage());
		assertEquals("", texto(mapa.get(), R.id.lbl1));
		alerta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, siguiente(mapa.get()).getAction());
		ubicacion_activa();
		// Resuming after location is on fills in the city label.
		mapa.pause().resume();
		assertTrue(texto(mapa.get(), R.id.lbl1).endsWith(" Cali"));
	}

	/** Hours at the edges of the 12-hour form, an empty phone and a mall without location. */
	@Test
	public void centro_con_horas_limite_sin_telefono_ni_ubicacion() throws Exception {
		sincronizar();
		sql("update malls set horario_entre_inicio='00:15:00', horario_entre_fin='12:30:00', horario_fin_inicio='13:45:00',"
				+ " horario_fin_fin='00:00:00', telefono='', latitud=null where id=2");
		vista_3b pantalla = centro("2");
		// 00:15 shows as 12:15 AM and 12:30 as 12:30 PM.
		assertEquals("Lunes a viernes: 12:15 AM - 12:30 PM", texto(pantalla, R.id.lbl4));
		// 13:45 shows as 1:45 PM and 00:00 as 12:00 AM.
		assertEquals("Sábados, domingos y festivos: 1:45 PM - 12:00 AM", texto(pantalla, R.id.lbl5));
		pantalla.findViewById(R.id.img3).performClick();
		assertEquals(errores()[8], ultimo_toast());
		pantalla.findViewById(R.id.img8).performClick();
		assertEquals(errores()[7], ultimo_toast());
		assertNull(shadowOf(pantalla).getNextStartedActivity());
	}

	/** A mall without floors leaves with errores[14]; a point kind without points on the floor clears the map and shows errores[15]. */
	@Test
	public void planos_sin_pisos_o_sin_puntos() throws Exception {
		sincronizar();
		sql("delete from floors where mall_id=2");
		// Floor 1 keeps no points of kind 6, which the lnl6 filter shows.
		sql("delete from flooors_points where floor_id=1 and point_id=6");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), vista_3g.class);
		intent.putExtra("mall_id", "2");
		intent.putExtra("mall_name", "Portal de la Sabana");
		vista_3g sin_pisos = abrir(vista_3g.class, intent);
		assertEquals(errores()[14], ultimo_toast());
		assertTrue(sin_pisos.isFinishing());

		// The same intent is reused with only mall_id changed to a mall that has floors.
		intent.putExtra("mall_id", "1");
		vista_3g pantalla = abrir(vista_3g.class, intent);
		cargar(pantalla);
		pantalla.findViewById(R.id.lnl6).performClick();
		assertEquals(errores()[15], ultimo_toast());
		assertEquals("limpiar_marcadores()", js(pantalla));
	}
}
