// Stand-in for Firebase Realtime Database: FirebaseDatabase; data kept by Repo.
package com.google.firebase.database;

public final class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private final Repo repo = new Repo();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** Reference to a slash-separated path; keys holding . # $ [ ] are refused, as the service does. */
    public DatabaseReference getReference(String path) {
        for (String key : path.split("/")) {
            if (Path.INVALID_KEY.matcher(key).find()) {
                throw new DatabaseException("Invalid Firebase Database path: " + path);
            }
        }
        return new DatabaseReference(repo, new Path(path));
    }
}
