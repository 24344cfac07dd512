/*
 * Reads track details from an asset on a background thread and hands them to a TrackInfoListener
 * on the main thread. execute takes an AssetFileDescriptor as its first parameter, doInBackground
 * passes it to load, and onPostExecute delivers the resulting TrackInfo, which may be null.
 * Cancelling clears the listener, so a result that comes after cancel is dropped.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class AssetInfoTask extends AsyncTask implements CancellableTask {
   private TrackInfoListener listener;

   public AssetInfoTask(TrackInfoListener listener) {
      this.listener = listener;
   }

   /**
    * Only the first descriptor is read. A null first entry, or a failure while reading, yields
    * null.
    */
   private static TrackInfo load(AssetFileDescriptor ... assets) {
      MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
      if(assets[0] != null) {
         try {
            AssetFileDescriptor asset = assets[0];

            // Start offset and length limit reading to this asset's part of the underlying file.
            mediaMetadataRetriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
            // The first argument uses metadata key 2 and falls back to key 13 when that is null;
            // keys 1 and 8 are passed as read and may be null.
            return new TrackInfo(mediaMetadataRetriever.extractMetadata(2) != null?mediaMetadataRetriever.extractMetadata(2):mediaMetadataRetriever.extractMetadata(13), mediaMetadataRetriever.extractMetadata(1), mediaMetadataRetriever.extractMetadata(8));
         } catch (IllegalArgumentException e) {
            e.printStackTrace();
         } catch (RuntimeException e) {
            e.printStackTrace();
         } finally {
            try {
               // Runs on the successful return as well as after a caught exception, so the
               // retriever is released on both paths.
               mediaMetadataRetriever.release();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      return null;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      // Only the first parameter is used, and it must be an AssetFileDescriptor or the cast
      // throws.
      TrackInfo metadata = load((AssetFileDescriptor)params[0]);
      return metadata;
   }

   @Override
   protected final void onCancelled() {
      this.listener = null;
   }

   @Override
   protected final void onPostExecute(Object result) {
      TrackInfo metadata = (TrackInfo)result;
      // The listener is told only when the task is not cancelled and a listener is still set; a
      // null TrackInfo is passed on as is.
      if(!this.isCancelled()) {
         if(this.listener != null) {
            this.listener.onTrackInfo(metadata);
         }

      }
   }
}
