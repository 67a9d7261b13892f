// Stand-in for Firebase Realtime Database: ChildKey (field a = the key text).
package p6;

public final class b_2 {
    public final String a;

    public b_2(String key) {
        this.a = key;
    }

    @Override
    public String toString() {
        return a;
    }
}
