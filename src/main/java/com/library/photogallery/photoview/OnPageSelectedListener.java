/*
 * Receives the position of the page a PhotoViewPager has moved to.
 */
package com.library.photogallery.photoview;

/** Told which page a {@link PhotoViewPager} moved to. */
public interface OnPageSelectedListener {

    void onPageSelected(int position);
}
