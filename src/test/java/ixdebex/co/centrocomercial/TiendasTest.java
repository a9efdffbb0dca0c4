/*
 * Walks the store, route and product screens under Robolectric after a sync of the test catalogue.
 * Spinners are driven by elegir, which finds an entry by its "name" and idles the looper so
 * dependent lists reload. Search boxes are driven by buscar, which waits for one suggestion and
 * completes it. Map markers are found by pin through their label, and the plan WebView is driven
 * by pagina_cargada, which fires onPageFinished so the screen issues its JavaScript calls. The
 * tests check the extras each screen passes on, the texts shown, and map pins before and after a
 * pause, stop, restart and resume. The rules at the end use tienda_de_prueba for edge data.
 */
package ixdebex.co.centrocomercial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ixdebex.co.principal.Administrador;
import ixdebex.co.principal.AppController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Store finder, store page, route and product search (vista_4, 4a, 4b, 4b_2, 4c, 4d, 5, 5a, 5b). */
public class TiendasTest extends Base {

	/**
	 * Every tiendas column that the copies below carry over, without id so a copy can take a new
	 * one. mall_id appears exactly once, so a single replace can swap it for a literal.
	 */
	private static final String COLUMNAS = "nombre,mall_id,category_id,floor_id,local,logo,latitud,longitud,pagina_web,"
			+ "horario_entre_inicio,horario_entre_fin,horario_fin_inicio,horario_fin_fin";

	@Test
	public void buscador_por_ciudad_abre_el_mapa_de_la_tienda() throws Exception {
		sincronizar();
		vista_4 buscador = abrir(vista_4.class);
		// Two seconds of looper time before the first choice lets the screen's startup work
		// finish.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		elegir(buscador, R.id.spn1, "Bogotá");
		// lnl1 is the panel holding the store list; it appears once a city is chosen.
		assertEquals(View.VISIBLE, buscador.findViewById(R.id.lnl1).getVisibility());
		AdapterView<?> lista = (AdapterView<?>) buscador.findViewById(R.id.lst_datos);
		assertEquals(Arrays.asList("Café Montaña", "Casa Viva", "Moda Andina", "Sabor Criollo", "TecnoMundo", "Zapatos Paisa"), nombres(lista.getAdapter()));
		// Position 2 of the name-sorted list is Moda Andina.
		lista.performItemClick(null, 2, 2);
		Intent mapa = siguiente(buscador);
		assertEquals(vista_4b_2.class.getName(), mapa.getComponent().getClassName());
		assertEquals("Moda Andina", mapa.getStringExtra("tienda_name"));
		// Coordinates travel as strings and are compared as text, so "4.7110" keeps its trailing
		// zero.
		assertEquals("4.7110", mapa.getStringExtra("latitud"));

		AutoCompleteTextView txt1 = (AutoCompleteTextView) buscador.findViewById(R.id.txt1);
		buscar(txt1, "Tecno");
		// Providers are enabled before the map screen starts, because it is built by
		// seguir_controlador.
		activar_gps();
		ActivityController<vista_4b_2> controlador = seguir_controlador(buscador, vista_4b_2.class);
		vista_4b_2 pantalla = controlador.get();
		assertEquals("Centros comerciales con TecnoMundo", texto(pantalla, R.id.lbl1));
		List<String> centros = Arrays.asList("Los Naranjos", "Paseo del Valle", "Plaza del Parque", "Plaza del Río");
		assertEquals(centros, pines(pantalla));
		pin(pantalla, "Los Naranjos").performClick();
		vista_4a tienda = seguir(pantalla, vista_4a.class);
		// Store 14 is TecnoMundo's row in Los Naranjos.
		assertEquals("14", tienda.getIntent().getStringExtra("tienda_id"));
		assertEquals("Centro comercial: Los Naranjos", texto(tienda, R.id.lbl9));
		// After a full lifecycle cycle, the pins must be the same, with none lost or duplicated.
		controlador.pause().stop().restart().resume();
		assertEquals(centros, pines(pantalla));

		// "Ciudad" again: the help panel instead of the old list, and a suggestion left in the search box has no city
		elegir(buscador, R.id.spn1, buscador.getString(R.string.ciudad));
		assertEquals(View.GONE, buscador.findViewById(R.id.lnl1).getVisibility());
		assertEquals(View.VISIBLE, buscador.findViewById(R.id.lnl2).getVisibility());
		buscar(txt1, "Tecno");
		// With no city chosen, the suggestion still opens the map, with latitud "0".
		assertEquals("0", seguir(buscador, vista_4b_2.class).getIntent().getStringExtra("latitud"));

		// a city without stored coordinates sends "0" too, so the map centres on the device
		admin().ejecutar_sql("update cities set latitud=null where id=1");
		elegir(buscador, R.id.spn1, "Bogotá");
		// The same position 2 is picked again, now in a city whose latitud is null.
		lista.performItemClick(null, 2, 2);
		assertEquals("0", siguiente(buscador).getStringExtra("latitud"));
	}

