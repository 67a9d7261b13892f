// Stand-in for Firebase Realtime Database: Path (t() = front key or null at the root; toString = "/a/b").
package h6;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import p6.b_2;

public final class i_2 {
    private final List<String> keys = new ArrayList<>();

    public i_2(String path) {
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
    }

    public b_2 t() {
        return keys.isEmpty() ? null : new b_2(keys.get(0));
    }

    /** Last key, or null at the root. */
    public String key() {
        return keys.isEmpty() ? null : keys.get(keys.size() - 1);
    }

    public List<String> keys() {
        return Collections.unmodifiableList(keys);
    }

    @Override
    public String toString() {
        return keys.isEmpty() ? "/" : "/" + String.join("/", keys);
    }
}
