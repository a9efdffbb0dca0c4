// Stand-in for jamper91's WebService library: POSTs the parameters form-encoded and hands the body (null on failure) to processFinish.
package com.jamper91.WebService;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class WebService extends AsyncTask<String, Void, String> {
	private String url;
	private Map<String, String> parametros;
	private Context contexto;
	private Asynchtask delegado;
	private String mensaje;
	private ProgressDialog progreso;

	public WebService(String url, Map<String, String> parametros, Context contexto, Asynchtask delegado, String mensaje) {
		this.url = url;
		this.parametros = parametros;
		this.contexto = contexto;
		this.delegado = delegado;
		this.mensaje = mensaje;
	}

	@Override
	protected void onPreExecute() {
		if (mensaje != null && mensaje.length() > 0 && contexto instanceof Activity)
			progreso = ProgressDialog.show(contexto, null, mensaje, true);
	}

	@Override
	protected String doInBackground(String... datos) {
		HttpURLConnection conexion = null;
		try {
			StringBuilder cuerpo = new StringBuilder();
			for (Map.Entry<String, String> p : parametros.entrySet()) {
				if (cuerpo.length() > 0)
					cuerpo.append('&');
				cuerpo.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			byte[] bytes = cuerpo.toString().getBytes("UTF-8");
			conexion = (HttpURLConnection) new URL(url).openConnection();
			conexion.setRequestMethod("POST");
			conexion.setDoOutput(true);
			conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conexion.setFixedLengthStreamingMode(bytes.length);
			OutputStream salida = conexion.getOutputStream();
			salida.write(bytes);
			salida.close();
			InputStream entrada = conexion.getInputStream();
			ByteArrayOutputStream respuesta = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = entrada.read(buffer)) != -1)
				respuesta.write(buffer, 0, n);
			entrada.close();
			return respuesta.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conexion != null)
				conexion.disconnect();
		}
	}

	@Override
	protected void onPostExecute(String resultado) {
		if (progreso != null) {
			try {
				progreso.dismiss();
			} catch (Exception e) {
			}
		}
		delegado.processFinish(resultado);
	}
}
