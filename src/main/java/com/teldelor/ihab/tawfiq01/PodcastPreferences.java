package com.teldelor.ihab.tawfiq01;

import android.content.Context;

/** The player type the screens put in their intents; this app has only the stream player. */
final class PodcastPreferences {
    private PodcastPreferences() {
    }

    static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