	@Test
	public void buscador_por_centro_y_categoria_abre_la_tienda() throws Exception {
		sincronizar();
		vista_4 buscador = abrir(vista_4.class);
		elegir(buscador, R.id.spn1, "Bogotá");
		// Choosing a mall narrows the list to its four stores, and category Moda narrows it to
		// two.
		elegir(buscador, R.id.spn2, "Plaza del Parque");
		AdapterView<?> lista = (AdapterView<?>) buscador.findViewById(R.id.lst_datos);
		assertEquals(Arrays.asList("Moda Andina", "Sabor Criollo", "TecnoMundo", "Zapatos Paisa"), nombres(lista.getAdapter()));
		elegir(buscador, R.id.spn3, "Moda");
		assertEquals(Arrays.asList("Moda Andina", "Zapatos Paisa"), nombres(lista.getAdapter()));
		lista.performItemClick(null, 1, 1);
		// Position 1 of the filtered list is Zapatos Paisa, store 4.
		assertEquals("4", siguiente(buscador).getStringExtra("tienda_id"));
		AutoCompleteTextView txt1 = (AutoCompleteTextView) buscador.findViewById(R.id.txt1);
		buscar(txt1, "Moda");
		assertEquals("Moda Andina", texto(seguir(buscador, vista_4a.class), R.id.lbl10));
		// Completing a suggestion opens the store page and empties the search box.
		assertEquals("", txt1.getText().toString());

		// another city after a mall and a category: its stores, and the categories back to their placeholder
		elegir(buscador, R.id.spn1, "Medellín");
		// After a city change, the category spinner holds only its placeholder.
		assertEquals(Arrays.asList(buscador.getString(R.string.categoria)), nombres(((Spinner) buscador.findViewById(R.id.spn3)).getAdapter()));
		assertEquals(Arrays.asList("Café Montaña", "Casa Viva", "Moda Andina", "Sabor Criollo", "TecnoMundo", "Zapatos Paisa"), nombres(lista.getAdapter()));
	}

