// Stand-in for Firebase Storage: called with a snapshot while a transfer runs.
package com.google.firebase.storage;

public interface OnProgressListener<T> {

    void onProgress(T snapshot);
}
