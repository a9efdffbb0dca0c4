package ixdebex.co.centrocomercial;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ixdebex.co.principal.Administrador;
import servidor.Servidores;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host for a run by hand (README): starts the stand-in servers, launches the manifest's launcher
 * activity vista_0 and then, as a device does, starts each activity that the app asks for, printing which
 * screen shows and its texts. Not a test: surefire runs it only when named with -Dtest=Arranque.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		Servidores servidores = Servidores.iniciar(0);
		Administrador.web = "http://127.0.0.1:" + servidores.puerto() + "/";
		Administrador.web_correo = Administrador.web + "api/1.0/";
		Activity actual = Robolectric.buildActivity(vista_0.class).setup().get();
		mostrar(actual);
		int quieto = 0;
		while (quieto < 40) {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
			Intent siguiente = shadowOf(actual).getNextStartedActivity();
			if (siguiente == null) {
				quieto++;
				continue;
			}
			quieto = 0;
			Class<? extends Activity> clase = Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class);
			actual = Robolectric.buildActivity(clase, siguiente).setup().get();
			mostrar(actual);
		}
		servidores.detener();
	}

	private static void mostrar(Activity pantalla) {
		StringBuilder textos = new StringBuilder();
		textos(pantalla.getWindow().getDecorView(), textos);
		System.out.println("== " + pantalla.getClass().getSimpleName() + " ==" + textos);
	}

	private static void textos(View vista, StringBuilder textos) {
		if (vista.getVisibility() != View.VISIBLE) return;
		if (vista instanceof TextView && ((TextView) vista).getText().length() > 0)
			textos.append("\n  ").append(((TextView) vista).getText());
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
				textos(((ViewGroup) vista).getChildAt(i), textos);
	}
}
