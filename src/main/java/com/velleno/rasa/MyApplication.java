/*
 * Sets up the app's process-wide SDKs when the process starts. onCreate registers the IWXAPI,
 * applies the saved language and stores itself in the static app field. It then runs init() in any
 * process if no DPS_TOKEN is stored, or, if one is stored, only in the process whose name equals
 * the package name. init() sets up the device core, the shared ImageLoader, the protocol client,
 * UMConfigure and a foreground listener, in that order. Activities share the static content and
 * param strings and the full-screen helper, and onTerminate releases the device core.
 */
package com.velleno.rasa;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

import com.welteren.gcd10000.core.ReceiveSettingListener;
import com.welteren.gcd10000.core.SettingListener;
import com.welteren.gcd10000.core.SettingListenerByProcotol;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.p2p.protocol.Protocol_APIs;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.velleno.rasa.umeng.UmInitConfig;
import com.velleno.rasa.utils.AppFrontBackHelper;
import com.velleno.rasa.utils.LocalManageUtil;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.SharedPreferenceUtil;

import java.util.List;

public class MyApplication extends MultiDexApplication {
    /**
     * Set in onCreate before the token check, so SharedPreferenceUtil, ReceiveSettingListener,
     * SettingListenerByProcotol and UMConfigure all receive a non-null instance; it is null before
     * onCreate reaches that line.
     */
    public static MyApplication app;
    public final static String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Created and registered by regToWx() at the start of every onCreate, so it exists even in
     * processes where init() is skipped.
     */
    public static IWXAPI api;
    private SharedPreferences session;
    /**
     * Process-wide strings with plain static getters and setters; they start empty and nothing
     * here synchronizes access.
     */
    private static String content = "";
    private static String param = "";
    /**
     * Action of the broadcast that init()'s foreground listener sends each time the app comes to
     * the front.
     */
    public static final String APPLICATION_FRONT = "APPLICATION_FRONT";
    public static final String WELTEREN_APPKEY = "YOUR_WELTEREN_APPKEY";

    public static void setParam(String param) {
        MyApplication.param = param;
    }
    public static String getParam() {
        return param;
    }
    public static String getContent() {
        return content;
    }
    public static void setContent(String content) {
        MyApplication.content = content;
    }

    /**
     * The third createWXAPI argument asks the SDK to check the app signature; registerApp then
     * uses the same APP_ID.
     */
    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        // 将该app注册到微信
        api.registerApp(APP_ID);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        regToWx();
        session = PreferenceManager.getDefaultSharedPreferences(this);
        // Index 0 is used when no language has been chosen, and it is copied into LocalManageUtil
        // on every start.
        int saveSelectLanguage = session.getInt("language_selection", 0);
        LocalManageUtil.saveSelectLanguage(this, saveSelectLanguage);

