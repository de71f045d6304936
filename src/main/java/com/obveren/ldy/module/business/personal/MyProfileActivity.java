package com.obveren.ldy.module.business.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：运力信息
 */
public class MyProfileActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private Button backButton;
    private Button retryButton;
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
    private List<String> imageUrls;

    private Personal.DataEntity profileData;


    @Override
    protected void initExtras(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_profile);

        imageLoader = ImageLoader.getInstance();
        // The same empty placeholder is shown while loading, for an empty URI and on failure.
        // Images are cached in memory and on disk, so repeat views can be served from the cache.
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
        retryButton = (Button) findViewById(R.id.retry_button);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        // The retry button and a tap on the loading layout do the same thing: they show the
        // spinner again and repeat the request.
        retryButton.setOnClickListener(new MyProfileActivity$1(this));
        loadingLayout.setOnClickListener(new MyProfileActivity$2(this));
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
        // The first request starts here. It uses loadingLayout, which initView assigns.
        loadingLayout.showLoading();
        requestProfile();
    }

    @Override
    protected void loadData() {
        //设置标题
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.profile_title_txt);

        backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent serves every image case. It is started only when the tapped picture has a
        // URL.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;

            // The layout and the image share a case, so tapping either one opens the gallery. The
            // position passed is this picture's index in imageUrls: 0 driving licence, 1 driver
            // licence, 2 cooPic, 3 insurance. The ArrayList cast holds because bindProfile always
            // stores an ArrayList.
            case R.id.drivingLicenceLayout:
            case R.id.drivingLicenceImage:
                if (!TextUtils.isEmpty(profileData.getDrivingLicencePic())) {
                    intent.setClass(context, ImageGalleryActivity.class);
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
        // Missing preferences fall back to an empty string, so both keys are always present in the
        // params.
        Map<String, String> params = new HashMap<>();
        params.put("apiVersion", SharedPrefUtils.getInstance().getString("apiVersion", ""));
        params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        HttpClient.send(ApiUrls.capacityInfoUrl, params, new MyProfileActivity$3(this), context);

    }

    /**
     * 显示内容
     */
    void bindProfile(Personal profileResponse) {
        // A response without data shows a toast and closes the screen, and no field or image is
        // bound.
        profileData = profileResponse.getData();
        if (profileData == null) {
            ToastUtils.showToast(context, "数据异常，请稍后重试");
            MyProfileActivity.this.finish();
        } else {
            // The list is rebuilt on every bind. It always holds exactly four entries in a fixed
            // order, with an empty string for a missing picture, so each index matches the
            // position passed in onClick. For example, if only the insurance picture exists, the
            // list is ["", "", "", url] and position 3 still finds it.
            imageUrls = new ArrayList<>();
            if (!TextUtils.isEmpty(profileData.getDrivingLicencePic())) {
                imageUrls.add(profileData.getDrivingLicencePic());
            } else {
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

            // Only non-empty URLs are loaded. The view for a missing picture is left as it was.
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
}
