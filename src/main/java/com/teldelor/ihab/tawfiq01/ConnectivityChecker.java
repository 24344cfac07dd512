package com.teldelor.ihab.tawfiq01;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * The two flags the audio cache depends on: external storage (where cached files live) is
 * mounted, and a network connection is up. AudioCacheService gives it the app context in onCreate.
 */
public final class ConnectivityChecker {
    static Context context;

    private ConnectivityChecker() {
    }

    public static boolean isMediaMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isAvailable() {
        if (context == null)
            return false;
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return (info != null) && info.isConnected();
    }
}
