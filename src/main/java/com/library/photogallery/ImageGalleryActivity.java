/*
 * Shows a swipeable gallery whose image strings arrive in the launching Intent's "images" list,
 * opening at the "position" extra with "head_title" as the first title. onCreate reads the extras,
 * then sets up the title bar, the bottom counter and the pager in that order. The pager's listener
 * writes to titleView and bottomTitleView, which the earlier steps assign. Selecting a page
 * updates the counter, and for the first four pages it also replaces the title with a fixed label.
 */
package com.library.photogallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.library.photogallery.photoview.OnPageSelectedListener;
import com.library.photogallery.photoview.PhotoViewAdapter;
import com.library.photogallery.photoview.PhotoViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryActivity extends Activity {
    private PhotoViewPager viewPager;
    TextView bottomTitleView;
    private int position;
    private String headTitle;
    List<String> images;
    private Button backButton;
    TextView titleView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layouts.activity_photo_gallery);
        final Intent intent = getIntent();
        // Defaults to page 0 when the extra is absent.
        position = intent.getIntExtra("position", 0);
        headTitle = intent.getStringExtra("head_title");
        images = intent.getStringArrayListExtra("images");
        // A missing list becomes empty, so the size calls below still work and the counter reads
        // 1/0.
        if (images == null) images = new ArrayList<>();

        this.initTitleBar();
        this.initBottomTitle();
        this.initViewPager();
    }

    private void initBottomTitle() {
        bottomTitleView = (TextView) findViewById(Ids.bottom_title_tv);

        bottomTitleView.setText("1/" + images.size());
    }

    private void initViewPager() {
        PhotoViewAdapter adapter = new PhotoViewAdapter(this, images);
        adapter.setOnPageSelectedListener(new OnPageSelectedListener() {
            final ImageGalleryActivity activity = ImageGalleryActivity.this;
            // Read once, when the listener is created.
            int total = activity.images.size();

            @Override
            public void onPageSelected(int position) {
                // Pages from index 4 on keep whatever title was last set.
                if (position == 0) {
                    activity.titleView.setText("行驶证");
                } else if (1 == position) {
                    activity.titleView.setText("驾驶证");
                } else if (2 == position) {
                    activity.titleView.setText("营运证");
                } else if (3 == position) {
                    activity.titleView.setText("车辆保险");
                }
                // A zero-based index is shown one-based, so index 2 of 5 reads 3/5.
                activity.bottomTitleView.setText((position + 1) + "/" + total);
            }
        });

        viewPager = (PhotoViewPager) findViewById(Ids.viewer);
        viewPager.setOffscreenPageLimit(3);
        viewPager.bindAdapter(adapter);
        // Called after bindAdapter, so the pager already has pages to move to.
        viewPager.setCurrentItem(position);
    }

    private void initTitleBar() {
        titleView = (TextView) findViewById(Ids.tv_title);
        this.backButton = (Button) this.findViewById(Ids.btn_backward);
        this.backButton.setVisibility(View.VISIBLE);

        titleView.setText(headTitle);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
