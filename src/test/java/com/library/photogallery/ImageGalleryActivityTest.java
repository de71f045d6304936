/*
 * Opens ImageGalleryActivity with three image URLs and a start position, then checks that the
 * title and the page counter follow the ViewPager.
 */
package com.library.photogallery;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest {

    @Test
    public void startsAtTheGivenPictureAndFollowsTheSwipe() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class);
        intent.putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(
                "http://example.com/a.jpg", "http://example.com/b.jpg", "http://example.com/c.jpg")));
        // The position is zero-based: 1 is the second picture, so the counter reads "2/3".
        intent.putExtra("position", 1);
        ImageGalleryActivity activity = Robolectric.buildActivity(ImageGalleryActivity.class, intent)
                .setup().get();
        TextView title = activity.findViewById(Ids.tv_title);
        TextView count = activity.findViewById(Ids.bottom_title_tv);

        // The title is chosen by page index, here the one for index 1.
        assertEquals("驾驶证", title.getText().toString());
        assertEquals("2/3", count.getText().toString());

        ((ViewPager) activity.findViewById(Ids.viewer)).setCurrentItem(2);
        // Moving to index 2 updates both views without relaunching the activity, so the counter
        // reads "3/3".
        assertEquals("营运证", title.getText().toString());
        assertEquals("3/3", count.getText().toString());
    }
}
