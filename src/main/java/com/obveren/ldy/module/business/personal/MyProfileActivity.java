/*
 * Shows the signed-in driver's vehicle and licence profile, fetched from the server and laid out
 * as text rows plus four document photos. initExtras sets the layout and image options, initView
 * binds the views (initListener relies on the loadingLayout it sets), and initListener starts the
 * first request. ProfileCallback checks the network, parses the JSON reply and branches on its
 * status code; on 200 it calls bindProfile. bindProfile stores profileData and imageUrls, which
 * onClick later reads to open the gallery. The retry button and the loading layout both re-run the
 * same show-loading-then-request sequence.
 */
package com.obveren.ldy.module.business.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obveren.ldy.R;
import com.obveren.ldy.base.BaseActivity;
import com.obveren.ldy.util.SharedPrefUtils;
import com.obveren.ldy.util.ToastUtils;
import com.obveren.ldy.config.ApiUrls;
import com.obveren.ldy.http.HttpClient;
import com.obveren.ldy.model.personal.Personal;
import com.obveren.ldy.widget.RoundedImageView;
import com.library.loadinglayout.LoadingLayout;
import com.library.photogallery.ImageGalleryActivity;
import com.google.gson.Gson;
import com.library.router.Router;
import com.obveren.ldy.event.EventClose;
import com.obveren.ldy.event.EventLoginInvalid;
import com.obveren.ldy.http.HttpCallback;
import com.obveren.ldy.util.NetworkUtils;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：运力信息
 */
