/*
 * Initialises the ad SDK once per process and hands out its manager. init builds the config from
 * the app ID, starts TTAdSdk and returns a new TTAdNative only on the first call. Later calls
 * return null, and TTMain.init handles that by keeping its earlier instance. get throws until init
 * has run.
 */
package com.pelrovel.gaotie.ttunion;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TTAdManagerHolder {

    /**
     * Set once TTAdSdk.init has returned; it blocks repeat initialisation and makes get fail
     * before that point.
     */
    private static boolean sInit;

    public static TTAdManager get() {
        if (!sInit) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static TTAdNative init(Context context,String appId) {
        return doInit(context,appId);
    }

    private static TTAdNative doInit(Context context,String appId) {
        if (!sInit) {
            TTAdManager m= TTAdSdk.init(context, buildConfig(context, appId));
         
            sInit = true;
            return m.createAdNative(context);
        }
        return null;
    }

    private static TTAdConfig buildConfig(Context context, String appId) {
    	
        // Only appId varies between calls. The other options are fixed, including no notification
        // bar prompts and no landing page on the lock screen.
        return new TTAdConfig.Builder()
        		
                .appId(appId)
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName("王牌战机")
                .titleBarTheme(1)
                .allowShowNotify(false) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(false)//告知SDK本App是否为多进程，如果为多进程，需要将此参数设置为true
                .build();
    }
    

}
