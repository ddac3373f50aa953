// Stand-in for Firebase Storage: a path to an object in the local bucket folder.
package com.google.firebase.storage;

import java.io.File;

public final class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(path.isEmpty() ? name : path + "/" + name);
    }

    // Copies the object into destination on a background thread; listeners run on the main thread.
    public FileDownloadTask getFile(File destination) {
        return new FileDownloadTask(new File(FirebaseStorage.bucket, path), destination);
    }
}
