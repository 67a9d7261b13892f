// Stand-in for Firebase Realtime Database: FirebaseDatabase (a() = getInstance, b(path) = getReference); data kept by h6.Repo.
package c6;

import h6.Repo;
import h6.i_2;

public final class g_2 {
    private static final g_2 INSTANCE = new g_2();
    private final Repo repo = new Repo();

    public static g_2 a() {
        return INSTANCE;
    }

    /** Reference to a slash-separated path; keys holding . # $ [ ] are refused, as the service does. */
    public e_2 b(String path) {
        for (String key : path.split("/")) {
            if (k6.i_2.a.matcher(key).find()) {
                throw new c_2("Invalid Firebase Database path: " + path);
            }
        }
        return new e_2(repo, new i_2(path));
    }
}
