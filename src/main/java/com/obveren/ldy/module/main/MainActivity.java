/*
 * Hosts the main screen: a three-page ViewPager under a tab bar for the mission, transport record
 * and personal pages, kept in step whether the user swipes or taps a tab. currentTab holds the
 * shown page as 1 to 3, one more than the pager index. The activity also relays EventBus events: a
 * refresh event becomes a message for a handler registered through a setter, a close event
 * finishes the activity, and a login-invalid event clears the stored token. On start, if no device
 * id is stored yet, it starts the push SDK and uploads the id once it appears.
 */
package com.obveren.ldy.module.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obveren.ldy.R;
import com.obveren.ldy.app.HApplication;
import com.obveren.ldy.base.BaseFragmentActivity;
import com.obveren.ldy.config.ApiUrls;
import com.obveren.ldy.util.AppManager;
import com.obveren.ldy.util.NetworkUtils;
import com.obveren.ldy.util.SharedPrefUtils;
import com.obveren.ldy.util.ToastUtils;
import com.obveren.ldy.event.EventClose;
import com.obveren.ldy.event.EventLoginInvalid;
import com.obveren.ldy.event.EventRefresh;
import com.obveren.ldy.http.HttpCallback;
import com.obveren.ldy.http.HttpClient;
import com.obveren.ldy.module.business.mymission.MyMissionFragment;
import com.obveren.ldy.module.business.personal.PersonalFragment;
import com.obveren.ldy.module.business.transportrecord.TransportRecordFragment;
import com.library.swipebackhelper.SwipeBackHelper;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    ViewPager viewPager;
    /**
     * Icons and labels are indexed like the pager pages: 0 mission, 1 record, 2 personal.
     */
    ImageView[] tabIcons;
    TextView[] tabLabels;
    TextView titleView;

    private RelativeLayout missionTab;
    private RelativeLayout recordTab;
    private RelativeLayout personalTab;

    private FragmentPagerAdapter pagerAdapter;
    List<Fragment> fragments = new ArrayList<>();

    int currentTab = 1; //当前位置 1 2 3

    /**
     * Filled only through setMissionHandler and setRecordHandler, and null until then.
     */
    private Handler myMissionHandler;
    private Handler transportRecordHandler;

    @Override
    protected void initExtras(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        // Registration here is paired with the unregister in onDestroy, so the bus stops holding
        // and calling this activity once it is destroyed.
        EventBus.getDefault().register(this);

        SwipeBackHelper.onCreate(this);
        // Swipe-back is turned off for this screen, so a horizontal swipe does not close the
        // activity.
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        SwipeBackHelper.getCurrentPage(this).setDisallowInterceptTouchEvent(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        // Views are looked up before initFragments runs, because the page-change listener it
        // installs writes to tabIcons, tabLabels and titleView.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        missionTab = (RelativeLayout) findViewById(R.id.tab_mission);
        recordTab = (RelativeLayout) findViewById(R.id.tab_record);
        personalTab = (RelativeLayout) findViewById(R.id.tab_personal);
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        tabIcons = new ImageView[3];
        tabIcons[0] = (ImageView) findViewById(R.id.iv_tab_mission);
        tabIcons[1] = (ImageView) findViewById(R.id.iv_tab_record);
        tabIcons[2] = (ImageView) findViewById(R.id.iv_tab_personal);
        tabIcons[0].setSelected(true); //初始为选中状态
        tabLabels = new TextView[3];
        tabLabels[0] = (TextView) findViewById(R.id.tv_tab_mission);
        tabLabels[1] = (TextView) findViewById(R.id.tv_tab_record);
        tabLabels[2] = (TextView) findViewById(R.id.tv_tab_personal);
        //初始为选中状态
        tabLabels[0].setTextColor(getResources().getColor(R.color.colorUnSelectedWords));
        // This matches pager page 0, which is shown first.
        currentTab = 1;

        missionTab.setOnClickListener(this);
        recordTab.setOnClickListener(this);
        personalTab.setOnClickListener(this);

        initFragments();
    }


    @Override
    protected void initListener() {
        // Runs only when no device id is stored. It starts the push SDK, checks the stored id once
        // after 3000 ms and uploads it if it has appeared by then; if it is still empty at that
        // moment, nothing is retried.
        if (TextUtils.isEmpty(SharedPrefUtils.getInstance().getString("device_id", ""))) {
            ((HApplication) getApplication()).initAlibabaSdk(getApplicationContext());
            // new Handler() binds to the calling thread's looper, so the delayed check runs on
            // that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String deviceId = SharedPrefUtils.getInstance().getString("device_id", "");
                    if (!TextUtils.isEmpty(deviceId)) {
                        uploadDeviceId(deviceId);
                    }
                }
            }, 3000L);
        }
    }

    @Override
    protected void loadData() {

    }

    /**
     * Pages are created once and kept in fragments, and the adapter serves them by position, so
     * list order fixes the pages as 0 mission, 1 record, 2 personal.
     */
    private void initFragments() {
        MyMissionFragment myMissionFragment = new MyMissionFragment();
        TransportRecordFragment transportRecordFragment = new TransportRecordFragment();
        PersonalFragment personalFragment = new PersonalFragment();
        fragments.add(myMissionFragment);
        fragments.add(transportRecordFragment);
        fragments.add(personalFragment);

        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        //设置监听器
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each case first resets all tabs and then highlights one, so exactly one tab
                // looks active afterwards.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        // Example: swiping to index 1 sets currentTab to 2, shows the transport
                        // record title and highlights icon 1.
                        currentTab = 1;
                        resetTabs();
                        tabIcons[0].setImageResource(R.drawable.icon_task_selected);
                        tabLabels[0].setTextColor(getResources().getColor(R.color.colorUnSelectedWords));
                        titleView.setText("我的任务");

                        break;
                    case 1:
                        currentTab = 2;
                        resetTabs();
                        tabIcons[1].setImageResource(R.drawable.icon_record_selected);
                        tabLabels[1].setTextColor(getResources().getColor(R.color.colorUnSelectedWords));
                        titleView.setText("运输记录");
                        break;
                    case 2:
                        currentTab = 3;
                        resetTabs();
                        tabIcons[2].setImageResource(R.drawable.icon_personal_selected);
                        tabLabels[2].setTextColor(getResources().getColor(R.color.colorUnSelectedWords));
                        titleView.setText("个人中心");

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // The record and personal cases set currentTab themselves and restyle even when that page
        // is already shown.
        switch (view.getId()) {
            case R.id.tab_mission:
                // The mission tab acts only when another page is shown. currentTab is not set
                // here; it becomes 1 in onPageSelected, which setCurrentItem(0) triggers when the
                // page changes.
                if (1 != currentTab) {
                    viewPager.setCurrentItem(0);
                    resetTabs();
                    tabIcons[0].setImageResource(R.drawable.icon_task_selected);
                    tabLabels[0].setTextColor(getResources().getColor(R.color.colorUnSelectedWords));
                    titleView.setText("我的任务");

                }
                break;
            case R.id.tab_record:
                currentTab = 2;
                viewPager.setCurrentItem(1);
                resetTabs();
                tabIcons[1].setImageResource(R.drawable.icon_record_selected);
                tabLabels[1].setTextColor(getResources().getColor(R.color.colorUnSelectedWords));
                titleView.setText("运输记录");
                break;
            case R.id.tab_personal:
                currentTab = 3;
                viewPager.setCurrentItem(2);
                resetTabs();
                tabIcons[2].setImageResource(R.drawable.icon_personal_selected);
                tabLabels[2].setTextColor(getResources().getColor(R.color.colorUnSelectedWords));
                titleView.setText("个人中心");
                break;
        }
    }

    /**
     * Puts all three tabs in the unselected look. Callers highlight one tab after this, so calling
     * it after the highlight would clear it.
     */
    final void resetTabs() {
        //初始化成未选中状态
        tabIcons[0].setImageResource(R.drawable.icon_task_unselected);
        tabIcons[1].setImageResource(R.drawable.icon_record_unselected);
        tabIcons[2].setImageResource(R.drawable.icon_personal_unselected);

        //初始化成未选中状态
        tabLabels[0].setTextColor(getResources().getColor(R.color.colorStatic));
        tabLabels[1].setTextColor(getResources().getColor(R.color.colorStatic));
        tabLabels[2].setTextColor(getResources().getColor(R.color.colorStatic));
    }

    /***
     * 用于记录是否连续按两次退出
     */
    private int backPressCount = 0;
    /**
     * Set when the activity is constructed, so the first press measures from creation time; that
     * press cannot exit because the count is only 1.
     */
    private long lastBackPressTime = System.currentTimeMillis();

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Exit needs two back presses at most 2000 ms apart. Example: a press at t=0 makes the
        // count 1 and shows the hint; a press at t=1500 makes it 2 with rangeTime 1500, so the app
        // exits. If the second press came at t=2500, the count would drop back to 1 and the hint
        // would show again.
        boolean result = true;
        /**
         * 监听后退键
         */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressCount++;
            long rangeTime = System.currentTimeMillis() - lastBackPressTime;
            // The timestamp is refreshed after the gap is computed, so each press measures from
            // the previous press.
            lastBackPressTime = System.currentTimeMillis();
            if ((2 == backPressCount) && (rangeTime <= 2 * 1000)) {
                // Any hint toast still showing is cancelled, so it does not stay on screen after
                // exit.
                if (null != ToastUtils.toast) {
                    ToastUtils.cancelToast();
                }
                AppManager.getInstance().exitApp(getApplicationContext());
            } else {
                backPressCount = 1;
                ToastUtils.showToast(getApplicationContext(), "再按一次退出程序");
            }

        } else {
            // Keys other than back get the default handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Subscribe
    public void onEventMainThread(EventClose event) {
        if (event == null) {
            return;
        }
        // Only code 1000 closes this screen; other codes are ignored.
        if (event.getWhich() == 1000) {
            finish();
        }
    }

    @Subscribe
    public void onEventMainThread(EventLoginInvalid event) {
        if (event == null) {
            return;
        }
        if (event.isInvalid() == true) {
            if (null != ToastUtils.toast) {
                ToastUtils.cancelToast();
            }
            // With the token empty, later push messages in MyMessageReceiver skip the prompt and
            // the refresh, and uploadDeviceId would send an empty token.
            SharedPrefUtils.getInstance().putString("login_token", "");
        }
    }

    @Subscribe
    public void onEventMainThread(EventRefresh event) {
        if (event == null) {
            return;
        }
        // 3001 refreshes the mission page and 3000 the transport record page, each as message
        // what=1. The matching handler must already be set; otherwise sendMessage is called on
        // null and throws. A Handler delivers on its own looper, so the message is handled there
        // whatever thread posted the event.
        if (3001 == event.getWhich()) {
            Message msg = new Message();
            msg.what = 1;
            myMissionHandler.sendMessage(msg);
        } else if (3000 == event.getWhich()) {
            Message msg = new Message();
            msg.what = 1;
            transportRecordHandler.sendMessage(msg);
        }
    }

    /**
     * Each call replaces the earlier handler, so only the last one set receives refreshes.
     */
    public void setMissionHandler(Handler myMissionHandler) {
        this.myMissionHandler = myMissionHandler;
    }

    public void setRecordHandler(Handler transportRecordHandler) {
        this.transportRecordHandler = transportRecordHandler;
    }

    /**
     * Posts the device id with the current login token. A failure shows a busy-system toast and a
     * success is ignored; check reports whether the network is available and shows a toast when it
     * is not.
     */
    private void uploadDeviceId(String deviceId) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("deviceId", deviceId);
        paramMap.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        //向服务端发送请求
        HttpClient.send(ApiUrls.updateDeviceIdUrl, paramMap, new HttpCallback<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                ToastUtils.showToast(MainActivity.this.context, "系统繁忙，请稍后再试");
            }

            @Override
            public void onSuccess(String response) {
            }

            @Override
            public boolean check(Request request, Context context) {
                boolean isConnected = NetworkUtils.isNetworkAvailable(MainActivity.this.context);
                if (!isConnected) {
                    ToastUtils.showToast(MainActivity.this.context, "网络连接失败，请检查一下网络设置");
                }
                return isConnected;
            }
        }, context);

    }
}
