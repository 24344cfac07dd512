package com.teldelor.ihab.tawfiq01;

// Toggles the visibility of the current time view on every run, making it blink.
final class VisibilityBlinkTask implements Runnable {
    final Audio93121 audio;

    VisibilityBlinkTask(Audio93121 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        boolean nextVisible = false;
        if (this.audio.timeCurrentView != null) {
            // Shows the view when suppressRefresh is set (0 is visible, 4 invisible), then flips the
            // flag so the next run does the opposite. Without a time view nothing changes.
            if (this.audio.suppressRefresh) {
                this.audio.timeCurrentView.setVisibility(0);
            } else {
                this.audio.timeCurrentView.setVisibility(4);
            }
            Audio93121 owner = this.audio;
            if (!this.audio.suppressRefresh) {
                nextVisible = true;
            }
            owner.suppressRefresh = nextVisible;
        }
    }
}
