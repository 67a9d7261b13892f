// Stand-in for Firebase Storage: FirebaseStorage; objects are kept under <FirebaseApp.dataDir()>/storage.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public final class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root reference. */
    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** The local folder that holds the stored objects, one file per object path. */
    static File folder() {
        return new File(FirebaseApp.dataDir(), "storage");
    }
}
