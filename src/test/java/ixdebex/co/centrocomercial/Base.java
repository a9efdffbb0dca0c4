package ixdebex.co.centrocomercial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import ixdebex.co.principal.Administrador;
import servidor.Servidores;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in servers, the app pointed at them, and waiting as a device waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {

	protected static Servidores servidores;

	@Before
	public void apuntar_servidores() throws Exception {
		if (servidores == null) servidores = Servidores.iniciar(0);
		// Each test starts on a new device: no Administrador left open on the last test's database.
		java.lang.reflect.Field instancia = Administrador.class.getDeclaredField("instancia");
		instancia.setAccessible(true);
		instancia.set(null, null);
		Administrador.web = "http://127.0.0.1:" + servidores.puerto() + "/";
		Administrador.web_correo = Administrador.web + "api/1.0/";
	}

	protected static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	protected static <T extends Activity> T abrir(Class<T> clase) {
		return abrir(clase, new Intent(RuntimeEnvironment.getApplication(), clase));
	}

	/** Runs the main looper (and lets background calls answer) until the condition holds. */
	protected static void esperar(Callable<Boolean> condicion) throws Exception {
		for (int i = 0; i < 600 && !condicion.call(); i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(5);
		}
		assertTrue("la condición no se cumplió a tiempo", condicion.call());
	}

	/** The next activity that the screen starts, waiting for it. */
	protected static Intent siguiente(final Activity pantalla) throws Exception {
		final Intent[] intent = new Intent[1];
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				if (intent[0] == null) intent[0] = shadowOf(pantalla).getNextStartedActivity();
				return intent[0] != null;
			}
		});
		return intent[0];
	}

	protected static <T extends Activity> T seguir(Activity pantalla, Class<T> clase) throws Exception {
		return seguir_controlador(pantalla, clase).get();
	}

	/** As seguir, with the screen's lifecycle at hand: pause().stop().restart().resume() leaves it and comes back. */
	protected static <T extends Activity> ActivityController<T> seguir_controlador(Activity pantalla, Class<T> clase) throws Exception {
		Intent intent = siguiente(pantalla);
		org.junit.Assert.assertEquals(clase.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(clase, intent).setup();
	}

	/** The map's view (one info window a pin), once the AsyncTasks started so far (run one after another) have put their pins. */
	protected static ViewGroup mapa(FragmentActivity pantalla) throws Exception {
		CountDownLatch fin = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(fin::countDown);
		assertTrue(fin.await(30, TimeUnit.SECONDS));
		ShadowLooper.idleMainLooper();
		return (ViewGroup) pantalla.getSupportFragmentManager().findFragmentById(R.id.map).getView();
	}

	/** The labels of the map's pins, sorted, each as many times as it is on the map. */
	protected static List<String> pines(FragmentActivity pantalla) throws Exception {
		ViewGroup mapa = mapa(pantalla);
		List<String> nombres = new ArrayList<String>();
		for (int i = 0; i < mapa.getChildCount(); i++)
			nombres.add(((TextView) mapa.getChildAt(i).findViewById(R.id.market_lbl1)).getText().toString());
		Collections.sort(nombres);
		return nombres;
	}

	protected static SharedPreferences preferencias() {
		return admin().obtener_preferencias();
	}

	/**
	 * The first sync as the app runs it (vista_1c), so that the local database holds the server's data; the
	 * vista_tutorial it ends by opening is set aside.
	 */
	protected static void sincronizar() throws Exception {
		vista_1c pantalla = abrir(vista_1c.class);
		esperar(new Callable<Boolean>() {
			public Boolean call() { return preferencias().getBoolean("ya_sincronizo", false); }
		});
		org.junit.Assert.assertEquals(vista_tutorial.class.getName(), siguiente(pantalla).getComponent().getClassName());
	}

	protected static Administrador admin() {
		return Administrador.getInstance(RuntimeEnvironment.getApplication());
	}

	protected static String[] errores() {
		return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.errores);
	}

	protected static String texto(Activity pantalla, int id) {
		return ((android.widget.TextView) pantalla.findViewById(id)).getText().toString();
	}

	protected static String ultimo_toast() {
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}
}
