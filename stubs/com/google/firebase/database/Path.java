// Stand-in for Firebase Realtime Database: a slash-separated location in the tree (toString = "/a/b").
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

final class Path {
    /** Characters a key may not hold. */
    static final Pattern INVALID_KEY = Pattern.compile("[\\[\\]\\.#$]");

    private final List<String> keys = new ArrayList<>();

    Path(String path) {
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
    }

    List<String> keys() {
        return Collections.unmodifiableList(keys);
    }

    @Override
    public String toString() {
        return keys.isEmpty() ? "/" : "/" + String.join("/", keys);
    }
}
