package com.teldelor.ihab.tawfiq01;

// Toggles the visibility of the current time view on every run, making it blink.
final class VisibilityBlinkTaskAlt implements Runnable {
    final Audio93122 audio;

    VisibilityBlinkTaskAlt(Audio93122 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.currentTimeView != null) {
            // Shows the view when blinkVisible is set (0 is visible, 4 invisible), then flips
            // the flag so the next run does the opposite. Without a time view nothing changes.
            if (this.audio.blinkVisible) {
                this.audio.currentTimeView.setVisibility(0);
            } else {
                this.audio.currentTimeView.setVisibility(4);
            }
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
