// Stand-in for Firebase Storage: a path to an object in the local bucket folder.
package com.google.firebase.storage;

import java.io.File;

public final class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        String clean = name;
        while (clean.startsWith("/")) {
            clean = clean.substring(1);
        }
        return new StorageReference(path.isEmpty() ? clean : path + "/" + clean);
    }

    // Copies the object into destination on a background thread; listeners run on the main thread.
    public FileDownloadTask getFile(File destination) {
        FileDownloadTask task = new FileDownloadTask(new File(FirebaseStorage.bucket, path), path, destination);
        task.start();
        return task;
    }
}