	@Test
	public void pagina_de_la_tienda() throws Exception {
		sincronizar();
		// The page texts come from store 4's mall, category, floor and hours, with the hours shown
		// in 12-hour form.
		vista_4a pagina = tienda("4");
		assertEquals("Zapatos Paisa", texto(pagina, R.id.lbl10));
		assertEquals("Centro comercial: Plaza del Parque", texto(pagina, R.id.lbl9));
		assertEquals("Moda", texto(pagina, R.id.lbl2));
		assertEquals("Local: 215 Piso 2", texto(pagina, R.id.lbl3));
		assertEquals("Lunes a viernes: 10:00 AM - 8:00 PM", texto(pagina, R.id.lbl4));
		assertEquals("Sábados, domingos y festivos: 11:00 AM - 7:00 PM", texto(pagina, R.id.lbl5));
		// The last hit recorded by AppController.tracker joins the store and mall names with a
		// hyphen under "&el".
		Map<String, String> hit = AppController.tracker.hits.get(AppController.tracker.hits.size() - 1);
		assertEquals("Zapatos Paisa-Plaza del Parque", hit.get("&el"));
		ShadowWebView plano = pagina_cargada(pagina);
		// The first argument of ini is the floor plan URL, here floor 2's plan.
		assertEquals("ini(\"" + Administrador.web + "files/floor/foto/2/plano.png\"", plano.getLastEvaluatedJavascript().split(", ")[0]);
		// Answering the ini callback makes the screen place the store's marker at 75,70 with the
		// "pin" icon.
		plano.getLastEvaluatedJavascriptCallback().onReceiveValue(null);
		assertEquals("agregarMarcador(\"75\",\"70\",'Nada',true,true,\"pin\")", plano.getLastEvaluatedJavascript());

		// lnl3 opens the store's website through ACTION_VIEW, and lnl5 opens its mall's page with
		// mall_id 1.
		pagina.findViewById(R.id.lnl3).performClick();
		Intent web = siguiente(pagina);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.zapatospaisa.example.com", web.getDataString());
		pagina.findViewById(R.id.lnl5).performClick();
		vista_3b centro = seguir(pagina, vista_3b.class);
		assertEquals("1", centro.getIntent().getStringExtra("mall_id"));

		// on an xhdpi screen the plan's frame is 200dp, and the page gets that height as the code works it out
		RuntimeEnvironment.setQualifiers("xhdpi");
		pagina = tienda("4");
		// 200dp at the xhdpi density of 2 is 400 pixels, and the page gets "200.0px" as ini's
		// second argument.
		assertEquals(400, ((View) pagina.findViewById(R.id.web1).getParent()).getLayoutParams().height);
		assertEquals("\"200.0px\")", pagina_cargada(pagina).getLastEvaluatedJavascript().split(", ")[1]);
	}

	@Test
	public void mapa_de_los_otros_centros_de_la_tienda() throws Exception {
		sincronizar();
		vista_4a pagina = tienda("4");
		// lnl2 opens the map of the malls that have this store.
		pagina.findViewById(R.id.lnl2).performClick();
		activar_gps();
		ActivityController<vista_4b> controlador = seguir_controlador(pagina, vista_4b.class);
		vista_4b mapa = controlador.get();
		assertEquals("Centros comerciales con Zapatos Paisa", texto(mapa, R.id.lbl1));
		List<String> centros = Arrays.asList("Jardín Pacífico", "Los Naranjos", "Plaza del Parque");
		assertEquals(centros, pines(mapa));
		pin(mapa, "Jardín Pacífico").performClick();
		vista_4a otra = seguir(mapa, vista_4a.class);
		// Store 19 is Zapatos Paisa's row in Jardín Pacífico.
		assertEquals("19", otra.getIntent().getStringExtra("tienda_id"));
		assertEquals("Centro comercial: Jardín Pacífico", texto(otra, R.id.lbl9));
		controlador.pause().stop().restart().resume();
		assertEquals(centros, pines(mapa));

		// the store's city without a stored coordinate: "0" for both, so the map centres on the device
		admin().ejecutar_sql("update cities set longitud=null where id=1");
		pagina.findViewById(R.id.lnl2).performClick();
		Intent sin_ciudad = siguiente(pagina);
		// Both coordinates are sent as "0" even though only longitud is missing.
		assertEquals("0 0", sin_ciudad.getStringExtra("latitud") + " " + sin_ciudad.getStringExtra("longitud"));
	}

	@Test
	public void ruta_en_un_piso() throws Exception {
		sincronizar();
		vista_4d ruta = ruta("1", "Tecno");
		// Origin TecnoMundo (store 2) and destination Moda Andina (store 1) are both on floor 1,
		// so img2 stays invisible.
		assertEquals(2, ruta.getIntent().getIntExtra("tienda_origen_id", 0));
		assertEquals(1, ruta.getIntent().getIntExtra("tienda_destino_id", 0));
		assertEquals("Ruta de TecnoMundo a Moda Andina. Nivel: Piso 1", texto(ruta, R.id.lbl1));
		assertEquals(View.INVISIBLE, ruta.findViewById(R.id.img2).getVisibility());
		// On floor 1 the marker goes at 20,70 with the "pin" icon.
		assertEquals("agregarMarcador(\"20\",\"70\",'Nada',true,true,\"pin\")", marcador(ruta, 1));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// After three seconds, lnl_mensaje's alpha must still be 0 for a one-floor route.
		assertEquals(0f, ruta.findViewById(R.id.lnl_mensaje).getAlpha(), 0f);
	}

