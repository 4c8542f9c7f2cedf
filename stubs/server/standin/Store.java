/*
 * The server stand-in's data: in-memory tables of JSON rows, seeded from the plain data files
 * stubs/server/seed/*.json (each file: {"table": [rows...], ...}; rows of a table named in two
 * files are joined), plus the uploaded images and each phone's latest position.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, JSONObject> fixes = new HashMap<>();

    /** A store seeded from the folder in system property standin.seed, or stubs/server/seed. */
    public static Store seeded() throws IOException, JSONException {
        Store s = new Store();
        File dir = new File(System.getProperty("standin.seed", "stubs/server/seed"));
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) {
            throw new IOException("no seed folder " + dir.getAbsolutePath());
        }
        Arrays.sort(files);
        for (File f : files) {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                String name = it.next();
                JSONArray rows = seed.getJSONArray(name);
                for (int i = 0; i < rows.length(); i++) {
                    s.table(name).add(rows.getJSONObject(i));
                }
            }
        }
        return s;
    }

    /** The rows of a table (created empty when new); hold the store's lock while using it. */
    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Rows whose key has the given value (compared as strings). */
    public synchronized List<JSONObject> where(String table, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (value != null && value.equals(row.optString(key, null))) {
                out.add(row);
            }
        }
        return out;
    }

    public synchronized JSONObject find(String table, String key, String value) {
        List<JSONObject> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** A new row with the next free numeric "id", added to the table. */
    public synchronized JSONObject insert(String table, JSONObject row) throws JSONException {
        int max = 0;
        for (JSONObject r : table(table)) {
            max = Math.max(max, r.optInt("id", 0));
        }
        row.put("id", String.valueOf(max + 1));
        table(table).add(row);
        return row;
    }

    /** The account (admin or employee) of a phone number, or null. */
    public JSONObject user(String phone) {
        return find("users", "phone", phone);
    }

    public synchronized void putImage(String name, byte[] data) {
        images.put(name, data);
    }

    public synchronized byte[] image(String name) {
        return images.get(name);
    }

    public synchronized void putFix(String phone, JSONObject fix) {
        fixes.put(phone, fix);
    }

    /** The latest position a phone uploaded, or null. */
    public synchronized JSONObject fix(String phone) {
        return fixes.get(phone);
    }
}
