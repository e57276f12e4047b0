/*
 * Display styles that GlideImageLoader chooses between: blurred, plain, or fixed-size.
 */
package com.altelor.nextradio.imageloaders;

public enum GlideTypes {
    BLUR,
    NOBLUR,
    CIRCLE
}