	@Test
	public void ruta_en_dos_pisos() throws Exception {
		sincronizar();
		vista_4d ruta = ruta("1", "Zap");
		// The origin is on floor 2, so the route starts there and marks it with the pin_azul icon.
		assertEquals("Ruta de Zapatos Paisa a Moda Andina. Nivel: Piso 2", texto(ruta, R.id.lbl1));
		assertEquals("agregarMarcador(\"75\",\"70\",'Nada',true,true,\"pin_azul\")", marcador(ruta, 2));
		final View mensaje = ruta.findViewById(R.id.lnl_mensaje);
		// On a two-floor route, lnl_mensaje's alpha rises above 0, and the test waits for that.
		esperar(() -> mensaje.getAlpha() > 0);
		// img2 switches to floor 1, hides itself and shows img1, which switches back to floor 2.
		ruta.findViewById(R.id.img2).performClick();
		assertEquals("Ruta de Zapatos Paisa a Moda Andina. Nivel: Piso 1", texto(ruta, R.id.lbl1));
		assertEquals("agregarMarcador(\"20\",\"70\",'Nada',true,true,\"pin\")", marcador(ruta, 1));
		assertEquals(View.INVISIBLE, ruta.findViewById(R.id.img2).getVisibility());
		assertEquals(View.VISIBLE, ruta.findViewById(R.id.img1).getVisibility());
		ruta.findViewById(R.id.img1).performClick();
		assertEquals("Ruta de Zapatos Paisa a Moda Andina. Nivel: Piso 2", texto(ruta, R.id.lbl1));
	}

	@Test
	public void productos_llevan_a_los_centros_y_sus_tiendas() throws Exception {
		sincronizar();
		vista_5 busqueda = abrir(vista_5.class);
		AdapterView<?> lista = (AdapterView<?>) busqueda.findViewById(R.id.lst_datos);
		// The list stays empty until a city, a category and a product are chosen.
		assertEquals(0, lista.getAdapter().getCount());
		buscar_producto(busqueda, "Bogotá");
		assertEquals(View.VISIBLE, busqueda.findViewById(R.id.lnl1).getVisibility());
		// In Bogotá, Camisas y blusas is sold in these two malls.
		assertEquals(Arrays.asList("Plaza del Parque", "Portal de la Sabana"), nombres(lista.getAdapter()));
		assertEquals("Camisas y blusas", AppController.tracker.hits.get(AppController.tracker.hits.size() - 1).get("&el"));
		// Position 1 opens that mall's stores for the product, with city, category, product and
		// mall in the header labels.
		lista.performItemClick(null, 1, 1);
		vista_5b tiendas = seguir(busqueda, vista_5b.class);
		assertEquals("Bogotá|Moda|Camisas y blusas|Portal de la Sabana", texto(tiendas, R.id.lbl2) + "|" + texto(tiendas, R.id.lbl3)
				+ "|" + texto(tiendas, R.id.lbl4) + "|" + texto(tiendas, R.id.lbl5));
		AdapterView<?> lista_b = (AdapterView<?>) tiendas.findViewById(R.id.lst_datos);
		assertEquals(Arrays.asList("Moda Andina"), nombres(lista_b.getAdapter()));
		lista_b.performItemClick(null, 0, 0);
		assertEquals("Centro comercial: Portal de la Sabana", texto(seguir(tiendas, vista_4a.class), R.id.lbl9));
	}