        // Must come before the next line, because SharedPreferenceUtil.getString and everything
        // inside init() read app.
        app = this;
        // With no stored DPS_TOKEN, init() runs in whatever process this is; with a token, it runs
        // only after the process check below.
        if(TextUtils.isEmpty(SharedPreferenceUtil.getString(app, "DPS_TOKEN"))){
            LogUtils.e("app_", "dpsToken empty()");
            init();
        }else {
            LogUtils.e("app_", "dpsToken not empty()");
            pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            // If the process list cannot be read, this process returns without calling init().
            if (runningApps == null || runningApps.isEmpty()) {
                return;
            }
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                // Both pid and name must match, so a process of this app named other than the
                // package, such as one with a ':' suffix, skips init().
                if (procInfo.pid == pid && procInfo.processName.equalsIgnoreCase(getPackageName())) {
                    init();
                }
            }
        }
    }

    private void init(){
        LogUtils.e("app_", "init()");
        // The device core is set up and given its first callback before initializeProtocol
        // registers a second callback on the same DevicesManage instance.
        initializePPCS();
        initImageLoader(this);
        initializeProtocol();
        UMConfigure.setLogEnabled(true);
        // preInit runs on every start; the policy grant and full UmInitConfig setup follow only
        // once isFirst has been stored as false.
        UMConfigure.preInit(getApplicationContext(), "YOUR_UMENG_APP_KEY", "Umeng");
        SharedPreferences showAd = PreferenceManager.getDefaultSharedPreferences(app);
        // isFirst defaults to true, so on a fresh install only preInit has run.
        boolean aBoolean = showAd.getBoolean("isFirst", true);
        if(!aBoolean){
            UMConfigure.submitPolicyGrantResult(app, true);
            new UmInitConfig().UMinit(getApplicationContext());
        }
        AppFrontBackHelper helper = new AppFrontBackHelper();
        // onFront sends APPLICATION_FRONT through app each time the app returns to the front;
        // onBack does nothing.
        helper.register(this, new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onFront() {
                Intent intent = new Intent();
                intent.setAction(APPLICATION_FRONT);
                app.sendBroadcast(intent);
            }

            @Override
            public void onBack() {

            }
        });
        // Set last, after both DevicesManage callbacks are registered.
        SettingListener.appType = 1;
    }


    /**
     * This process's id, filled only on the token branch of onCreate.
     */
    private int pid = 0;

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Pairs with initAll() in initializePPCS.
        DevicesManage.getInstance().deinitAll();
    }

    private void initializePPCS() {

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // getMemoryClass is in megabytes and only picks a tier before lMaxMemory is overwritten: a
        // class of 256 gives lMaxVideoBuff 6553600 and lMaxMemory 1048576, while a class of 192
        // gives 655360 and 102400.
        ConstantsCore.lMaxMemory = activityManager.getMemoryClass(); // APP正常使用内存大小
        // Only logged, never used to choose the limits.
        int largeMemory = activityManager.getLargeMemoryClass();
        if (ConstantsCore.lMaxMemory >= 256) {
            ConstantsCore.lMaxVideoBuff = 6553600L;
            ConstantsCore.lMaxMemory = 1024 * 1024L;
        } else {
            ConstantsCore.lMaxVideoBuff = 655360L;
            ConstantsCore.lMaxMemory = 100 * 1024L;
        }
        LogUtils.e("TAG", "APP正常使用内存大小->" + activityManager.getMemoryClass());
        LogUtils.e("TAG", "APP开启largeHeap内存大小->" + largeMemory);

        // The limits above are written before initAll, and the callback is attached after it.
        DevicesManage.getInstance().initAll();


        DevicesManage.getInstance().setCallBack(ReceiveSettingListener.getInstance(app));

    }

    /**
     * 切换全屏显示
     */
    public static final void showOrHideFullScreen(Activity act, boolean isFullScreen) {
        // Only the FLAG_FULLSCREEN bit is set or cleared, so other window flags survive;
        // systemUiVisibility is replaced outright with low-profile or visible.
        if (isFullScreen) {
            WindowManager.LayoutParams params = act.getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            // The params returned by getAttributes have to be written back with setAttributes to
            // reach the window.
            act.getWindow().setAttributes(params);
        } else {
            WindowManager.LayoutParams attr = act.getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            attr.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
            act.getWindow().setAttributes(attr);
        }
    }

    /**
     * Configures the shared ImageLoader: 3 worker threads one step below normal priority in FIFO
     * order, a 2 MB LRU memory cache that keeps one size per image, and a hash-named disk cache
     * capped at 50 MB and 100 files. It runs only from init(), so processes that skip init() never
     * initialise ImageLoader.
     */
    private void initImageLoader(Context context) {
        // Failed loads show pictures_no. Images are cached in memory and on disk, decoded as
        // RGB_565 at 2 bytes per pixel and subsampled by powers of two. The Handler is bound to
        // the thread running onCreate.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.pictures_no)
                .resetViewBeforeLoading(false)
                //设置图片在下载前是否重置复位
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler()).build();

        // UniversalImageLoader init configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO).denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(DefaultConfigurationFactory.createDiskCache(context, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 100))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(context))
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(options)
                .writeDebugLogs().build();//自定义的配置

        // UniversalImageLoader init with configuration
        ImageLoader.getInstance().init(config);
    }

    /**初始化协议库*/
    private void initializeProtocol() {
        // Starts the protocol video client first, then attaches the protocol listener to
        // DevicesManage.
        Protocol_APIs.videoNetClientStart();
        DevicesManage.getInstance().setCallBackByProtocol(SettingListenerByProcotol.getInstance(app));
    }
}
