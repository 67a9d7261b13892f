// Stand-in for Firebase Storage: StorageReference (b(path) = child, g(bytes) = putBytes).
package m7;

public final class h_2 {
    private final String path;

    h_2(String path) {
        this.path = path;
    }

    public h_2 b(String child) {
        String joined = path.isEmpty() ? child : path + "/" + child;
        return new h_2(joined.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    /** Stores the bytes at this path now; the task's listeners then run on the main looper. */
    public o_2 g(byte[] bytes) {
        return new o_2(path, bytes);
    }

    public String getPath() {
        return "/" + path;
    }
}
