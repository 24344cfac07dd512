package com.teldelor.ihab.tawfiq01;

import android.os.AsyncTask;

/**
 * Type of the screens' background task fields (expandTask, playlistLoadTask, downloadTask,
 * playlistTask). No screen creates one; they only cancel what the field holds.
 */
abstract class DownloadTask extends AsyncTask<Object, Void, Object> {
}