public class MyProfileActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private Button backButton;
    private Button retryButton;
    /**
     * Package-private so the static listener and callback classes can switch it between loading,
     * content and error states through their activity reference.
     */
    LoadingLayout loadingLayout;

    private TextView nameText;//姓名
    private TextView phoneText;//手机号码
    private TextView carNumText;//车牌号码
    private TextView driverTypeText;//司机类型
    private TextView carTypeText;//车型
    private TextView carInfoText;//品牌型号
    private TextView maxWeightText;//额定载重
    private TextView subCarNumText;//挂车号
    private TextView localAreaText;//本地区域
    private TextView companyText;//所属企业

    private RelativeLayout drivingLicenceLayout;//行驶证
    private RoundedImageView drivingLicenceImage;
    private RelativeLayout driverLicenceLayout;//驾驶证
    private RoundedImageView driverLicenceImage;
    private RelativeLayout cooPicLayout;//营运证
    private RoundedImageView cooPicImage;
    private RelativeLayout insurancePicLayout;//车辆保险
    private RoundedImageView insurancePicImage;

    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * Always four entries in fixed order (driving licence, driver licence, operating permit,
     * insurance) once bindProfile runs, so each photo's gallery index stays fixed.
     */
    private List<String> imageUrls;

    /**
     * Set by bindProfile from the server reply; onClick reads it to decide whether a tapped photo
     * has a URL.
     */
    private Personal.DataEntity profileData;


    @Override
    protected void initExtras(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_profile);

        // Every photo slot uses img_empty while loading, for an empty URI and on failure, and
        // results are cached in memory and on disk.
        imageLoader = ImageLoader.getInstance();
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_empty)
                .showImageForEmptyUri(R.drawable.img_empty)
                .showImageOnFail(R.drawable.img_empty)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    protected void initView() {
        // The retry button and the loading layout get separate listener objects, but both call
        // showLoading and then requestProfile.
        retryButton = (Button) findViewById(R.id.retry_button);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        retryButton.setOnClickListener(new RetryButtonClickListener(this));
        loadingLayout.setOnClickListener(new LoadingLayoutClickListener(this));
        nameText = (TextView) findViewById(R.id.nameText);
        phoneText = (TextView) findViewById(R.id.phoneText);
        carNumText = (TextView) findViewById(R.id.carNumText);
        driverTypeText = (TextView) findViewById(R.id.driverTypeText);
        carTypeText = (TextView) findViewById(R.id.carTypeText);
        carInfoText = (TextView) findViewById(R.id.carInfoText);
        maxWeightText = (TextView) findViewById(R.id.maxWeightText);
        subCarNumText = (TextView) findViewById(R.id.subCarNumText);
        localAreaText = (TextView) findViewById(R.id.localAreaText);
        companyText = (TextView) findViewById(R.id.companyText);
        drivingLicenceLayout = (RelativeLayout) findViewById(R.id.drivingLicenceLayout);
        drivingLicenceImage = (RoundedImageView) findViewById(R.id.drivingLicenceImage);
        driverLicenceLayout = (RelativeLayout) findViewById(R.id.driverLicenceLayout);
        driverLicenceImage = (RoundedImageView) findViewById(R.id.driverLicenceImage);
        cooPicLayout = (RelativeLayout) findViewById(R.id.cooPicLayout);
        cooPicImage = (RoundedImageView) findViewById(R.id.cooPicImage);
        insurancePicLayout = (RelativeLayout) findViewById(R.id.insurancePicLayout);
        insurancePicImage = (RoundedImageView) findViewById(R.id.insurancePicImage);

        // Both the row and its thumbnail route to onClick, which treats the two ids of each pair
        // as one case.
        drivingLicenceLayout.setOnClickListener(this);
        drivingLicenceImage.setOnClickListener(this);
        driverLicenceLayout.setOnClickListener(this);
        driverLicenceImage.setOnClickListener(this);
        cooPicLayout.setOnClickListener(this);
        cooPicImage.setOnClickListener(this);
        insurancePicLayout.setOnClickListener(this);
        insurancePicImage.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // Shows the loading state before the request so the screen never shows empty text rows
        // while waiting.
        loadingLayout.showLoading();
        requestProfile();
    }

    @Override
    protected void loadData() {
        //设置标题
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.profile_title_txt);

        // The back button's click is handled by the back_button case in onClick, so it only works
        // once this method has run.
        backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per click; only the photo branches fill it in and start it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;

            // The image branches read profileData and imageUrls, both set by bindProfile, so they
            // assume a successful reply has already been bound.
            case R.id.drivingLicenceLayout:
            case R.id.drivingLicenceImage:
                // A photo with no URL does nothing on tap; otherwise the whole four-item list is
                // passed and position picks the start page.
                if (!TextUtils.isEmpty(profileData.getDrivingLicencePic())) {
                    intent.setClass(context, ImageGalleryActivity.class);
                    // The cast holds because bindProfile always creates imageUrls as an ArrayList.
                    intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrls);
                    intent.putExtra("position", 0);
                    intent.putExtra("head_title", "行驶证");
                    startActivity(intent);
                }
                break;

            case R.id.driverLicenceLayout:
            case R.id.driverLicenceImage:
                if (!TextUtils.isEmpty(profileData.getDriverLicencePic())) {
                    intent.setClass(context, ImageGalleryActivity.class);
                    intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrls);
                    // Index 1 matches the second add in bindProfile; for example with only a
                    // driver licence URL the list is ["", url, "", ""] and position 1 opens that
                    // url.
                    intent.putExtra("position", 1);
                    intent.putExtra("head_title", "驾驶证");
                    startActivity(intent);
                }
                break;

            case R.id.cooPicLayout:
            case R.id.cooPicImage:
                if (!TextUtils.isEmpty(profileData.getCooPic())) {
                    intent.setClass(context, ImageGalleryActivity.class);
                    intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrls);
                    intent.putExtra("position", 2);
                    intent.putExtra("head_title", "营运证");
                    startActivity(intent);
                }
                break;

            case R.id.insurancePicLayout:
            case R.id.insurancePicImage:
                if (!TextUtils.isEmpty(profileData.getInsurancePic())) {
                    intent.setClass(context, ImageGalleryActivity.class);
                    intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrls);
                    intent.putExtra("position", 3);
                    intent.putExtra("head_title", "车辆保险");
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }


    /**
     * 请求运力信息
     */
    final void requestProfile() {
        // apiVersion and token come from shared preferences, each defaulting to an empty string if
        // never stored; a new ProfileCallback is made for each request.
        Map<String, String> params = new HashMap<>();
        params.put("apiVersion", SharedPrefUtils.getInstance().getString("apiVersion", ""));
        params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        HttpClient.send(ApiUrls.capacityInfoUrl, params, new ProfileCallback(this), context);

    }

    /**
     * 显示内容
     */
    void bindProfile(Personal profileResponse) {
        // A reply whose data object is null shows a toast and closes the screen instead of binding
        // anything.
        profileData = profileResponse.getData();
        if (profileData == null) {
            ToastUtils.showToast(context, "数据异常，请稍后重试");
            MyProfileActivity.this.finish();
        } else {
            // A fresh list is built on every bind so a retry never appends to the previous four
            // entries.
            imageUrls = new ArrayList<>();
            if (!TextUtils.isEmpty(profileData.getDrivingLicencePic())) {
                imageUrls.add(profileData.getDrivingLicencePic());
            } else {
                // An empty string keeps the slot, so later photos keep their index even when an
                // earlier one is missing.
                imageUrls.add("");
            }
            if (!TextUtils.isEmpty(profileData.getDriverLicencePic())) {
                imageUrls.add(profileData.getDriverLicencePic());
            } else {
                imageUrls.add("");
            }
            if (!TextUtils.isEmpty(profileData.getCooPic())) {
                imageUrls.add(profileData.getCooPic());
            } else {
                imageUrls.add("");
            }
            if (!TextUtils.isEmpty(profileData.getInsurancePic())) {
                imageUrls.add(profileData.getInsurancePic());
            } else {
                imageUrls.add("");
            }
            nameText.setText(profileData.getName());
            phoneText.setText(profileData.getPhone());
            carNumText.setText(profileData.getCarNum());
            driverTypeText.setText(profileData.getDriverType());
            carTypeText.setText(profileData.getCarType());
            carInfoText.setText(profileData.getCarInfo());
            maxWeightText.setText(profileData.getMaxWeight());
            subCarNumText.setText(profileData.getSubCarNum());
            localAreaText.setText(profileData.getLocalArea());
            companyText.setText(profileData.getCompany());

            // Empty URLs are skipped, so that image view keeps whatever drawable the layout gave
            // it.
            if (!TextUtils.isEmpty(profileData.getDrivingLicencePic())) {
                imageLoader.displayImage(profileData.getDrivingLicencePic(), drivingLicenceImage, imageOptions);
            }
            if (!TextUtils.isEmpty(profileData.getDriverLicencePic())) {
                imageLoader.displayImage(profileData.getDriverLicencePic(), driverLicenceImage, imageOptions);
            }
            if (!TextUtils.isEmpty(profileData.getCooPic())) {
                imageLoader.displayImage(profileData.getCooPic(), cooPicImage, imageOptions);
            }
            if (!TextUtils.isEmpty(profileData.getInsurancePic())) {
                imageLoader.displayImage(profileData.getInsurancePic(), insurancePicImage, imageOptions);
            }
        }
    }

    /**
     * Retry handler for the error view's button: shows loading again and sends a new request.
     */
    static class RetryButtonClickListener implements View.OnClickListener {
        final MyProfileActivity activity;

        RetryButtonClickListener(MyProfileActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final View v) {
            activity.loadingLayout.showLoading();
            activity.requestProfile();
        }
    }

    /**
     * Handles taps on the whole loading layout; ProfileCallback enables clicks only on error
     * states and disables them on success, so content taps don't re-request.
     */
    static class LoadingLayoutClickListener implements View.OnClickListener {
        final MyProfileActivity activity;

        LoadingLayoutClickListener(MyProfileActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final View v) {
            activity.loadingLayout.showLoading();
            activity.requestProfile();
        }
    }

    /**
     * Receives the raw response string for requestProfile and drives the loading layout and
     * navigation from it.
     */
    static class ProfileCallback extends HttpCallback<String> {
        final MyProfileActivity activity;

        ProfileCallback(MyProfileActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean check(final Request request, final Context context) {
            if (!NetworkUtils.isNetworkAvailable(activity.context)) {
                ToastUtils.showToast(activity.context, "网络连接失败，请检查一下网络设置");
                activity.loadingLayout.showError();
                return false;
            }
            return true;
        }

        @Override
        public void onFailure(final Request request, final Exception e) {
            ToastUtils.showToast(activity.context, "系统繁忙，请稍后再试");
            activity.loadingLayout.showError();
            activity.loadingLayout.setClickable(true);
        }

        @Override
        public void onSuccess(final String response) {
            try {
                // An empty body makes Gson return null and a malformed one throws; both end in the
                // catch block below, which shows the error view.
                final Personal profileResponse = new Gson().fromJson(response, Personal.class);
                // Content is shown and clicks disabled before binding; bindProfile runs inside the
                // try, so an exception while binding also lands in the catch.
                if (200 == profileResponse.getStatus()) {
                    activity.loadingLayout.setClickable(false);
                    activity.loadingLayout.showContent();
                    activity.bindProfile(profileResponse);
                    Logger.json(response);
                } else if (400 == profileResponse.getStatus()) {
                    activity.loadingLayout.setClickable(true);
                    activity.loadingLayout.showError();
                    ToastUtils.showToast(activity.getApplicationContext(), profileResponse.getMsg());
                } else if (401 == profileResponse.getStatus()) {
                    ToastUtils.showToast(activity.context, "登录失效，请重新登录");
                    EventBus.getDefault().post(new EventClose(1000));
                    Router.build("activity://login").start();
                    activity.finish();
                    EventBus.getDefault().post(new EventLoginInvalid(true));
                }
            } catch (Exception exception) {
                // Any exception while parsing or binding ends in the same retryable error state as
                // a transport failure.
                ToastUtils.showToast(activity.context, "数据异常，请稍后重试");
                activity.loadingLayout.setClickable(true);
                activity.loadingLayout.showError();
            }
        }
    }
}
