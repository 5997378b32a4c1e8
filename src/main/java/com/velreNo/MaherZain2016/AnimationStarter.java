/*
 * Runnable that starts an animation on a view when it runs. It holds the view only weakly, and
 * starts nothing if the view was collected, the animation is null or the view is GONE.
 */
package com.velreNo.MaherZain2016;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation animation) {
        viewRef = new WeakReference(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
            View view = (View) viewRef.get();
            if (view != null && animation != null && view.getVisibility() != View.GONE) {
                view.startAnimation(animation);
            }
     }
}
