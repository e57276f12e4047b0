/*
 * Declares a getter and setter pair for a held PictureDrawable.
 */
package com.altelor.utils;

import android.graphics.drawable.PictureDrawable;

public interface SVGPictureDrawable {
    PictureDrawable getPictureDrawable();

    void setPictureDrawable(PictureDrawable pictureDrawable);
}
