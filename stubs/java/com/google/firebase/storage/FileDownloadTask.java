// Stand-in for Firebase Storage: copies one object of the local bucket into a file.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class FileDownloadTask {

    public static final class TaskSnapshot {
        private final long transferred;
        private final long total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }

    private final File source;
    private final String objectName;
    private final File destination;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final List<OnSuccessListener<TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnProgressListener<TaskSnapshot>> progressListeners = new ArrayList<>();

    // Set on the main thread once the listeners have been called; later listeners are posted.
    private boolean complete;
    private TaskSnapshot snapshot;
    private Exception error;

    FileDownloadTask(File source, String objectName, File destination) {
        this.source = source;
        this.objectName = objectName;
        this.destination = destination;
    }

    void start() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                TaskSnapshot result = null;
                Exception failure = null;
                try {
                    result = copy();
                } catch (Exception e) {
                    failure = e;
                }
                final TaskSnapshot done = result;
                final Exception failed = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(done, failed);
                    }
                });
            }
        }, "FileDownloadTask-" + objectName);
        worker.setDaemon(true);
        worker.start();
    }

    private TaskSnapshot copy() throws Exception {
        if (objectName.isEmpty() || !source.isFile()) {
            throw new FileNotFoundException("Object does not exist at location: " + objectName);
        }
        long total = source.length();
        long transferred = 0;
        File parent = destination.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new FileNotFoundException("Cannot create folder " + parent);
        }
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                transferred += n;
            }
        } catch (Exception e) {
            // No half-written file is left behind.
            destination.delete();
            throw e;
        }
        return new TaskSnapshot(transferred, total);
    }

    private void finish(TaskSnapshot result, Exception failure) {
        List<OnProgressListener<TaskSnapshot>> progress;
        List<OnSuccessListener<TaskSnapshot>> success;
        List<OnFailureListener> failed;
        synchronized (this) {
            complete = true;
            snapshot = result;
            error = failure;
            progress = new ArrayList<>(progressListeners);
            success = new ArrayList<>(successListeners);
            failed = new ArrayList<>(failureListeners);
            progressListeners.clear();
            successListeners.clear();
            failureListeners.clear();
        }
        if (result != null) {
            for (OnProgressListener<TaskSnapshot> l : progress) {
                l.onProgress(result);
            }
            for (OnSuccessListener<TaskSnapshot> l : success) {
                l.onSuccess(result);
            }
        } else {
            for (OnFailureListener l : failed) {
                l.onFailure(failure);
            }
        }
    }

    public FileDownloadTask addOnSuccessListener(final OnSuccessListener<TaskSnapshot> listener) {
        synchronized (this) {
            if (!complete) {
                successListeners.add(listener);
                return this;
            }
        }
        if (snapshot != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(snapshot);
                }
            });
        }
        return this;
    }

    public FileDownloadTask addOnFailureListener(final OnFailureListener listener) {
        synchronized (this) {
            if (!complete) {
                failureListeners.add(listener);
                return this;
            }
        }
        if (error != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(error);
                }
            });
        }
        return this;
    }

    public FileDownloadTask addOnProgressListener(final OnProgressListener<TaskSnapshot> listener) {
        synchronized (this) {
            if (!complete) {
                progressListeners.add(listener);
                return this;
            }
        }
        if (snapshot != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(snapshot);
                }
            });
        }
        return this;
    }
}