	@Test
	public void mapa_de_productos() throws Exception {
		sincronizar();
		vista_5 busqueda = abrir(vista_5.class);
		buscar_producto(busqueda, "Bogotá");
		busqueda.findViewById(R.id.lnl2).performClick();
		Intent intent = siguiente(busqueda);
		// lnl2 passes the chosen ids as int extras, all 1 here.
		assertEquals("1 1 1", intent.getIntExtra("city_id", 0) + " " + intent.getIntExtra("category_id", 0) + " " + intent.getIntExtra("product_id", 0));
		activar_gps();
		// vista_5a is built from the captured intent, so its extras drive the map.
		ActivityController<vista_5a> controlador = Robolectric.buildActivity(vista_5a.class, intent).setup();
		vista_5a mapa = controlador.get();
		assertEquals("Dónde encontrar Camisas y blusas", texto(mapa, R.id.lbl1));
		// Plaza del Parque once, though two of its stores sell the product
		List<String> centros = Arrays.asList("Plaza del Parque", "Portal de la Sabana");
		assertEquals(centros, pines(mapa));
		pin(mapa, "Plaza del Parque").performClick();
		vista_5b tiendas = seguir(mapa, vista_5b.class);
		assertEquals("Bogotá|Moda|Camisas y blusas|Plaza del Parque", texto(tiendas, R.id.lbl2) + "|" + texto(tiendas, R.id.lbl3)
				+ "|" + texto(tiendas, R.id.lbl4) + "|" + texto(tiendas, R.id.lbl5));
		AdapterView<?> lista = (AdapterView<?>) tiendas.findViewById(R.id.lst_datos);
		assertEquals(Arrays.asList("Moda Andina", "Zapatos Paisa"), nombres(lista.getAdapter()));
		lista.performItemClick(null, 1, 1);
		assertEquals("Zapatos Paisa", texto(seguir(tiendas, vista_4a.class), R.id.lbl10));
		controlador.pause().stop().restart().resume();
		assertEquals(centros, pines(mapa));

		// a city without coordinates: the map centres on the device's first fix
		admin().ejecutar_sql("update cities set latitud=null where id=1");
		mapa = Robolectric.buildActivity(vista_5a.class, intent).setup().get();
		// A simulated GPS fix at 4.6, -74.08 must become the camera target, since the city has no
		// coordinates.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(4.6);
		fix.setLongitude(-74.08);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		LatLng centro = ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().getCameraPosition().target;
		assertEquals("4.6 -74.08", centro.latitude + " " + centro.longitude);
	}

	// Rules

	@Test
	public void otra_ciudad_vacia_la_busqueda_de_productos() throws Exception {
		sincronizar();
		vista_5 busqueda = abrir(vista_5.class);
		Spinner categorias = (Spinner) busqueda.findViewById(R.id.spn2);
		// Before a city is chosen, spn2 holds only its placeholder.
		assertEquals(1, categorias.getCount());
		buscar_producto(busqueda, "Bogotá");
		// A city change empties the results, shows lnl3 and leaves one entry in the product
		// spinner.
		elegir(busqueda, R.id.spn1, "Medellín");
		assertEquals(0, ((AdapterView<?>) busqueda.findViewById(R.id.lst_datos)).getAdapter().getCount());
		assertEquals(View.VISIBLE, busqueda.findViewById(R.id.lnl3).getVisibility());
		assertEquals(1, ((Spinner) busqueda.findViewById(R.id.spn3)).getCount());
		buscar_producto(busqueda, "Medellín");
		assertEquals(Arrays.asList("Plaza del Río"), nombres(((AdapterView<?>) busqueda.findViewById(R.id.lst_datos)).getAdapter()));
		elegir(busqueda, R.id.spn1, busqueda.getString(R.string.ciudad));
		assertEquals(Arrays.asList(busqueda.getString(R.string.categoria)), nombres(categorias.getAdapter()));
		// no product in any category: a city still opens, with only the placeholder
		admin().ejecutar_sql("delete from productos");
		elegir(busqueda, R.id.spn1, "Bogotá");
		assertEquals(Arrays.asList(busqueda.getString(R.string.categoria)), nombres(categorias.getAdapter()));
	}

	@Test
	public void horario_igual_de_mediodia_o_de_medianoche() throws Exception {
		sincronizar();
		// Equal start and end times show "--:--". 12:30 is PM, and 00:00 is shown as 12:00 AM.
		vista_4a pagina = tienda_de_prueba("horario_entre_inicio='12:00:00', horario_entre_fin='12:00:00', "
				+ "horario_fin_inicio='12:30:00', horario_fin_fin='00:00:00'");
		assertEquals("Lunes a viernes: --:--", texto(pagina, R.id.lbl4));
		assertEquals("Sábados, domingos y festivos: 12:30 PM - 12:00 AM", texto(pagina, R.id.lbl5));
	}

