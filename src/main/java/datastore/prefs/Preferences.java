/*
 * Typed preference keys identified only by their name string, over an abstract map of key to
 * value. toMutablePreferences copies the current map into a new LinkedHashMap, keeping insertion
 * order, and wraps it in MutablePreferences. Later changes to the mutable copy do not touch the
 * source map.
 */
package datastore.prefs;

import java.util.LinkedHashMap;
import java.util.Map;

import t9.r_2;

public abstract class Preferences {

    public static final class KeyMarker<T> {
    }

    public static final class Key<T> {
        public final String name;

        public Key(String str) {
            this.name = str;
        }

        @Override
        public final boolean equals(Object obj) {
            if (obj instanceof Key) {
                return r_2.a(this.name, ((Key) obj).name);
            }
            return false;
        }

        @Override
        public final int hashCode() {
            // The hash uses only the name, so two keys with the same name fall in the same bucket
            // whatever their type parameter.
            return this.name.hashCode();
        }

        @Override
        public final String toString() {
            return this.name;
        }
    }

    public final Preferences toMutablePreferences() {
        Map map = asMap();
        r_2.f(map, "<this>");
        LinkedHashMap map1 = new LinkedHashMap<>(map);
        return new MutablePreferences(map1, true);
    }

    public abstract Map<Key<?>, Object> asMap();

    public abstract <T> T get(Key<T> key);
}
