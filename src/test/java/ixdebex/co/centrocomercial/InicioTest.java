/*
 * Drives the app's entry screens under Robolectric and checks what they leave in the shared
 * preferences and the local database. The splash screen vista_0 is opened with preferences set for
 * each case, and the test reads the next activity it starts. The first-sync screen vista_1c is
 * checked for the rows it stores and for how it behaves without a network. vista_2 is checked for
 * its four navigation targets and for a background sync that brings ultima_sincronizacion back to
 * 241. Every test reaches shared state through preferencias() and admin(), so each one writes the
 * state it needs before it opens a screen.
 */
package ixdebex.co.centrocomercial;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import ixdebex.co.principal.Administrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash routing, the first sync, the tutorial and the home screen with its background sync. */
public class InicioTest extends Base {

	/**
	 * Returns the row of tabla with this id, or null when there is none; the assertNull checks
	 * below rely on that null.
	 */
	static Hashtable<String, String> fila(String tabla, String id) {
		return admin().obtener_datos_por_id(tabla, id);
	}

	/**
	 * Reads the stored sync marker. A query with no rows gives null, so get(0) would fail here
	 * before any sync has written the opciones row.
	 */
	static String ultima_sincronizacion() {
		return admin().obtener_datos_por_sql("select valor from opciones where name='ultima_sincronizacion'").get(0).get("valor");
	}

	private String ruta() throws Exception {
		vista_0 pantalla = abrir(vista_0.class);
		// Advances the main looper by three seconds so the work vista_0 has posted or delayed runs
		// before its next started activity is read.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return siguiente(pantalla).getComponent().getClassName();
	}

	private String ruta(boolean sincronizo, boolean registro, boolean nueva) throws Exception {
		// Version 9 is written in every case so that routing depends only on the three flags. With
		// any other stored version, vista_0 first clears the data, as the next test shows.
		preferencias().edit().putInt("version", 9).putBoolean("ya_sincronizo", sincronizo)
				.putBoolean("ya_registro", registro).putBoolean("nueva_version", nueva).commit();
		return ruta();
	}

	@Test
	public void vista_0_enruta_segun_preferencias() throws Exception {
		// The flags are checked in this order: with no sync the app goes to vista_1b, with a sync
		// but no registration to vista_1, with registration to vista_2, and with nueva_version
		// also set to vista_11.
		assertEquals(vista_1b.class.getName(), ruta(false, false, false));
		assertEquals(vista_1.class.getName(), ruta(true, false, false));
		assertEquals(vista_2.class.getName(), ruta(true, true, false));
		assertEquals(vista_11.class.getName(), ruta(true, true, true));
	}

	@Test
	public void vista_0_borra_los_datos_de_otra_version() throws Exception {
		// The table is created before routing so the test can check that vista_0 drops it.
		admin().ejecutar_sql("create table opciones (name TEXT, valor TEXT)");
		// Version 8 is not 9, so vista_0 treats the data as another version's. It stores 9,
		// removes ya_registro and drops opciones, and since ya_sincronizo is gone it routes to
		// vista_1b.
		preferencias().edit().putInt("version", 8).putBoolean("ya_registro", true).commit();
		assertEquals(vista_1b.class.getName(), ruta());
		assertEquals(9, preferencias().getInt("version", 0));
		assertFalse(preferencias().contains("ya_registro"));
		assertNull(admin().obtener_datos_por_sql("select name from sqlite_master where name='opciones'"));
	}

	@Test
	public void primera_sincronizacion_carga_assets_y_logs() throws Exception {
		vista_1b bienvenida = abrir(vista_1b.class);
		// btn1 on the welcome screen leads to vista_1c, the screen that runs the first sync.
		bienvenida.findViewById(R.id.btn1).performClick();
		vista_1c pantalla = seguir(bienvenida, vista_1c.class);
		assertEquals(vista_tutorial.class.getName(), siguiente(pantalla).getComponent().getClassName());
		assertTrue(preferencias().getBoolean("ya_sincronizo", false));
		// 241 is the marker the sync stores; the background-sync tests below wait for this same
		// value.
		assertEquals("241", ultima_sincronizacion());
		assertEquals("Envigado", fila("cities", "6").get("name"));
		assertEquals("Valle del Cauca", fila("states", "5").get("name"));
		assertEquals("Camisas y blusas", fila("productos", "1").get("nombre"));
		assertEquals("6017441000", fila("malls", "1").get("telefono"));
		assertEquals("215", fila("tiendas", "4").get("local"));
		assertEquals("21:00:00", fila("tiendas", "7").get("horario_fin_fin"));
		assertEquals("21:00:00", fila("tiendas", "7").get("horario_entre_fin"));
		// After the sync, store 21, its productos_tiendas links and promotion 13 must be absent,
		// with 12 promotions left.
		assertNull(fila("tiendas", "21"));
		assertNull(admin().obtener_datos_por_columna("productos_tiendas", "tienda_id", "21"));
		assertNull(fila("promociones", "13"));
		assertEquals("12", admin().obtener_datos_por_sql("select count(*) n from promociones").get(0).get("n"));
	}