	@Test
	public void boton_de_pagina_web() throws Exception {
		sincronizar();
		// Store 9 has no website, so lnl3 is invisible, as it is for an empty pagina_web.
		assertEquals(View.INVISIBLE, tienda("9").findViewById(R.id.lnl3).getVisibility());
		assertEquals(View.INVISIBLE, tienda_de_prueba("pagina_web=''").findViewById(R.id.lnl3).getVisibility());
		// Row 90 is deleted because every tienda_de_prueba call inserts id 90 again.
		admin().ejecutar_sql("delete from tiendas where id=90");
		vista_4a pagina = tienda_de_prueba("pagina_web='https://tienda.example.com/a'");
		pagina.findViewById(R.id.lnl3).performClick();
		assertEquals("https://tienda.example.com/a", siguiente(pagina).getDataString());
		// With checkActivities(true), Robolectric makes startActivity fail when no activity
		// resolves the intent, so the page shows errores[25].
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		pagina.findViewById(R.id.lnl3).performClick();
		assertEquals(errores()[25], ultimo_toast());
	}

	@Test
	public void tienda_sin_ubicacion_o_sin_plano() throws Exception {
		sincronizar();
		// An empty latitud gives errores[19] and leaves the plan unloaded.
		vista_4a pagina = tienda_de_prueba("latitud=''");
		assertEquals(errores()[19], ultimo_toast());
		assertEquals(null, shadowOf((WebView) pagina.findViewById(R.id.web1)).getLastLoadedUrl());
		admin().ejecutar_sql("delete from tiendas where id=90");
		// A missing floor gives errores[18], and the local text keeps its trailing space with no
		// floor name after it.
		pagina = tienda_de_prueba("floor_id=99");
		assertEquals(errores()[18], ultimo_toast());
		assertEquals("Local: 101 ", texto(pagina, R.id.lbl3));
		// The route screen still opens, but it toasts errores[14] and finishes.
		pagina.findViewById(R.id.lnl1).performClick();
		vista_4c origen = seguir(pagina, vista_4c.class);
		buscar((AutoCompleteTextView) origen.findViewById(R.id.txt1), "Tecno");
		vista_4d ruta = seguir(origen, vista_4d.class);
		assertEquals(errores()[14], ultimo_toast());
		assertTrue(ruta.isFinishing());
	}

	@Test
	public void centros_sin_coordenadas_no_tienen_pin() throws Exception {
		sincronizar();
		// Mall 90 has an empty latitud and mall 91 has NULL coordinates; neither may get a pin.
		admin().ejecutar_sql("insert into malls (id, nombre, city_id, latitud, longitud) values (90, 'Sin latitud', 1, '', '-74.1')");
		admin().ejecutar_sql("insert into malls (id, nombre, city_id, latitud, longitud) values (91, 'Sin datos', 1, NULL, NULL)");
		for (String id : new String[]{"90", "91"})
			admin().ejecutar_sql("insert into tiendas (id," + COLUMNAS + ") select " + id + "," + COLUMNAS.replace("mall_id", id) + " from tiendas where id=4");
		vista_4a pagina = tienda("4");
		pagina.findViewById(R.id.lnl2).performClick();
		activar_gps();
		assertEquals(Arrays.asList("Jardín Pacífico", "Los Naranjos", "Plaza del Parque"), pines(seguir(pagina, vista_4b.class)));
	}

	// Helpers

	private static vista_4a tienda(String id) {
		// tienda_id is passed as a String extra, as the screens pass it.
		return abrir(vista_4a.class, new Intent(RuntimeEnvironment.getApplication(), vista_4a.class).putExtra("tienda_id", id));
	}

	/** Store 90: a copy of store 1 (Moda Andina, mall 1, floor 1) with the given changes. */
	private static vista_4a tienda_de_prueba(String cambios) {
		// The copy takes id 90, so callers delete row 90 before copying again.
		admin().ejecutar_sql("insert into tiendas (id," + COLUMNAS + ") select 90," + COLUMNAS + " from tiendas where id=1");
		// cambios is pasted in as a raw SET clause, so text values must carry their own quotes.
		admin().ejecutar_sql("update tiendas set " + cambios + " where id=90");
		return tienda("90");
	}

