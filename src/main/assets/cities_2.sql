INSERT OR REPLACE INTO cities (id, name, state_id, latitud, longitud) VALUES (4, 'Barranquilla', 2, '10.9685', '-74.7813');
INSERT OR REPLACE INTO cities (id, name, state_id, latitud, longitud) VALUES (5, 'Bucaramanga', 4, '7.1193', '-73.1227');
INSERT OR REPLACE INTO cities (id, name, state_id, latitud, longitud) VALUES (6, 'Envigado', 1, '6.1759', '-75.5917');
