/*
 * Reemplaza, en esta máquina (127.0.0.1), los dos servidores que usa la app:
 * - el servicio web del centro comercial (Administrador.web): users/add.xml, logs/sincronizar_primera_vez_a.xml,
 *   logs/sincronizar.xml y files/... (datos en stubs/servidor/datos: logs.sql, un log por línea, id = número de línea);
 * - el servicio de correo (Administrador.web_correo): api/1.0/messages/send.json.
 * Uso: java stubs/servidor/Servidores.java [puerto]   (desde la raíz del proyecto; -Dservidor.datos=carpeta cambia los datos)
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Servidores {

	static final int LOTE = 20;
	static final String[] CAMPOS = {"correo", "nombres", "edad", "sexo", "barrio", "city_id", "group_id"};

	private HttpServer servidor;
	private Path datos;
	private List<String> logs;
	public final List<String> correos = Collections.synchronizedList(new ArrayList<String>());
	public final Map<String, Map<String, String>> usuarios = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
	public volatile int version_app = 9;
	public volatile String url_version;

	public static void main(String[] args) throws IOException {
		Servidores s = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Servidores en http://127.0.0.1:" + s.puerto() + "/ (correo en /api/1.0/)");
	}

	public static Servidores iniciar(int puerto) throws IOException {
		Servidores s = new Servidores();
		s.datos = Paths.get(System.getProperty("servidor.datos", "stubs/servidor/datos"));
		s.logs = Files.readAllLines(s.datos.resolve("logs.sql"), StandardCharsets.UTF_8);
		s.servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		s.servidor.createContext("/", s::atender);
		s.servidor.start();
		s.url_version = "http://127.0.0.1:" + s.puerto() + "/files/app/centro_comercial.apk";
		return s;
	}

	public int puerto() {
		return servidor.getAddress().getPort();
	}

	public void detener() {
		servidor.stop(0);
	}

	private void atender(HttpExchange ex) throws IOException {
		try {
			String ruta = ex.getRequestURI().getPath();
			String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (ruta.equals("/api/1.0/messages/send.json")) {
				correos.add(cuerpo);
				Matcher m = Pattern.compile("\"to\"\\s*:\\s*\\[\\s*\\{[^}]*\"email\"\\s*:\\s*\"([^\"]*)\"").matcher(cuerpo);
				String email = m.find() ? m.group(1) : "";
				responder(ex, 200, "application/json; charset=utf-8", ("{\"status\":\"sent\",\"email\":\"" + email + "\"}").getBytes(StandardCharsets.UTF_8));
			} else if (ruta.equals("/users/add.xml")) {
				responder_xml(ex, registrar(formulario(cuerpo)));
			} else if (ruta.equals("/logs/sincronizar_primera_vez_a.xml")) {
				responder_xml(ex, lote(formulario(cuerpo), false));
			} else if (ruta.equals("/logs/sincronizar.xml")) {
				responder_xml(ex, lote(formulario(cuerpo), true));
			} else if (ruta.startsWith("/files/")) {
				Path base = datos.resolve("files").toAbsolutePath().normalize();
				Path archivo = base.resolve(ruta.substring(7)).normalize();
				if (archivo.startsWith(base) && Files.isRegularFile(archivo)) {
					String tipo = archivo.toString().endsWith(".png") ? "image/png" : "application/octet-stream";
					responder(ex, 200, tipo, Files.readAllBytes(archivo));
				} else {
					responder(ex, 404, "text/plain", "No encontrado".getBytes(StandardCharsets.UTF_8));
				}
			} else {
				responder(ex, 404, "text/plain", "No encontrado".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private String registrar(Map<String, String> f) {
		Map<String, String> usuario = new LinkedHashMap<String, String>();
		for (String campo : CAMPOS) {
			String valor = f.get("data[User][" + campo + "]");
			if (valor == null || valor.trim().isEmpty())
				return "<codigo>0</codigo><mensaje>Falta el campo " + campo + "</mensaje>";
			usuario.put(campo, valor.trim());
		}
		synchronized (usuarios) {
			if (usuarios.containsKey(usuario.get("correo")))
				return "<codigo>0</codigo><mensaje>El correo ya está registrado</mensaje>";
			usuarios.put(usuario.get("correo"), usuario);
		}
		return "<codigo>1</codigo><mensaje>Usuario registrado</mensaje>";
	}

	private String lote(Map<String, String> f, boolean incremental) {
		int last_id = entero(f.get("data[Log][last_id]"), 0);
		StringBuilder xml = new StringBuilder();
		int ultimo = last_id, n = 0;
		for (int i = Math.max(last_id, 0); i < logs.size() && n < LOTE; i++) {
			if (logs.get(i).trim().isEmpty()) continue;
			ultimo = i + 1;
			n++;
			xml.append("<log><id>").append(ultimo).append("</id><codigo>").append(escapar(logs.get(i).trim())).append("</codigo></log>");
		}
		String r = "<codigo>1</codigo><mensaje>" + n + " logs</mensaje><last_id>" + ultimo + "</last_id>";
		if (incremental) {
			r += "<version>" + version_app + "</version>";
			if (entero(f.get("data[Log][version]"), version_app) < version_app)
				r += "<url_version>" + escapar(url_version) + "</url_version>";
		}
		return r + (n == 0 ? "<logs/>" : "<logs>" + xml + "</logs>");
	}

	private static int entero(String s, int omision) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return omision;
		}
	}

	private static Map<String, String> formulario(String cuerpo) {
		Map<String, String> f = new HashMap<String, String>();
		for (String par : cuerpo.split("&")) {
			if (par.isEmpty()) continue;
			int i = par.indexOf('=');
			String k = i < 0 ? par : par.substring(0, i);
			String v = i < 0 ? "" : par.substring(i + 1);
			f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return f;
	}

	private static String escapar(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void responder_xml(HttpExchange ex, String mensaje) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><message>" + mensaje + "</message></response>";
		responder(ex, 200, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void responder(HttpExchange ex, int estado, String tipo, byte[] datos) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(estado, datos.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(datos);
		}
	}
}
