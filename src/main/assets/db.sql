-- Tablas locales del centro comercial (vista_1c no ejecuta esta primera linea)
CREATE TABLE IF NOT EXISTS states (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE IF NOT EXISTS cities (id INTEGER PRIMARY KEY, name TEXT, state_id INTEGER, latitud TEXT, longitud TEXT);
CREATE TABLE IF NOT EXISTS malls (id INTEGER PRIMARY KEY, nombre TEXT, city_id INTEGER, direccion TEXT, latitud TEXT, longitud TEXT, logo TEXT, fotografia TEXT, telefono TEXT, pagina_web TEXT, facebook TEXT, twitter TEXT, instagram TEXT, informacion TEXT, horario_entre_inicio TEXT, horario_entre_fin TEXT, horario_fin_inicio TEXT, horario_fin_fin TEXT);
CREATE TABLE IF NOT EXISTS tiendas (id INTEGER PRIMARY KEY, nombre TEXT, mall_id INTEGER, category_id INTEGER, floor_id INTEGER, local TEXT, logo TEXT, latitud TEXT, longitud TEXT, pagina_web TEXT, horario_entre_inicio TEXT, horario_entre_fin TEXT, horario_fin_inicio TEXT, horario_fin_fin TEXT);
CREATE TABLE IF NOT EXISTS categories (id INTEGER PRIMARY KEY, nombre TEXT);
CREATE TABLE IF NOT EXISTS productos (id INTEGER PRIMARY KEY, nombre TEXT, category_id INTEGER);
CREATE TABLE IF NOT EXISTS productos_tiendas (producto_id INTEGER, tienda_id INTEGER);
CREATE TABLE IF NOT EXISTS floors (id INTEGER PRIMARY KEY, mall_id INTEGER, nombre TEXT, foto TEXT);
CREATE TABLE IF NOT EXISTS flooors_points (floor_id INTEGER, point_id INTEGER, latitud TEXT, longitud TEXT);
CREATE TABLE IF NOT EXISTS banners (id INTEGER PRIMARY KEY, imagen TEXT, pagina_web TEXT);
CREATE TABLE IF NOT EXISTS banners_cities (banner_id INTEGER, city_id INTEGER);
CREATE TABLE IF NOT EXISTS banners_malls (banner_id INTEGER, mall_id INTEGER);
CREATE TABLE IF NOT EXISTS banners_categories (banner_id INTEGER, category_id INTEGER);
CREATE TABLE IF NOT EXISTS banners_productos (banner_id INTEGER, producto_id INTEGER);
CREATE TABLE IF NOT EXISTS banner_tiendas (banner_id INTEGER, tienda_id INTEGER);
CREATE TABLE IF NOT EXISTS promociones (id INTEGER PRIMARY KEY, mall_id INTEGER, foto TEXT);
CREATE TABLE IF NOT EXISTS opciones (name TEXT PRIMARY KEY, valor TEXT);
