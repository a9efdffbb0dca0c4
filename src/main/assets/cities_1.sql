INSERT OR REPLACE INTO states (id, name) VALUES (1, 'Antioquia');
INSERT OR REPLACE INTO states (id, name) VALUES (2, 'Atlántico');
INSERT OR REPLACE INTO states (id, name) VALUES (3, 'Bogotá D.C.');
INSERT OR REPLACE INTO states (id, name) VALUES (4, 'Santander');
INSERT OR REPLACE INTO states (id, name) VALUES (5, 'Valle del Cauca');
INSERT OR REPLACE INTO cities (id, name, state_id, latitud, longitud) VALUES (1, 'Bogotá', 3, '4.7110', '-74.0721');
INSERT OR REPLACE INTO cities (id, name, state_id, latitud, longitud) VALUES (2, 'Medellín', 1, '6.2442', '-75.5812');
INSERT OR REPLACE INTO cities (id, name, state_id, latitud, longitud) VALUES (3, 'Cali', 5, '3.4516', '-76.5320');
