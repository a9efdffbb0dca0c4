// Plano de un piso con marcadores. lon es x y lat es y, en porcentaje (0 a 100) del ancho y del alto
// de la imagen, contados desde su borde izquierdo y desde su borde inferior.
function ini(url, alto) {
	var h = parseFloat(alto);
	var fondo = document.getElementById("fondo");
	fondo.style.maxHeight = (h > 0 ? Math.min(h, window.innerHeight) : window.innerHeight) + "px";
	fondo.src = url;
}

function agregarMarcador(lon, lat, texto, b1, b2, icono) {
	var m = document.createElement("img");
	m.className = "marcador";
	m.title = texto;
	m.src = "file:///android_res/drawable/" + icono + ".png";
	m.onerror = function() { this.onerror = null; this.src = "file:///android_res/drawable/pin.png"; };
	m.style.left = parseFloat(lon) + "%";
	m.style.bottom = parseFloat(lat) + "%";
	document.getElementById("capa").appendChild(m);
}

function limpiar_marcadores() {
	document.getElementById("capa").innerHTML = "";
}
