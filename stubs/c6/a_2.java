// Stand-in for Firebase Realtime Database: DataSnapshot (a() = getValue: String, Long, Double, Boolean, Map or null).
package c6;

public class a_2 {
    private final String key;
    private final Object value;

    public a_2(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Object a() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