	@Test
	public void primera_sincronizacion_sin_internet_avisa() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, vista_1c finds no connection as soon as it opens.
		shadowOf(cm).setActiveNetworkInfo(null);
		vista_1c pantalla = abrir(vista_1c.class);
		// Index 1 of R.array.errores is the toast expected when there is no connection.
		assertEquals(pantalla.getResources().getStringArray(R.array.errores)[1], ultimo_toast());
		assertTrue(pantalla.isFinishing());	// back to vista_1b
		// Ten seconds of looper time let any pending work run. ya_sincronizo must still be false
		// afterwards, and no activity may have started.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertFalse(preferencias().getBoolean("ya_sincronizo", false));
		assertNull(shadowOf(pantalla).getNextStartedActivity());
	}

	@Test
	public void tutorial_lleva_a_vista_1() throws Exception {
		vista_tutorial pantalla = abrir(vista_tutorial.class);
		// The tutorial's btn1 both sets the tutorial preference and moves on to vista_1.
		pantalla.findViewById(R.id.btn1).performClick();
		assertEquals(vista_1.class.getName(), siguiente(pantalla).getComponent().getClassName());
		assertTrue(preferencias().getBoolean("tutorial", false));
	}

	@Test
	public void vista_2_abre_sus_cuatro_secciones() throws Exception {
		sincronizar();
		vista_2 pantalla = abrir(vista_2.class);
		// The two arrays pair up by index: lnl1 opens vista_3, lnl2 opens vista_5, lnl3 opens
		// vista_4 and lnl4 opens vista_6.
		int[] botones = {R.id.lnl1, R.id.lnl2, R.id.lnl3, R.id.lnl4};
		Class<?>[] vistas = {vista_3.class, vista_5.class, vista_4.class, vista_6.class};
		for (int i = 0; i < botones.length; i++) {
			pantalla.findViewById(botones[i]).performClick();
			assertEquals(vistas[i].getName(), siguiente(pantalla).getComponent().getClassName());
		}
	}

	@Test
	public void vista_2_sincroniza_en_segundo_plano_y_anota_version_nueva() throws Exception {
		sincronizar();
		// The marker is set back to 215 and product 1 is renamed, so the background sync has
		// something to bring back. It has worked when the name reads "Camisas y blusas" again and
		// the marker is 241.
		admin().ejecutar_sql("update opciones set valor='215' where name='ultima_sincronizacion'");
		admin().ejecutar_sql("update productos set nombre='Camisas' where id=1");
		preferencias().edit().putInt("version", 9).commit();
		// A server version of 10, above the stored 9, should make vista_2 record a new version.
		// The finally block restores 9 so later tests see no update.
		servidores.version_app = 10;
		try {
			abrir(vista_2.class);
			// The sync finishes asynchronously, so the test waits for a condition instead of
			// reading at once.
			esperar(new Callable<Boolean>() {
				public Boolean call() { return ultima_sincronizacion().equals("241"); }
			});
		} finally {
			servidores.version_app = 9;
		}
		assertEquals("Camisas y blusas", fila("productos", "1").get("nombre"));
		assertNull(fila("promociones", "13"));
		assertTrue(preferencias().getBoolean("nueva_version", false));
		assertEquals(servidores.url_version, preferencias().getString("ul_nueva_version", null));
	}

	@Test
	public void vista_2_sin_version_nueva_no_avisa() throws Exception {
		sincronizar();
		// 240 is below 241, so a sync still runs. The server version equals the stored 9, so
		// nueva_version must stay false.
		admin().ejecutar_sql("update opciones set valor='240' where name='ultima_sincronizacion'");
		preferencias().edit().putInt("version", 9).commit();
		abrir(vista_2.class);
		esperar(new Callable<Boolean>() {
			public Boolean call() { return ultima_sincronizacion().equals("241"); }
		});
		// One more idle lets work posted after the sync finish before the flag is read.
		ShadowLooper.idleMainLooper();
		assertFalse(preferencias().getBoolean("nueva_version", false));
	}
}
