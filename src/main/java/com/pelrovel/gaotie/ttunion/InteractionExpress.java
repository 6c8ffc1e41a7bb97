/*
 * Keeps a single interstitial express ad loaded and rendered through the shared ad loader, and
 * shows it once both a show request and a successful render have happened, in either order. show()
 * sets _willShow, and the show happens either there, if rendering is already done, or later in
 * onRenderSuccess. A dismiss or a click clears the held ad and its flags and immediately requests
 * the next one with the size stored by init. Interaction and download events are forwarded to
 * Unity as JSON messages tagged with type "3".
 */
package com.pelrovel.gaotie.ttunion;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.pelrovel.gaotie.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;

public class InteractionExpress {

    private static Activity activity;

    private static String _codeId = "";
    private static float _width = 480;
    private static float _height = 430;
    private static long startTime = 0;

    private static TTNativeExpressAd _ttNativeExpressAd = null;

    /**
     * Set once by init and never cleared, so later init calls with other ids or sizes are ignored.
     */
    private static boolean _isInit = false;

    private static boolean _willShow = false;
    private static boolean _renderSuccess = false;

    /**
     * Runs only the first time it is called. The stored id and size are reused for every reload
     * after a dismiss or a click.
     */
    public static void init(String codeId, float width, float height) {
        if (_isInit) return;

        _codeId = codeId;
        _width = width;
        _height = height;

        activity  = MainActivity.app;

        _isInit = true;

        showToast("init inter");

        preloadExpressAd(_codeId, _width, _height);
    }

    private static String TAG = "InteractionExpress";
    /**
     * Returns early with only a log line until init has run. Each successful load replaces the
     * held ad and starts rendering it right away.
     */
    public static void preloadExpressAd(String codeId, float width, float height) {
        if (!_isInit) {
            Log.e(TAG, "preloadExpressAd: InteractionExpress is not initialized");
            return;
        }

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告id
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width, height) //期望模板广告view的size
                .setImageAcceptedSize(600, 600)
                .build();

        //请求广告，对请求回调的广告作渲染处理
        TTAdNative adNativeLoader = TTMain.getDefaultAdNative();
        adNativeLoader.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                showToast("load error : " + code + ", " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }

                // Destroys the previous ad before replacing it, so only one loaded ad is held at a
                // time. Of the returned list, only the first ad is used.
                if (_ttNativeExpressAd != null) {
                    _ttNativeExpressAd.destroy();
                    _ttNativeExpressAd = null;
                }

                _ttNativeExpressAd = ads.get(0);
                bindAdListener(_ttNativeExpressAd);
                // Marks the start time so the render callbacks can log how long rendering took.
                startTime = System.currentTimeMillis();
                _ttNativeExpressAd.render();
            }
        });
    }

    public static void show() {
        // Set before posting to the UI thread. If rendering has not finished, onRenderSuccess sees
        // this flag and shows the ad then.
        _willShow = true;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both conditions are needed: an ad that is held but not yet rendered is left for
                // onRenderSuccess to show.
                if (_ttNativeExpressAd != null && _renderSuccess) {
                    showToast("show inter1");
                    _ttNativeExpressAd.showInteractionExpressAd(MainActivity.app);
                    showToast("show inter2");
                }
            }
        });
    }

    private static void bindAdListener(final TTNativeExpressAd ad) {
        //设置广告互动监听回调
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                showToast("onAdDismiss");
                calljs("onAdDismiss");

                // A dismissed ad cannot be shown again, so it is destroyed. If it is still the held
                // ad, the state is reset and the next ad is requested straight away; after a click
                // the next one is already requested.
                ad.destroy();
                if (ad != _ttNativeExpressAd) {
                    return;
                }
                _willShow = false;
                _renderSuccess = false;
                _ttNativeExpressAd = null;

                preloadExpressAd(_codeId, _width, _height);
            }

            @Override
            public void onAdClicked(View view, int type) {
                showToast("onAdClicked");
                calljs("onAdClicked");

                // Only the references are dropped here, not the ad itself. When this ad is
                // dismissed later, it no longer matches the held ad, so onAdDismiss only destroys
                // it and leaves the newly requested one alone.
                _willShow = false;
                _renderSuccess = false;
                _ttNativeExpressAd = null;

                preloadExpressAd(_codeId, _width, _height);
            }

            @Override
            public void onAdShow(View view, int type) {
                showToast("onAdShow");
                calljs("onAdShow");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime));
                showToast(msg + " code:" + code);

                // paramStr carries the code first and then the message, for example "5,timeout".
                // _renderSuccess stays false, so show() will not display this ad and nothing here
                // requests another.
                calljs("onRenderFail", String.valueOf(code), msg);

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("ExpressView", "render suc:" + (System.currentTimeMillis() - startTime));

                showToast("onRenderSuccess");

                calljs("onRenderSuccess");

                // Covers the case where show() came before rendering finished. The check uses the
                // held ad, not the callback's view.
                if (_willShow) {
                    _ttNativeExpressAd.showInteractionExpressAd(MainActivity.app);
                }

                // Set after the show attempt, so any later show() call can display this already
                // rendered ad directly.
                _renderSuccess = true;
            }
        });
        //设置下载监听
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                showToast("onIdle?");

                calljs("onIdle");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // The flag is static and nothing here resets it, so only the first active-download
                // callback is forwarded while this class is loaded, across all ads.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    showToast("\u6d93\u5b2d\u6d47\u6d93\ue168\u7d1d\u9410\u7470\u56ae\u93c6\u509a\u4ee0");

                    calljs("onDownloadActive");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                showToast("\u6d93\u5b2d\u6d47\u93c6\u509a\u4ee0\u951b\u5c80\u5063\u9351\u8364\u6237\u7f01?");

                calljs("onDownloadPaused");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                showToast("onDownloadFailed");

                calljs("onDownloadFailed");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                showToast("onInstalled");

                calljs("onInstalled");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                showToast("\u9410\u7470\u56ae\u7039\u590e\ue5ca");

                calljs("onDownloadFinished");
            }
        });
    }
    private static boolean mHasShowDownloadActive = false;

    private static void showToast(String msg) {
        Log.d("csj ", "content = " + msg);
    }

    /**
     * Same message format as the feed's calljs, but with type "3". Parameters are joined with
     * commas, the trailing comma is removed, and any exception is dropped silently.
     */
    private static void calljs(String fun, String... param) {
        int count = param.length;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "3");
            jsonObject.put("func", fun);
            jsonObject.put("errCode", "0");
            String result = "";
            if (count != 0) {
                for (int ix = 0; ix < count; ++ix) {
                    result += param[ix] + ",";
                }
                result = result.substring(0, result.length() - 1);
            }
            jsonObject.put("paramStr", result);

            Log.d("calljs ", "bindData : bindData = " + result);

            UnityPlayer.UnitySendMessage(MainActivity.goName, "OnAdCallBack", jsonObject.toString());
        } catch (Exception e) {
        }
    }
}
