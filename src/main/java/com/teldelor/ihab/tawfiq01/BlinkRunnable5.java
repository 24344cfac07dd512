/*
 * Shows audio.blinkView when blinkVisible is true (View.VISIBLE, 0) and hides it otherwise
 * (View.INVISIBLE, 4), then inverts the flag so that repeated runs alternate.
 */
package com.teldelor.ihab.tawfiq01;

final class BlinkRunnable5 implements Runnable {
    final Audio93130 audio;
    
    BlinkRunnable5(Audio93130 audio) {
        super();
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        boolean visible = false;
        // With a null view nothing happens and blinkVisible is not flipped either.
        if(this.audio.blinkView != null) {
            if(this.audio.blinkVisible) {
                this.audio.blinkView.setVisibility(0);
            }
            else {
                this.audio.blinkView.setVisibility(4);
            }

            Audio93130 target = this.audio;
            if(!this.audio.blinkVisible) {
                visible = true;
            }

            target.blinkVisible = visible;
        }
    }
}
