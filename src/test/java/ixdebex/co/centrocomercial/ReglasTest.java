/*
 * Checks the rules beneath the screens without opening most of them. Statements in the server's
 * dialect, with backticks, a schema prefix, aliases and joins, go through traducir_sql and are
 * applied with ejecutar_sql2 inside a transaction that is rolled back. The query helpers of
 * Administrador are checked for their null results and their ordering argument. Three adapters are
 * checked for the text, image and URL each row gets, with and without a network.
 */
package ixdebex.co.centrocomercial;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Hashtable;
import java.util.LinkedList;

import ixdebex.co.diseno.ListAdapter_ImagenTexto;
import ixdebex.co.diseno.SpinnerAdapter_Imagen_Texto;
import ixdebex.co.diseno.SpinnerAdapter_Texto;
import ixdebex.co.principal.Administrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the screens: vista_1c's rewriting of the server's statements, Administrador's queries, the adapters. */
public class ReglasTest extends Base {

	private static void aplicar(String codigo) {
		// Translates the statement, applies it, and fails with the original statement as the
		// message when ejecutar_sql2 reports false.
		assertTrue(codigo, admin().ejecutar_sql2(admin().traducir_sql(codigo)));
	}

	private static String valor(String tabla, String id, String columna) {
		// Reads one column as text; the row must exist, since a missing row gives null here.
		return admin().obtener_datos_por_id(tabla, id).get(columna);
	}

	@Test
	public void las_sentencias_del_servidor_se_aplican_tal_como_dicen() throws Exception {
		sincronizar();
		SQLiteDatabase db = admin().getWritableDatabase();
		db.beginTransaction();	// rolled back: the tests share the app's database
		try {
			aplicar("INSERT INTO `cc`.`promociones` (`id`, `mall_id`, `foto`) VALUES (14, 2, 'promo.v2.png')");
			assertEquals("promo.v2.png", valor("promociones", "14", "foto"));
			// The delete uses an alias. Mall 2 still has two promotions afterwards, so only id 14
			// was removed.
			aplicar("DELETE `Promocione` FROM `cc`.`promociones` AS `Promocione` WHERE `Promocione`.`id` = 14");
			assertNull(admin().obtener_datos_por_id("promociones", "14"));
			assertEquals(2, admin().obtener_datos_por_columna("promociones", "mall_id", "2").size());
			// The SET list names columns through the alias. Mall 2's pagina_web is unchanged,
			// which shows the WHERE clause survived translation; latitud 4.6671 reads back as the
			// text "4.6671".
			aplicar("UPDATE `cc`.`malls` AS `Mall` SET `Mall`.`pagina_web` = 'http://www.plaza.example.co', "
					+ "`Mall`.`latitud` = 4.6671 WHERE `Mall`.`id` = 1");
			assertEquals("http://www.plaza.example.co", valor("malls", "1", "pagina_web"));
			assertEquals("4.6671", valor("malls", "1", "latitud"));
			assertEquals("http://www.portaldelasabana.example.com", valor("malls", "2", "pagina_web"));
			// The join form must still touch only store 8; store 2 keeps local 105.
			aplicar("UPDATE `cc`.`tiendas` AS `Tienda` LEFT JOIN `cc`.`malls` AS `Mall` ON (`Tienda`.`mall_id` = `Mall`.`id`) "
					+ "SET `Tienda`.`pagina_web` = 'www.tecnomundo.example.co', `Tienda`.`local` = '112' WHERE `Tienda`.`id` = 8");
			assertEquals("www.tecnomundo.example.co", valor("tiendas", "8", "pagina_web"));
			assertEquals("112", valor("tiendas", "8", "local"));
			assertEquals("105", valor("tiendas", "2", "local"));
		} finally {
			// setTransactionSuccessful is never called, so endTransaction discards every change
			// made above.
			db.endTransaction();
		}
	}

