-- Seed data of the sync server stand-in (SyncServer): the phone's tables, plus the server's own
-- change log. user_version 2 is DataHelper.VERSION.
CREATE TABLE app_settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, s_key TEXT NOT NULL, s_value TEXT NOT NULL);
INSERT INTO app_settings (s_key, s_value) VALUES ('currentDbVersion', '1'), ('currentUrl', ''),
  ('lastDbUpdate', '2026-12-01 08:00:00'), ('cacheUpdateState', 'true'), ('lastKeyUpdate', '1');
CREATE TABLE app_readonly (_id INTEGER PRIMARY KEY AUTOINCREMENT, r_key TEXT NOT NULL, r_value TEXT NOT NULL);
INSERT INTO app_readonly (r_key, r_value) VALUES ('isOldDbVersion', 'true'), ('isFirstRunning', 'true');
CREATE TABLE localities (_id INTEGER PRIMARY KEY AUTOINCREMENT, l_name TEXT NOT NULL, l_show INTEGER NOT NULL DEFAULT 1,
  l_datetime TEXT DEFAULT CURRENT_TIMESTAMP);
INSERT INTO localities (_id, l_name, l_show) VALUES (1, 'Cluj-Napoca', 1), (2, 'Bucuresti', 1), (3, 'Turda', 1),
  (4, 'Ciucea', 0);
CREATE TABLE categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, c_name TEXT NOT NULL);
INSERT INTO categories (_id, c_name) VALUES (1, 'Farmacii'), (2, 'Farmacii propuse');
CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT, u_name TEXT NOT NULL, u_datetime TEXT DEFAULT CURRENT_TIMESTAMP);
INSERT INTO users (_id, u_name) VALUES (1, 'admin');
CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, e_name TEXT NOT NULL, e_address TEXT NOT NULL DEFAULT '',
  e_phone TEXT NOT NULL DEFAULT '', e_lat REAL NOT NULL DEFAULT 0, e_long REAL NOT NULL DEFAULT 0,
  e_rating REAL NOT NULL DEFAULT 0, e_votes INTEGER NOT NULL DEFAULT 0, e_views INTEGER NOT NULL DEFAULT 0,
  e_datetime TEXT DEFAULT CURRENT_TIMESTAMP, el_id INTEGER, ec_id INTEGER, eu_id INTEGER NOT NULL DEFAULT 1);
INSERT INTO entries (_id, e_name, e_address, e_phone, e_lat, e_long, e_rating, e_votes, e_views, el_id, ec_id) VALUES
  (1, 'Farmacia Centrala', 'Str. Memorandumului 2', '0264111222 0744111222', 46.7700, 23.5900, 4.0, 2, 10, 1, 1),
  (2, 'Farmacia Unirii', 'Piata Unirii 5', '0264333444', 46.7690, 23.5890, 3.25, 3, 4, 1, 1),
  (3, 'Farmacia Floresti', 'Calea Floresti 10', '', 46.7520, 23.5500, 0, 0, 0, 1, 1),
  (4, 'Farmacia Universitate', 'Bd. Regina Elisabeta 4', '0213334455', 44.4355, 26.1010, 5.0, 1, 7, 2, 1),
  (5, 'Farmacia Tei', 'Bd. Lacul Tei 1', '0212223344', 44.4600, 26.1300, 0, 0, 1, 2, 1),
  (6, 'Farmacia Potaissa', 'Piata Republicii 1', '0264316000', 46.5670, 23.7850, 0, 0, 0, 3, 1);
CREATE TABLE votes_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, vl_device_id TEXT NOT NULL, vl_entry_id INTEGER NOT NULL,
  vl_datetime TEXT DEFAULT CURRENT_TIMESTAMP);
INSERT INTO votes_log (vl_device_id, vl_entry_id) VALUES ('seed-device', 1);
CREATE TABLE buffer (_id INTEGER PRIMARY KEY AUTOINCREMENT, b_op TEXT, b_live TEXT DEFAULT '0', b_table TEXT, b_key TEXT,
  b_query TEXT, b_field1 TEXT, b_value1 TEXT, b_field2 TEXT, b_value2 TEXT, b_field3 TEXT, b_value3 TEXT,
  b_field4 TEXT, b_value4 TEXT, b_field5 TEXT, b_value5 TEXT, b_field6 TEXT, b_value6 TEXT, b_field7 TEXT,
  b_value7 TEXT, b_field8 TEXT, b_value8 TEXT, b_datetime TEXT);
CREATE TABLE changes (_id INTEGER PRIMARY KEY AUTOINCREMENT, c_table TEXT NOT NULL, c_row INTEGER NOT NULL);
INSERT INTO changes (c_table, c_row) VALUES ('entries', 1);
PRAGMA user_version = 2;
