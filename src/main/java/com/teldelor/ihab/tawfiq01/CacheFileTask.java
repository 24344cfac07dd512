package com.teldelor.ihab.tawfiq01;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread and hands the outcome to its CacheFileCallback.
 */
final class CacheFileTask extends AsyncTask<String, Void, Boolean> {
    final CacheFileCallback callback;

    CacheFileTask(CacheFileCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... files) {
        return new File(files[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onFileDeleted(deleted);
    }
}
