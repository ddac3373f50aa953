// Stand-in for Firebase Storage: the bucket is a local folder.
package com.google.firebase.storage;

import java.io.File;

public final class FirebaseStorage {

    // The folder that holds the bucket's objects; the start and the tests may point it elsewhere.
    public static File bucket = new File("stubs/storage");

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
