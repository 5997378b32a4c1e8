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
            if (this.audio.expanding) {
                this.audio.currentTimeView.setVisibility(0);
            } else {
                this.audio.currentTimeView.setVisibility(4);
            }
            Audio95561 audio95561 = this.audio;
            if (!this.audio.expanding) {
                z = true;
            }
            audio95561.expanding = z;
        }
    }
}
