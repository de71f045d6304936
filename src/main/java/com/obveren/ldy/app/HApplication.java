/*
 * Application subclass that sets up process-wide services when the app starts. It keeps a static
 * reference to itself, installs a crash handler and silences the logger, and registers the
 * URL-style routes the Router resolves to activities. It then starts the Alibaba SDK and, once
 * that succeeds, registers cloud push and saves the device id, before starting analytics, speech
 * and the global image loader. onCreate fixes this order, and the push step waits on the
 * asynchronous SDK init reporting success.
 */
package com.obveren.ldy.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.obveren.ldy.module.authentication.LoginActivity;
import com.obveren.ldy.module.business.order.s.SOrderCompleteActivity;
import com.obveren.ldy.module.business.order.s.SOrderOnTransportActivity;
import com.obveren.ldy.module.business.order.s.SOrderOnTransportActivity2;
import com.obveren.ldy.module.business.order.s.SOrderWaitConfirmActivity;
import com.obveren.ldy.module.business.order.t.TOrderCompleteActivity;
import com.obveren.ldy.module.business.order.t.TOrderOnTransportActivity;
import com.obveren.ldy.module.business.order.t.TOrderWaitConfirmActivity;
import com.obveren.ldy.module.business.order.t.TOrderWaitToStartActivity;
import com.obveren.ldy.module.business.order.trunkline.TruckLineCompleteActivity;
import com.obveren.ldy.module.business.order.trunkline.TruckLineOnTransportActivity;
import com.obveren.ldy.module.business.order.trunkline.TruckLineWaitConfirmActivity;
import com.obveren.ldy.module.business.order.trunkline.TruckLineWaitToStartActivity;
import com.obveren.ldy.module.business.order.trunkline.s.SOrderDetailsActivity;
import com.obveren.ldy.module.business.order.zhifa.ZhiFaOrderCompleteActivity;
import com.obveren.ldy.module.business.order.zhifa.ZhiFaOrderOnTransportActivity;
import com.obveren.ldy.module.business.order.zhifa.ZhiFaOrderWaitConfirmActivity;
import com.obveren.ldy.module.business.order.zhifa.ZhiFaOrderWaitToStartActivity;
import com.obveren.ldy.module.business.personal.MyProfileActivity;
import com.obveren.ldy.module.main.MainActivity;
import com.obveren.ldy.util.AppManager;
import com.obveren.ldy.util.SharedPrefUtils;
import com.iflytek.cloud.SpeechUtility;
import com.library.crash.CrashCallback;
import com.library.crash.CrashHandler;
import com.library.router.Router;
import com.library.router.callback.RouteInitializer;

import java.io.File;
import java.util.Map;

public class HApplication extends Application {

    /**
     * Set to the running application in onCreate; volatile so the double-checked read in
     * getInstance sees a write made on another thread.
     */
    private static volatile HApplication instance = null;