	@Test
	public void las_consultas_dan_null_sin_filas_y_el_texto_null_por_un_valor_nulo() throws Exception {
		sincronizar();
		// A query that matches nothing gives null, not an empty list, so every caller must check
		// for null before iterating.
		assertNull(admin().obtener_datos_por_sql("select * from tiendas where mall_id = 99"));
		assertNull(admin().obtener_datos_por_id("malls", "99"));
		// The value is passed as an SQL literal, so it carries its own quotes and a quote inside
		// it is doubled.
		assertNull(admin().obtener_datos_por_columna("malls", "nombre", "'D''Ávila'"));
		// An SQL NULL comes back as the four-letter text "null", not as a Java null.
		assertEquals("null", admin().obtener_datos_por_sql("select id, NULL as pagina_web from banners where id = 1").get(0).get("pagina_web"));
		assertEquals("3", admin().obtener_datos_por_columna("malls", "nombre", "'Plaza del Río'").get(0).get("id"));
		// The fourth argument is an ORDER BY clause; mall_id DESC lists the TecnoMundo rows as 16
		// 14 8 2.
		LinkedList<Hashtable<String, String>> tiendas = admin().obtener_datos_por_columna("tiendas", "nombre", "'TecnoMundo'", "mall_id DESC");
		String ids = "";
		for (Hashtable<String, String> tienda : tiendas) ids += tienda.get("id") + " ";
		assertEquals("16 14 8 2 ", ids);
	}

	private static Hashtable<String, String> fila(String id, String nombre, String url) {
		// Builds a row in the shape the adapters read: id and name, plus url only when one is
		// given.
		Hashtable<String, String> fila = new Hashtable<String, String>();
		fila.put("id", id);
		fila.put("name", nombre);
		if (url != null) fila.put("url", url);
		return fila;
	}

	private static String texto(View fila) {
		return ((TextView) fila.findViewById(R.id.lbl1)).getText().toString();
	}

	@Test
	public void los_adaptadores_muestran_el_nombre_y_la_imagen_de_cada_fila() throws Exception {
		Activity pantalla = abrir(vista_8.class);
		LinearLayout padre = new LinearLayout(pantalla);
		LinkedList<Hashtable<String, String>> filas = new LinkedList<Hashtable<String, String>>();
		filas.add(fila("0", "Ciudad", null));
		// Trailing spaces in the name show which view trims the text and which does not.
		filas.add(fila("2", "Tecnología  ", null));

		SpinnerAdapter_Texto texto = new SpinnerAdapter_Texto(pantalla, filas, R.layout.spinner_3_inline);
		View cerrado = texto.getView(0, null, padre);
		assertEquals("Ciudad", texto(cerrado));
		// The closed spinner view shows the name as given, trailing spaces included.
		assertEquals("Tecnología  ", texto(texto.getView(1, cerrado, padre)));
		View abierto = texto.getDropDownView(0, null, padre);
		assertEquals("Ciudad", texto(abierto));
		// The drop-down view shows the same name trimmed.
		assertEquals("Tecnología", texto(texto.getDropDownView(1, abierto, padre)));

		SpinnerAdapter_Imagen_Texto imagen = new SpinnerAdapter_Imagen_Texto(pantalla, filas);
		assertEquals("Ciudad", texto(imagen.getView(0, null, padre)));
		View categoria = imagen.getDropDownView(1, null, padre);
		assertEquals("Tecnología", texto(categoria));
		assertNull(((ImageView) categoria.findViewById(R.id.img1)).getDrawable());	// no drawable ic_categoria_2

		// Row 1 becomes a mall with a logo URL for the list adapter.
		filas.set(1, fila("3", "Plaza del Río", Administrador.web + "files/mall/logo/3/logo.png"));
		ListAdapter_ImagenTexto lista = new ListAdapter_ImagenTexto(pantalla, filas);
		View mall = lista.getView(1, null, padre);
		assertEquals("Plaza del Río", texto(mall));
		// The thumbnail's mUrl field, read by reflection, holds the URL it was asked to load.
		assertEquals(Administrador.web + "files/mall/logo/3/logo.png", ReflectionHelpers.getField(mall.findViewById(R.id.thumbnail), "mUrl"));
		// With no network, a new adapter sets no URL and falls back to the ic_mall_offline default
		// image; the name is still shown.
		shadowOf((ConnectivityManager) pantalla.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		mall = new ListAdapter_ImagenTexto(pantalla, filas).getView(1, null, padre);
		assertEquals("Plaza del Río", texto(mall));
		assertNull(ReflectionHelpers.getField(mall.findViewById(R.id.thumbnail), "mUrl"));
		assertEquals(R.drawable.ic_mall_offline, (int) ReflectionHelpers.getField(mall.findViewById(R.id.thumbnail), "mDefaultImageId"));
	}
}
