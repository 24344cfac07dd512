package com.teldelor.ihab.tawfiq01;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs one track as the default ringtone (type 1), notification sound (2) or alarm sound (4):
 * adds it to the media store in the matching folder of external storage, copies it there from the
 * screen's asset folder or from its cached file, and sets it with RingtoneManager. Broadcasts
 * RINGTONE_SET, or ERROR when any step fails (an item that is neither an asset nor cached, such as
 * a live stream, has nothing to copy).
 */
public class SetRingtoneService extends IntentService {

    static final String PREFIX = "com.teldelor.ihab.tawfiq01.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String result = PREFIX + "RINGTONE_SET";
        try {
            String dir = (type == RingtoneManager.TYPE_RINGTONE) ? Environment.DIRECTORY_RINGTONES
                    : (type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_ALARMS;
            String name = item.getUri().substring(item.getUri().lastIndexOf('/') + 1);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            // From Android 10 on, the media store creates the file; before, it is written by path.
            File file = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
            } else {
                file = new File(Environment.getExternalStoragePublicDirectory(dir), name);
                file.getParentFile().mkdirs();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            }
            // Asset folder "a" and URI "b.mp3" open "a/b.mp3"; other tracks come from the cache.
            InputStream in = item.isAsset()
                    ? getAssets().open(((folder == null) || (folder.length() == 0)) ? item.getUri() : folder + "/" + item.getUri())
                    : new FileInputStream(AudioCacheMap.EMPTY.getDownloadPath(item.getUri()));
            try {
                Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                OutputStream out = (file == null) ? getContentResolver().openOutputStream(uri) : new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) >= 0; )
                        out.write(buffer, 0, n);
                } finally {
                    out.close();
                }
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            result = PREFIX + "ERROR";
        }
        Intent reply = new Intent(result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(reply);
    }
}
