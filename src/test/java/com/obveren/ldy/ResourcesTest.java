/*
 * Inflates the app's layouts and checks that each id the code looks up exists, with the view type
 * it is cast to. It also checks that resource numbers written as literals in code still resolve to
 * a layout, view, style, string or drawable of the expected kind. A single helper, check, inflates
 * and verifies for both tests. It returns the root so nested views can get extra checks.
 */
package com.obveren.ldy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.loadinglayout.LoadingLayout;
import com.library.pulltorefresh.PullToRefreshListView;
import com.obveren.ldy.widget.LVCircularRing;
import com.obveren.ldy.widget.MyListView;
import com.obveren.ldy.widget.RoundedImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each layout inflates and holds every id its class looks up, of the type the class casts to; the
 * numbers the code uses as literals resolve.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes alternating id and class arguments: element 0 is an id, element 1 its expected type,
     * and so on; an odd count throws ArrayIndexOutOfBoundsException at the missing type.
     */
    private View check(int layout, Object... idsAndTypes) {
        // The FrameLayout parent gives the root its layout params, and false keeps the root
        // unattached, so the root is what gets returned.
        View root = LayoutInflater.from(app).inflate(layout, new FrameLayout(app), false);
        for (int i = 0; i < idsAndTypes.length; i += 2) {
            View view = root.findViewById((Integer) idsAndTypes[i]);
            // The failure message names the layout's entry name followed by the id number.
            String what = app.getResources().getResourceEntryName(layout) + "/" + idsAndTypes[i];
            assertNotNull(what, view);
            // isInstance also accepts subclasses, so View.class passes for any view.
            assertTrue(what + " is " + view.getClass(), ((Class<?>) idsAndTypes[i + 1]).isInstance(view));
        }
        return root;
    }

    /**
     * Covers the screens and rows that the app's classes inflate by their R constants.
     */
    @Test
    public void layoutsHoldTheViewsTheirClassesLookUp() {
        // The main screen: the pager, the toolbar title and the three tabs with their icons and
        // labels.
        check(R.layout.activity_main, R.id.viewpager, ViewPager.class, R.id.tv_toolbar_title, TextView.class,
                R.id.tab_mission, RelativeLayout.class, R.id.tab_record, RelativeLayout.class,
                R.id.tab_personal, RelativeLayout.class, R.id.iv_tab_mission, ImageView.class,
                R.id.iv_tab_record, ImageView.class, R.id.iv_tab_personal, ImageView.class,
                R.id.tv_tab_mission, TextView.class, R.id.tv_tab_record, TextView.class,
                R.id.tv_tab_personal, TextView.class);
        // The mission list screen; its root is the LoadingLayout cast below.
        View mission = check(R.layout.fragment_mymission, R.id.loading_layout, LoadingLayout.class,
                R.id.listview, PullToRefreshListView.class, R.id.empty_image, ImageView.class,
                R.id.tv_empty_text1, TextView.class, R.id.btn_error_refresh, Button.class);
        // A LoadingLayout's second child is the error view with its retry button.
        assertNotNull(((LoadingLayout) mission).getChildAt(1).findViewById(R.id.btn_error_refresh));
        check(R.layout.layout_empty_view, R.id.btn_empty_refresh, Button.class, R.id.tv_empty_text, TextView.class);
        // In the order row, fields that only need View are looked up without a narrower cast.
        View row = check(R.layout.list_item, R.id.tv_order_number, TextView.class, R.id.tv_amount, TextView.class,
                R.id.btn_order_operation, View.class, R.id.ll_send_date, View.class,
                R.id.ll_receive_date, View.class, R.id.tv_order_tip, TextView.class,
                R.id.tv_receive_date, TextView.class, R.id.tv_send_date, TextView.class,
                R.id.tv_order_status, TextView.class, R.id.tv_order_count, TextView.class,
                R.id.iv_order_status, ImageView.class, R.id.tv_volume_weight, TextView.class);
        // MyMissionFragment gives the send-date row LinearLayout.LayoutParams.
        assertTrue(row.findViewById(R.id.ll_send_date).getParent() instanceof LinearLayout);
        // The transport record screen, whose root is also a LoadingLayout with the retry button in
        // its second child.
        View records = check(R.layout.fragment_transport_record, R.id.loadingLayout, LoadingLayout.class,
                R.id.image, ImageView.class, R.id.txt_status, TextView.class, R.id.btn_status, Button.class,
                R.id.pull_refresh_list, PullToRefreshListView.class);
        assertNotNull(((LoadingLayout) records).getChildAt(1).findViewById(R.id.btn_status));
        check(R.layout.view_bidding_empty, R.id.btn_empty, Button.class, R.id.txt_empty, TextView.class);
        // With no ids given, this only checks that the layout inflates.
        check(R.layout.view_transport_title);
        check(R.layout.view_transport_item, R.id.tv_client_order_number, TextView.class,
                R.id.tv_transport_date, TextView.class, R.id.tv_point_quantity, TextView.class,
                R.id.layout_item_root, View.class);
        // The profile screen; each of the four document images must be a RoundedImageView inside a
        // RelativeLayout row.
        check(R.layout.activity_my_profile, R.id.retry_button, Button.class, R.id.loading_layout, LoadingLayout.class,
                R.id.nameText, TextView.class, R.id.phoneText, TextView.class, R.id.carNumText, TextView.class,
                R.id.driverTypeText, TextView.class, R.id.carTypeText, TextView.class,
                R.id.carInfoText, TextView.class, R.id.maxWeightText, TextView.class,
                R.id.subCarNumText, TextView.class, R.id.localAreaText, TextView.class,
                R.id.companyText, TextView.class, R.id.drivingLicenceLayout, RelativeLayout.class,
                R.id.drivingLicenceImage, RoundedImageView.class, R.id.driverLicenceLayout, RelativeLayout.class,
                R.id.driverLicenceImage, RoundedImageView.class, R.id.cooPicLayout, RelativeLayout.class,
                R.id.cooPicImage, RoundedImageView.class, R.id.insurancePicLayout, RelativeLayout.class,
                R.id.insurancePicImage, RoundedImageView.class, R.id.title_text, TextView.class,
                R.id.back_button, Button.class);
    }

    /**
     * Checks numbers written as literal ids in the app code, so a change in the generated ids
     * shows up here.
     */
    @Test
    public void numbersTheCodeUsesResolve() {
        // ui.LoadingDialog
        check(2130968628, R.id.tv_loading_text, TextView.class, R.id.lv_loading, LVCircularRing.class);
        // The number must name a style resource; the test does not check which one.
        assertEquals("style", app.getResources().getResourceTypeName(2131165359));
        // TOrderOnTransportActivity and its order row
        View screen = check(2130968608, 2131492974, LoadingLayout.class, 2131492993, TextView.class,
                2131493021, TextView.class, 2131493014, TextView.class, 2131492995, TextView.class,
                2131492996, TextView.class, 2131492998, TextView.class, 2131492999, TextView.class,
                2131493000, TextView.class, 2131493002, TextView.class, 2131493013, TextView.class,
                2131493009, MyListView.class, 2131493023, TextView.class, 2131493022, ImageView.class,
                2131493028, LinearLayout.class, 2131493029, TextView.class, 2131492869, Button.class,
                2131492963, TextView.class, 2131493032, Button.class);
        // The LoadingLayout found by id keeps the button in its second child, the error view.
        assertNotNull(((LoadingLayout) screen.findViewById(2131492974)).getChildAt(1).findViewById(2131492869));
        check(2130968637, 2131493069, TextView.class, 2131493076, TextView.class, 2131493067, View.class,
                2131493070, TextView.class, 2131493071, TextView.class, 2131493072, TextView.class,
                2131492993, TextView.class, 2131492999, TextView.class, 2131493000, TextView.class,
                2131493074, TextView.class, 2131492995, TextView.class, 2131493078, TextView.class,
                2131493073, View.class);
        Resources res = app.getResources();
        // The string must exist and must not be empty.
        assertTrue(res.getString(2131099715).length() > 0);
        for (int drawable : new int[] {2130837603, 2130837579, 2130837561, 2130837562}) {
            // getDrawable throws Resources.NotFoundException for an unknown id, which fails the
            // test.
            assertNotNull(res.getDrawable(drawable, null));
        }
        // ui.tts.TtsManager: voice name, then speed, volume and pitch as numbers.
        assertTrue(res.getString(2131099723).length() > 0);
        // Each string must parse as an int; a NumberFormatException fails the test, and the parsed
        // value is discarded.
        for (int number : new int[] {2131099729, 2131099730, 2131099728}) {
            Integer.parseInt(res.getString(number));
        }
    }
}
