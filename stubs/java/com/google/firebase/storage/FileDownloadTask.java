// Stand-in for Firebase Storage: copies one object of the local bucket into a file.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public final class FileDownloadTask {

    public static final class TaskSnapshot {
        private TaskSnapshot() {
        }
    }

    private final List<OnSuccessListener<TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnProgressListener<TaskSnapshot>> progressListeners = new ArrayList<>();

    // The copy runs on its own thread; the listeners, added on the main thread meanwhile, are
    // called on the main thread once it is done.
    FileDownloadTask(final File source, final File destination) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception failure = null;
                try {
                    if (!source.isFile()) {
                        throw new FileNotFoundException("Object does not exist at location: " + source.getName());
                    }
                    Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    failure = e;
                }
                final Exception failed = failure;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(failed);
                    }
                });
            }
        }).start();
    }

    private void finish(Exception failure) {
        if (failure != null) {
            for (OnFailureListener l : failureListeners) {
                l.onFailure(failure);
            }
            return;
        }
        TaskSnapshot snapshot = new TaskSnapshot();
        for (OnProgressListener<TaskSnapshot> l : progressListeners) {
            l.onProgress(snapshot);
        }
        for (OnSuccessListener<TaskSnapshot> l : successListeners) {
            l.onSuccess(snapshot);
        }
    }

    public FileDownloadTask addOnSuccessListener(OnSuccessListener<TaskSnapshot> listener) {
        successListeners.add(listener);
        return this;
    }

    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }

    public FileDownloadTask addOnProgressListener(OnProgressListener<TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }
}
