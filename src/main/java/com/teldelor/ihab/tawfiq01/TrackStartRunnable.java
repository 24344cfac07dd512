/*
 * Switches Audio93127 from dialog 3 to dialog 2 for one item. It removes dialog 3, fills and
 * resets the track-info state through the activity's static helpers, sets showingTrackInfo, shows
 * dialog 2, and then requests a cache load for the item's id.
 */
package com.teldelor.ihab.tawfiq01;

final class TrackStartRunnable implements Runnable {
    final Audio93127 activity;
    final AudioItem item;
    final TrackMetadata result;

    TrackStartRunnable(Audio93127 audio, AudioItem item, TrackMetadata metadata) {
        this.activity = audio;
        this.item = item;
        this.result = metadata;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio93127.showTrackInfo(this.activity, this.item, this.result);
        Audio93127.resetTrackInfoState(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio93127.requestCacheLoad(this.activity, this.item.getId());
    }
}
