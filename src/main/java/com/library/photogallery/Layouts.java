/*
 * Holds layout resource ids as compile-time constants for setContentView.
 */
package com.library.photogallery;

/**
 * Layout resource ids. Each value must equal the id the build assigns to that name, or
 * setContentView gets another layout or none.
 */
public final class Layouts {
    public static final int activity_photo_gallery = 2130968598;
}
