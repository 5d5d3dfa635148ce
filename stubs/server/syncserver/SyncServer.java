/*
 * Stand-in for the app's sync server (the REST API under /apipharmacy/api/), which can't be had
 * here: the JDK's HTTP server on 127.0.0.1 with its data in SQLite (sqlite-jdbc), written from the
 * app's callers (RestClient, DataHelper, MogooServApp). Run it alone with a port as argument, or
 * in-process with SyncServer.start(port).
 */
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncServer {
    public static final String API_PATH = "/apipharmacy/api/";
    public static final String DB_NAME = "brarevex_pharmacy.db";

    public final File file;
    private final Connection db;
    private final HttpServer http;

    private SyncServer(int port) throws Exception {
        file = File.createTempFile("syncserver", ".db");
        file.delete();
        db = DriverManager.getConnection("jdbc:sqlite:" + file);
        try (InputStream seed = SyncServer.class.getResourceAsStream("/seed.sql");
             Statement st = db.createStatement()) {
            for (String sql : new String(seed.readAllBytes(), StandardCharsets.UTF_8).split(";\n")) {
                st.executeUpdate(sql);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(API_PATH, this::handle);
        setting("currentUrl", baseUrl());
    }

    public static SyncServer start(int port) throws Exception {
        SyncServer server = new SyncServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        SyncServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Sync server stand-in at " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + API_PATH;
    }

    public void stop() throws SQLException {
        http.stop(0);
        db.close();
        file.delete();
    }

    private synchronized void handle(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath().substring(API_PATH.length());
        int status = 200;
        byte[] body;
        try {
            if (path.equals("_db/" + DB_NAME)) {
                body = databaseFile();
            } else {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject response;
                if (path.equals("check_dbv")) {
                    response = checkDbVersion(request);
                } else if (path.equals("update_phone")) {
                    response = updatePhone(request);
                } else if (path.equals("update_server")) {
                    response = updateServer(request);
                } else {
                    status = 404;
                    response = new JSONObject().put("error", "Not found: " + path);
                }
                body = response.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = ("{\"error\":" + JSONObject.quote(e.toString()) + "}").getBytes(StandardCharsets.UTF_8);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.sendResponseHeaders(status, body.length);
            out.write(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject checkDbVersion(JSONObject request) throws Exception {
        boolean behind = Long.parseLong(request.optString("lastKeyUpdate", "0")) < Long.parseLong(setting("lastKeyUpdate"));
        return new JSONObject()
                .put("currentDbVersion", setting("currentDbVersion"))
                .put("needUpdate", behind ? "1" : "0");
    }

    /** The rows changed after the device's lastKeyUpdate, as statements that are safe to replay. */
    private JSONObject updatePhone(JSONObject request) throws Exception {
        JSONObject querys = new JSONObject();
        try (PreparedStatement changed = db.prepareStatement(
                "SELECT c_table, c_row FROM changes WHERE _id > ? GROUP BY c_table, c_row ORDER BY MIN(_id)")) {
            changed.setLong(1, Long.parseLong(request.optString("lastKeyUpdate", "0")));
            ResultSet rs = changed.executeQuery();
            while (rs.next()) {
                String table = rs.getString(1);
                String statement = replaceStatement(table, rs.getLong(2));
                if (statement != null) {
                    if (!querys.has(table)) {
                        querys.put(table, new JSONArray());
                    }
                    querys.getJSONArray(table).put(statement);
                }
            }
        }
        return new JSONObject()
                .put("querys", querys)
                .put("currentDbVersion", setting("currentDbVersion"))
                .put("currentUrl", baseUrl())
                .put("lastDbUpdate", setting("lastDbUpdate"))
                .put("lastKeyUpdate", setting("lastKeyUpdate"));
    }

    private String replaceStatement(String table, long id) throws SQLException {
        try (PreparedStatement select = db.prepareStatement("SELECT * FROM " + table + " WHERE _id = ?")) {
            select.setLong(1, id);
            ResultSet row = select.executeQuery();
            if (!row.next()) {
                return null;
            }
            ResultSetMetaData meta = row.getMetaData();
            List<String> names = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                Object value = row.getObject(i);
                names.add(meta.getColumnName(i));
                values.add(value == null ? "NULL" : value instanceof Number ? value.toString()
                        : "'" + value.toString().replace("'", "''") + "'");
            }
            return "INSERT OR REPLACE INTO " + table + " (" + String.join(",", names) + ") VALUES ("
                    + String.join(",", values) + ")";
        }
    }

    /** Applies the phone's buffer rows as the phone applied them locally. */
    private JSONObject updateServer(JSONObject request) throws Exception {
        JSONArray returnIds = new JSONArray();
        JSONObject querys = request.optJSONObject("querys");
        Iterator<String> keys = querys == null ? new ArrayList<String>().iterator() : querys.keys();
        while (keys.hasNext()) {
            String bufferId = keys.next();
            try {
                applyBufferRow(querys.getJSONObject(bufferId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            returnIds.put(bufferId);
        }
        return new JSONObject().put("returnIds", returnIds);
    }

    private void applyBufferRow(JSONObject row) throws Exception {
        String table = row.getString("b_table");
        Set<String> columns = columns(table);
        List<String> fields = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        for (int i = 1; i <= 8; i++) {
            if (!row.isNull("b_field" + i)) {
                String field = row.getString("b_field" + i);
                if (!columns.contains(field)) {
                    throw new JSONException("Unknown field " + table + "." + field);
                }
                fields.add(field);
                values.add(row.optString("b_value" + i, null));
            }
        }
        long rowId;
        if (row.getString("b_op").equals("insert")) {
            int localityField = fields.indexOf("el_id");
            if (localityField >= 0 && !values.get(localityField).matches("\\d+")) {
                // AddEntryActivity sends the typed locality name in place of its id
                String id = value("SELECT _id FROM localities WHERE l_name = ?", values.get(localityField));
                if (id != null) {
                    values.set(localityField, id);
                }
            }
            String marks = String.join(",", java.util.Collections.nCopies(fields.size(), "?"));
            execute("INSERT INTO " + table + " (" + String.join(",", fields) + ") VALUES (" + marks + ")", values);
            rowId = Long.parseLong(value("SELECT last_insert_rowid()"));
        } else {
            List<String> sets = new ArrayList<String>();
            List<String> args = new ArrayList<String>();
            for (int i = 1; i < fields.size(); i++) {
                String field = fields.get(i);
                if ((field + "+1").equals(values.get(i))) {
                    sets.add(field + " = " + field + "+1");
                } else if (field.equals("e_rating")) {
                    // averaged as DataHelper.addVote does, with the votes before this one
                    sets.add("e_rating = ((e_rating + ?)/(CASE WHEN e_votes = 0 THEN 1 ELSE 2 END))");
                    args.add(values.get(i));
                } else {
                    sets.add(field + " = ?");
                    args.add(values.get(i));
                }
            }
            args.add(values.get(0));
            execute("UPDATE " + table + " SET " + String.join(", ", sets) + " WHERE " + fields.get(0) + " = ?", args);
            rowId = Long.parseLong(values.get(0));
        }
        execute("INSERT INTO changes (c_table, c_row) VALUES (?, ?)", List.of(table, Long.toString(rowId)));
        execute("UPDATE app_settings SET s_value = (SELECT MAX(_id) FROM changes) WHERE s_key = 'lastKeyUpdate'", List.of());
        execute("UPDATE app_settings SET s_value = datetime('now') WHERE s_key = 'lastDbUpdate'", List.of());
    }

    /** The whole database as the phone uses it in place of its own. */
    private byte[] databaseFile() throws Exception {
        File copy = new File(file.getPath() + ".copy");
        copy.delete();
        execute("VACUUM INTO ?", List.of(copy.getPath()));
        try (Connection phoneDb = DriverManager.getConnection("jdbc:sqlite:" + copy);
             Statement st = phoneDb.createStatement()) {
            st.executeUpdate("DROP TABLE changes");
        }
        byte[] bytes = Files.readAllBytes(copy.toPath());
        copy.delete();
        return bytes;
    }

    private Set<String> columns(String table) throws SQLException {
        Set<String> names = new HashSet<String>();
        try (PreparedStatement st = db.prepareStatement("SELECT name FROM pragma_table_info(?)")) {
            st.setString(1, table);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                names.add(rs.getString(1));
            }
        }
        if (names.isEmpty() || table.equals("changes")) {
            throw new SQLException("Unknown table " + table);
        }
        return names;
    }

    private String setting(String key) throws SQLException {
        return value("SELECT s_value FROM app_settings WHERE s_key = ?", key);
    }

    private void setting(String key, String value) throws SQLException {
        execute("UPDATE app_settings SET s_value = ? WHERE s_key = ?", List.of(value, key));
    }

    private String value(String sql, String... args) throws SQLException {
        try (PreparedStatement st = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                st.setString(i + 1, args[i]);
            }
            ResultSet rs = st.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private void execute(String sql, List<String> args) throws SQLException {
        try (PreparedStatement st = db.prepareStatement(sql)) {
            for (int i = 0; i < args.size(); i++) {
                st.setString(i + 1, args.get(i));
            }
            st.executeUpdate();
        }
    }
}
