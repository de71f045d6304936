/*
 * Extends ViewPager with one binding step that sets a PhotoViewAdapter and forwards every page
 * selection to that adapter, so listeners on the adapter hear about page changes.
 */
package com.library.photogallery.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** A ViewPager over a {@link PhotoViewAdapter} that tells the adapter which page is selected. */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call adds another page-change listener without removing earlier ones, so binding twice
     * tells both adapters of each selection.
     */
    public void bindAdapter(final PhotoViewAdapter adapter) {
        setAdapter(adapter);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.onPageSelected(position);
            }
        });
    }
}
