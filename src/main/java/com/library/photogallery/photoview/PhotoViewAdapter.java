/*
 * Supplies pages for a ViewPager, one full-size image view per path in the list, loaded through
 * Universal Image Loader. The pager calls instantiateItem and destroyItem as pages come and go,
 * and PhotoViewPager reports page selection back through onPageSelected, which passes it to the
 * listener set here.
 */
package com.library.photogallery.photoview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One page per image path, each shown in an ImageView loaded through the app's image loader.
 */
public class PhotoViewAdapter extends PagerAdapter {
    private final Context context;
    /**
     * The list is stored as given, so a change to it needs notifyDataSetChanged before the pager
     * sees it.
     */
    private final List<String> images;
    /**
     * Null until set; selections are then ignored.
     */
    private OnPageSelectedListener onPageSelectedListener;

    public PhotoViewAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        onPageSelectedListener = listener;
    }

    /**
     * Package-private: PhotoViewPager calls it on every page change.
     */
    void onPageSelected(int position) {
        if (onPageSelectedListener != null) {
            onPageSelectedListener.onPageSelected(position);
        }
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The pager expects instantiateItem to add its page to the container itself.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The app sets the loader up at start; without it the page stays blank.
        if (ImageLoader.getInstance().isInited()) {
            // The page's path is the entry at the same position in the list.
            ImageLoader.getInstance().displayImage(images.get(position), imageView);
        }
        // The view itself is the page key, which is why isViewFromObject compares by identity.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
