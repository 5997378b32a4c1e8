package com.velreNo.MaherZain2016;

final class Audio95561BlinkRunnable implements Runnable {
    final Audio95561 audio;

    Audio95561BlinkRunnable(Audio95561 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        boolean z = false;
        if (this.audio.currentTimeView != null) {
            if (this.audio.blinkVisible) {
                this.audio.currentTimeView.setVisibility(0);
            } else {
                this.audio.currentTimeView.setVisibility(4);
            }
            Audio95561 audio95561 = this.audio;
            if (!this.audio.blinkVisible) {
                z = true;
            }
            audio95561.blinkVisible = z;
        }
    }
}
