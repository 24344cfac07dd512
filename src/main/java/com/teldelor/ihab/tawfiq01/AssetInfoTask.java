package com.teldelor.ihab.tawfiq01;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask implements BackgroundTask {
   private MetadataListener listener;

   public MetadataTask(MetadataListener listener) {
      this.listener = listener;
   }

   /**
    * Only the first descriptor is read. A null first entry, or a failure while reading, yields
    * TrackMetadata.empty().
    */
   private static TrackMetadata load(AssetFileDescriptor ... assets) {
      MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
      if(assets[0] != null) {
         try {
            AssetFileDescriptor asset = assets[0];

            // Offset and length limit reading to this asset's slice, because packaged assets share
            // one file descriptor.
            mediaMetadataRetriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
            // MediaMetadataRetriever keys: 7 title, 2 artist, 13 album artist (used when artist is
            // null), 1 album, 8 year, 9 duration in milliseconds, 6 genre.
            return (new TrackMetadataBuilder()).title(mediaMetadataRetriever.extractMetadata(7)).artist(mediaMetadataRetriever.extractMetadata(2) != null?mediaMetadataRetriever.extractMetadata(2):mediaMetadataRetriever.extractMetadata(13)).album(mediaMetadataRetriever.extractMetadata(1)).year(mediaMetadataRetriever.extractMetadata(8)).duration(mediaMetadataRetriever.extractMetadata(9)).genre(mediaMetadataRetriever.extractMetadata(6)).build();
         } catch (IllegalArgumentException e) {
            e.printStackTrace();
         } catch (RuntimeException e) {
            e.printStackTrace();
         } finally {
            // Runs on every path, including the successful return, so the retriever is always
            // released.
            mediaMetadataRetriever.release();
         }
      }

      return TrackMetadata.empty();
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      TrackMetadata metadata = load((AssetFileDescriptor[])params);
      return metadata;
   }

   @Override
   protected final void onCancelled() {
      // Dropping the listener means no result is delivered after cancellation.
      this.listener = null;
   }

   @Override
   protected final void onPostExecute(Object result) {
      TrackMetadata metadata = (TrackMetadata)result;
      // Checks for cancellation again here, because the task may be cancelled after the background
      // work finished.
      if(!this.isCancelled()) {
         if(this.listener != null) {
            this.listener.onMetadataLoaded(metadata);
         }

      }
   }
}