	private static void activar_gps() {
		// Enables both the GPS and network providers on the shadow LocationManager before a map
		// screen starts.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	@SuppressWarnings("unchecked")
	private static List<String> nombres(Adapter adapter) {
		List<String> nombres = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			nombres.add(((Map<String, String>) adapter.getItem(i)).get("name"));
		return nombres;
	}

	private static void elegir(Activity pantalla, int spinner, String nombre) {
		Spinner spn = (Spinner) pantalla.findViewById(spinner);
		int i = nombres(spn.getAdapter()).indexOf(nombre);
		// Fails with the names on offer when the entry is missing. The idle lets the selection
		// listener run and reload dependent lists.
		if (i < 0) fail(nombre + " no está en " + nombres(spn.getAdapter()));
		spn.setSelection(i);
		ShadowLooper.idleMainLooper();
	}

	private static void buscar_producto(Activity busqueda, String ciudad) {
		// Each choice fills the next spinner, so city, category and product must be chosen in this
		// order.
		elegir(busqueda, R.id.spn1, ciudad);
		elegir(busqueda, R.id.spn2, "Moda");
		elegir(busqueda, R.id.spn3, "Camisas y blusas");
	}

	/** Types into the search box and picks the only suggestion left, as the drop-down does. */
	private static void buscar(final AutoCompleteTextView campo, final String texto) throws Exception {
		campo.setText(texto);
		// Suggestion filtering finishes asynchronously, so the test waits until exactly one
		// suggestion is left that starts with the text.
		esperar(() -> campo.getAdapter().getCount() == 1 && nombres(campo.getAdapter()).get(0).startsWith(texto));
		// The drop-down is shown first so that the list selection exists for performCompletion to
		// use.
		campo.showDropDown();
		ShadowLooper.idleMainLooper();
		campo.setListSelection(0);
		campo.performCompletion();
	}

	private static View pin(FragmentActivity pantalla, String nombre) throws Exception {
		ViewGroup mapa = mapa(pantalla);
		// Matches markers by their market_lbl1 text and throws an AssertionError that names the
		// missing mall.
		for (int i = 0; i < mapa.getChildCount(); i++)
			if (nombre.equals(((TextView) mapa.getChildAt(i).findViewById(R.id.market_lbl1)).getText().toString()))
				return mapa.getChildAt(i);
		throw new AssertionError("sin pin " + nombre);
	}

	/** The store's WebView once its page has loaded (the page calls back as a device's does). */
	private static ShadowWebView pagina_cargada(Activity pantalla) {
		WebView web = (WebView) pantalla.findViewById(R.id.web1);
		ShadowWebView sombra = shadowOf(web);
		// onPageFinished is called by hand with the last loaded URL, because the shadow WebView
		// does not load pages.
		sombra.getWebViewClient().onPageFinished(web, sombra.getLastLoadedUrl());
		return sombra;
	}

	/** From store destino's page: route button, origin picked by typing, vista_4d. */
	private static vista_4d ruta(String destino, String origen) throws Exception {
		vista_4a pagina = tienda(destino);
		pagina.findViewById(R.id.lnl1).performClick();
		vista_4c pantalla = seguir(pagina, vista_4c.class);
		// The route screen receives mall 1, the mall of the destination store.
		assertEquals("1", pantalla.getIntent().getStringExtra("mall_id"));
		AutoCompleteTextView txt1 = (AutoCompleteTextView) pantalla.findViewById(R.id.txt1);
		// The origin suggestions are mall 1's stores, without the destination Moda Andina.
		assertEquals(Arrays.asList("Sabor Criollo", "TecnoMundo", "Zapatos Paisa"), nombres(txt1.getAdapter()));
		buscar(txt1, origen);
		return seguir(pantalla, vista_4d.class);
	}

	/** Loads the plan shown and returns the last marker put on it; checks the plan is floor piso's. */
	private static String marcador(vista_4d ruta, int piso) {
		ShadowWebView plano = pagina_cargada(ruta);
		assertTrue(plano.getLastEvaluatedJavascript().startsWith("ini(\"" + Administrador.web + "files/floor/foto/" + piso + "/plano.png\""));
		// Answering ini's callback with null makes the screen add its marker, which then becomes
		// the last evaluated script.
		plano.getLastEvaluatedJavascriptCallback().onReceiveValue(null);
		return plano.getLastEvaluatedJavascript();
	}
}
