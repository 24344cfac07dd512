package com.teldelor.ihab.tawfiq01;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/** Puts a screen's background picture into its image view. */
final class ImageLoader {
    private ImageLoader() {
    }

    static void loadImage(ImageView imageView, Resources resources, int drawableId) {
        imageView.setImageBitmap(BitmapFactory.decodeResource(resources, drawableId));
    }
}
