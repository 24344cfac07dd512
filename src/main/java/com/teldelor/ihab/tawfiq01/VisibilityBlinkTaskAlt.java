package com.teldelor.ihab.tawfiq01;

// Toggles the visibility of the current time view on every run, making it blink.
final class VisibilityBlinkTaskAlt implements Runnable {
    final Audio93122 audio;

    VisibilityBlinkTaskAlt(Audio93122 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        boolean nextVisible = false;
        if (this.audio.currentTimeView != null) {
            // Shows the view when pendingRefresh is set (0 is visible, 4 invisible), then flips
            // the flag so the next run does the opposite. Without a time view nothing changes.
            if (this.audio.pendingRefresh) {
                this.audio.currentTimeView.setVisibility(0);
            } else {
                this.audio.currentTimeView.setVisibility(4);
            }
            Audio93122 owner = this.audio;
            if (!this.audio.pendingRefresh) {
                nextVisible = true;
            }
            owner.pendingRefresh = nextVisible;
        }
    }
}
