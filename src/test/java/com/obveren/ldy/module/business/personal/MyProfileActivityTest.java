/*
 * Checks the profile screen against the server from Backend. It must bind the driver's fields and
 * licence pictures after login, hand all four pictures to the gallery on a tap, send a rejected
 * token to login, and recover from being offline through its retry button. open builds and sets up
 * the activity, so its first request is already on its way when open returns; text reads a
 * TextView's current string. Each test arranges its own login state before opening the screen.
 */
package com.obveren.ldy.module.business.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.photogallery.ImageGalleryActivity;
import com.library.photogallery.Ids;
import com.obveren.ldy.Backend;
import com.obveren.ldy.R;
import com.obveren.ldy.module.authentication.LoginActivity;
import com.obveren.ldy.util.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private MyProfileActivity open() {
        return Robolectric.buildActivity(MyProfileActivity.class, new Intent(app, MyProfileActivity.class)).setup().get();
    }

    private static String text(MyProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void bindsTheProfileAndATapOpensTheGalleryAtThatPicture() throws Exception {
        Backend.login();
        MyProfileActivity activity = open();
        // The name stays empty until the profile answer is bound, so waiting on its length makes
        // sure the data has arrived before any field is compared.
        Backend.waitFor(() -> text(activity, R.id.nameText).length() > 0);
        assertEquals("张建国", text(activity, R.id.nameText));
        assertEquals("13800138000", text(activity, R.id.phoneText));
        assertEquals("沪B·6789挂", text(activity, R.id.subCarNumText));
        assertEquals("东方速运物流有限公司", text(activity, R.id.companyText));
        // Each licence picture comes from the server (48 px wide), not the placeholder.
        for (int id : new int[] {R.id.drivingLicenceImage, R.id.driverLicenceImage, R.id.cooPicImage, R.id.insurancePicImage}) {
            ImageView image = activity.findViewById(id);
            // The wait ends only once a loaded bitmap has replaced whatever drawable the view
            // started with; the four views are checked one after another.
            Backend.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 48);
        }

        // Tapping the third picture must pass all four URLs and open the gallery on that picture:
        // index 2 ends in coo.png, the title is that picture's name, and the position reads 3/4.
        activity.findViewById(R.id.cooPicImage).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), intent.getComponent().getClassName());
        List<String> images = intent.getStringArrayListExtra("images");
        assertEquals(4, images.size());
        assertTrue(images.get(2), images.get(2).endsWith("/images/coo.png"));
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
        assertEquals("营运证", ((TextView) gallery.findViewById(Ids.tv_title)).getText().toString());
        assertEquals("3/4", ((TextView) gallery.findViewById(Ids.bottom_title_tv)).getText().toString());
    }

    @Test
    public void aBadTokenLeadsToLogin() throws Exception {
        // The server is started with no login, and a token it rejects is stored, so the very first
        // profile request fails.
        Backend.start();
        SharedPrefUtils.getInstance().putString("login_token", "bad");
        MyProfileActivity activity = open();
        Backend.waitFor(activity::isFinishing);
        // The screen must both toast that the login has expired and start LoginActivity as it
        // finishes.
        assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineShowsTheErrorStateAndRetryLoads() throws Exception {
        Backend.login();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MyProfileActivity activity = open();
        // The retry button is already shown when setup returns, before any wait, together with the
        // offline toast.
        assertTrue(activity.findViewById(R.id.retry_button).isShown());
        assertEquals("网络连接失败，请检查一下网络设置", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Retry only after the network is restored; the name then loads and is visible.
        activity.findViewById(R.id.retry_button).performClick();
        Backend.waitFor(() -> text(activity, R.id.nameText).length() > 0);
        assertTrue(activity.findViewById(R.id.nameText).isShown());
    }
}
