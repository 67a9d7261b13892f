// Stand-in for Firebase Realtime Database: the store behind the references. The tree lives in <FirebaseApp.dataDir()>/database.json, first filled from the app's assets/database.json.
package com.google.firebase.database;

import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class Repo {
    private static final Object LOCK = new Object();

    /** The value at the path: String, Long, Double, Boolean, Map for a subtree, null when absent. */
    Object read(Path path) throws IOException, JSONException {
        synchronized (LOCK) {
            return toValue(find(load(), path.keys()));
        }
    }

    /** Replaces the value at the path with what the handler makes of the current one (null = remove). */
    void transaction(Path path, Transaction.Handler handler) {
        synchronized (LOCK) {
            try {
                JSONObject root = load();
                Transaction.Result result = handler.doTransaction(new MutableData(toValue(find(root, path.keys()))));
                if (result.success) {
                    put(root, path.keys(), result.data.getValue());
                    save(root);
                }
                handler.onComplete(null, result.success, new DataSnapshot(toValue(find(root, path.keys()))));
            } catch (IOException | JSONException | RuntimeException e) {
                Log.e("Repo", "Transaction at " + path + " failed", e);
                handler.onComplete(new DatabaseError(e.getMessage()), false, null);
            }
        }
    }

    private static Object find(Object node, List<String> keys) {
        for (String key : keys) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(key);
        }
        return node;
    }

    private static void put(JSONObject root, List<String> keys, Object value) throws JSONException {
        if (keys.isEmpty()) {
            // Firebase allows a transaction on the root reference; here it always fails and
            // reaches onComplete as an error.
            throw new JSONException("Cannot replace the root");
        }
        JSONObject node = root;
        for (String key : keys.subList(0, keys.size() - 1)) {
            JSONObject child = node.optJSONObject(key);
            if (child == null) {
                child = new JSONObject();
                node.put(key, child);
            }
            node = child;
        }
        String last = keys.get(keys.size() - 1);
        if (value == null) {
            node.remove(last);
        } else {
            node.put(last, value instanceof Map ? new JSONObject((Map<?, ?>) value) : value);
        }
    }

    private static Object toValue(Object node) {
        if (node == null || node == JSONObject.NULL) {
            return null;
        }
        if (node instanceof Integer) {
            return ((Integer) node).longValue();
        }
        if (node instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            JSONObject object = (JSONObject) node;
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, toValue(object.opt(key)));
            }
            return map;
        }
        // A JSON array comes back as a JSONArray and an integer-keyed object as a Map, whereas
        // Firebase gives a List for array-like data.
        return node;
    }

    private static File file() {
        return new File(FirebaseApp.dataDir(), "database.json");
    }

    private static JSONObject load() throws IOException, JSONException {
        if (FirebaseApp.isOffline()) {
            throw new IOException("Database service unreachable");
        }
        File file = file();
        if (file.exists()) {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        Context context = FirebaseApp.getApplicationContext();
        if (context == null) {
            return new JSONObject();
        }
        try (InputStream in = context.getAssets().open("database.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    private static void save(JSONObject root) throws IOException, JSONException {
        File file = file();
        File temp = new File(file.getPath() + ".tmp");
        Files.write(temp.toPath(), root.toString(2).getBytes(StandardCharsets.UTF_8));
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
