// Stand-in for Firebase Storage: StorageReference.
package com.google.firebase.storage;

public final class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String child) {
        String joined = path.isEmpty() ? child : path + "/" + child;
        return new StorageReference(joined.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    /** Stores the bytes at this path now; the task's listeners then run on the main looper. */
    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(path, bytes);
    }

    public String getPath() {
        return "/" + path;
    }
}