    /**
     * Returns the stored application as a Context; once onCreate has run, instance is already set,
     * so both null checks fail and the stored object is returned directly.
     */
    public static Context getInstance() {
        if (instance == null) {

            synchronized (HApplication.class) {

                if (instance == null) {

                    instance = new HApplication();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any init step so code run during the steps below can already reach the
        // application through getInstance.
        instance = this;
        // Crash handling is set up first so its callback is in place before the later init steps
        // run.
        initLogging();
        initPlaceholder();
        Router.init(getApplicationContext(), new RouteInitializer() {
            @Override
            public void initRoutes(Map<String, Class<? extends Activity>> schemeMap) {
                schemeMap.put("activity://login", LoginActivity.class);
                schemeMap.put("activity://main", MainActivity.class);
                schemeMap.put("activity://my_profile", MyProfileActivity.class);
                schemeMap.put("activity://t_order_on_transport", TOrderOnTransportActivity.class);
                schemeMap.put("activity://t_order_wait_confirm", TOrderWaitConfirmActivity.class);
                schemeMap.put("activity://t_order_wait_to_start", TOrderWaitToStartActivity.class);
                schemeMap.put("activity://s_order_wait_confirm", SOrderWaitConfirmActivity.class);
                schemeMap.put("activity://s_order_complete", SOrderCompleteActivity.class);
                schemeMap.put("activity://s_order_on_transport", SOrderOnTransportActivity.class);
                schemeMap.put("activity://s_order_on_transport2", SOrderOnTransportActivity2.class);
                schemeMap.put("activity://t_order_complete", TOrderCompleteActivity.class);
                schemeMap.put("activity://t_order_on_transport_truck_line", TruckLineOnTransportActivity.class);
                schemeMap.put("activity://t_order_wait_confirm_truck_line", TruckLineWaitConfirmActivity.class);
                schemeMap.put("activity://t_order_wait_to_start_truck_line", TruckLineWaitToStartActivity.class);
                schemeMap.put("activity://t_order_complete_truck_line", TruckLineCompleteActivity.class);
                // The key keeps the truck_line wording but resolves to SOrderDetailsActivity from
                // the trunkline.s package.
                schemeMap.put("activity://t_order_complete_truck_line_s", SOrderDetailsActivity.class);
                schemeMap.put("activity://t_order_on_transport_zhi_fa", ZhiFaOrderOnTransportActivity.class);
                schemeMap.put("activity://t_order_wait_confirm_zhi_fa", ZhiFaOrderWaitConfirmActivity.class);
                schemeMap.put("activity://t_order_wait_to_start_zhi_fa", ZhiFaOrderWaitToStartActivity.class);
                schemeMap.put("activity://t_order_complete_zhi_fa", ZhiFaOrderCompleteActivity.class);
            }
        });
        //初始化阿里百川
        initAlibabaSdk(this);
        // These three steps run right after the SDK init call returns, without waiting for its
        // result, which only arrives later through the callback.
        initAnalytics();
        initSpeech();
        initImageLoader(this);
    }

    private void initSpeech() {
        // Creates the speech utility from the application context with a fixed appid parameter
        // string.
        SpeechUtility.createUtility(this.getApplicationContext(), "appid=YOUR_APP_ID");
    }

    /**
     * 初始化阿里百川，初始化完毕之后注册阿里云推送
     */
    public void initAlibabaSdk(final Context context) {
        // Push registration starts only from onSuccess, so a failed SDK init never registers push;
        // that failure is only logged with its message, and the numeric code is dropped.
        AlibabaSDK.asyncInit(context, new InitResultCallback() {
            @Override
            public void onSuccess() {
                Log.d("HApplication", "init onesdk success");
                //初始化阿里云推送
                registerCloudPush(context);
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e("HApplication", "init onesdk failed : " + message);
            }
        });
    }

    /**
     * 阿里云推送注册
     */
    public void registerCloudPush(Context context) {
        // getService may return null; then registration is skipped and only an info line is
        // logged.
        final CloudPushService cloudPushService = AlibabaSDK.getService(CloudPushService.class);
        if (cloudPushService != null) {
            // 传递appContext
            cloudPushService.register(context, new CommonCallback() {
                @Override
                public void onSuccess() {
                    Log.d("HApplication", "init cloudchannel success");
                    // The device id is written under "device_id" only after registration succeeds;
                    // before that, or after a failed registration, this code stores nothing.
                    SharedPrefUtils.getInstance().putString("device_id", cloudPushService.getDeviceId());
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    Log.d("HApplication", "init cloudchannel failerr:" + errorCode + " - message:" + errorMessage);
                }
            });
        } else {
            Log.i("HApplication", "CloudPushService is null");
        }
    }

    /**
     * 初始化阿里百川WEX统计SDK
     */
    public void initAnalytics() {
        //开启WEX
        MANServiceProvider.getService().getMANAnalytics().init(this, getApplicationContext());
    }

    /**
     * 日志管理
     */
    private void initLogging() {
        // On a crash the activity is used as the toast context, then exitApp gets it.
        CrashHandler.init(this, new CrashCallback() {
            @Override
            public void onCrash(Throwable ex, Activity activity) {
                // 提示用户后关闭应用
                Toast.makeText(activity, "抱歉，应用即将关闭！", Toast.LENGTH_SHORT).show();
                AppManager.getInstance().exitApp(activity);
            }
        });

        // LogLevel.NONE turns Logger output off, so Logger calls in the app print nothing whatever
        // the tag, methodCount and methodOffset settings say.
        Logger.init("Sample-app-driver")
                .methodCount(3)
                .hideThreadInfo()
                .logLevel(LogLevel.NONE)
                .methodOffset(2);
    }

    private void initPlaceholder() {

    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader(Context context) {
        // Resolves "Sample-app-driver/Cache" under the app's own cache location; the disk cache
        // below writes there using MD5-hashed file names.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "Sample-app-driver/Cache");//获取到缓存的目录地址

        //创建配置ImageLoader，设置为全局的配置参数
        ImageLoaderConfiguration.Builder cb = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new LruMemoryCache(2097152))
                .memoryCacheSize(2097152)
                .diskCacheSize(52428800)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiskCache(cacheDir)) // 自定义缓存路径
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)); // connectTimeout (5 s), readTimeout (30 s)超时时间
        // Must run before ImageLoader.getInstance() displays any image elsewhere; the built config
        // uses three threads, takes the newest queued task first (LIFO), keeps one cached size per
        // image in memory, and times out connects after 5 s and reads after 30 s.
        ImageLoader.getInstance().init(cb.build());//全局初始化此配置
    }
}
