/*
 * Static helper that sets a drawable resource on an ImageView; the private constructor keeps the
 * class from having instances.
 */
package com.velreNo.MaherZain2016;

import android.content.res.Resources;
import android.widget.ImageView;

/** Puts the screens' background drawables into their ImageViews. */
final class ImageLoader {
    private ImageLoader() {
    }

    static void load(ImageView view, Resources resources, int drawableId) {
        view.setImageDrawable(resources.getDrawable(drawableId));
    }
}
