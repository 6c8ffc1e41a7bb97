/*
 * Drives one express banner ad from the bytedance ad SDK and reports each SDK event to Unity as
 * JSON through calljs. init stores the slot settings and the container once. reqNextAd then starts
 * loadExpressAd, which renders the first returned ad. onRenderSuccess either puts the view into
 * the container, if showAdView asked for it, or caches it. removeAdView detaches every view added
 * so far. All state is static and shared between the caller's thread and the UI thread, and view
 * changes are posted to the UI thread.
 */
package com.pelrovel.gaotie.ttunion;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.pelrovel.gaotie.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class BannerExpress {

    private static String TAG = "BannerExpress";

    public static MainActivity activity;

    /**
     * Synchronized because addAdView appends from the calling thread while removeAdView iterates
     * it on the UI thread. It records every view put into the container so they can all be
     * removed.
     */
    private static List<View> _viewList = Collections.synchronizedList(new ArrayList<View>());

    /**
     * The view that was current when reqNextAd last ran, so removeAdView can detach it even after
     * _adView has been replaced.
     */
    private static View _preAdView;
    private static View _adView;

    private static float _left = 0;
    private static float _top = 0;

    /**
     * Rendered size from onRenderSuccess, used as an aspect ratio in addAdView.
     */
    private static float _bannerRealWidth=0;
    private static float _bannerRealHeight=0;

    private static boolean _isInit = false;
    /**
     * Never reset in this class, so onDownloadActive is reported only once per process.
     */
    private static boolean mHasShowDownloadActive = false;

    private static boolean _isAdShowing = false;
    private static boolean _willShowAd = false;
    /**
     * True means there is no unshown rendered view, so reqNextAd will fetch one. It starts true so
     * the first request loads.
     */
    private static boolean _dirty = true;

    static int _acceptHeight = 100;
    static int _acceptWidth = 600;
    static String _codeId = "";
    static int _reqAdCount = 1;
    static TTNativeExpressAd _ttNativeExpressAd;

    /**
     * Later calls return at once, so codeId, count and sizes from any second call are ignored.
     */
    public static void init(final String codeId,final int count,final int width,final int height){
        if(_isInit){
            return;
        }

        showToast("initBanner ");

        // MainActivity.app and MainActivity.container must already be set, since every later view
        // operation uses them.
        activity = MainActivity.app;
        _container = MainActivity.container;
        _codeId = codeId;
        _reqAdCount = count;
        _acceptWidth = width;
        _acceptHeight = height;

        _isInit = true;
    }

    public static void loadExpressAd(final float expressViewWidth, final float expressViewHeight){

        // Clearing _loading here lets a later reqNextAd retry once init has run.
        if(!_isInit){
            Log.e(TAG, "loadExpressAd: BannerExpress is not initialized");
            _loading = false;
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                showToast("banner1");

                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(_codeId)
                        .setSupportDeepLink(true)
                        //模板广告需要设置期望个性化模板广告的大小
                        .setAdCount(_reqAdCount)
                        .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                        .setImageAcceptedSize(_acceptWidth, _acceptHeight)
                        .build();

                showToast("banner2");

                // Only the first ad is used, even when _reqAdCount asks for more.
                TTAdNative mTTAdNative = TTMain.getDefaultAdNative();
                mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // _loading is cleared on each failure path, otherwise reqNextAd would be
                        // blocked forever.
                        _loading = false;
                        calljs("onError",String.valueOf(code),message);
                        showToast("load error : " + code + ", " + message);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {

                        if (ads == null || ads.size() == 0) {
                            _loading = false;
                            return;
                        }

                        calljs("onLoaded");

                        _ttNativeExpressAd = ads.get(0);
                        // Listeners are bound before render() so the render result reaches
                        // onRenderSuccess or onRenderFail.
                        bindAdListener(_ttNativeExpressAd);

                        _ttNativeExpressAd.render();

                        showToast("banner3");
                    }
                });
            }
        });
    }

    private static ViewGroup _container;

    /**
     * If a banner is already showing, the new position is only applied when the next rendered view
     * is added. If nothing is cached yet, the view is added later by onRenderSuccess because
     * _willShowAd is set.
     */
    public static void showAdView(final float left, final float top){
        _left = left;
        _top = top;

        _willShowAd = true;

        if(!_isAdShowing){
            addAdView();
        }
    }

    /**
     * True while a request is in flight. It is cleared on an error, an empty result, a render
     * outcome, or a missing init.
     */
    static boolean _loading = false;
    public static void reqNextAd(final float expressViewWidth, final float expressViewHeight){
        if(_dirty){
            // Recorded before the loading guard, so the view being replaced can still be removed
            // by removeAdView.
            _preAdView = _adView;

            if(_loading){
                return;
            }

            _loading = true;
            loadExpressAd(expressViewWidth,expressViewHeight);
        }
    }

    //绑定广告行为的监听器
    static void bindAdListener(TTNativeExpressAd ad) {
        // false selects the SDK's default dislike popup rather than DislikeDialog.
        bindDislike(ad, false);
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                showToast("onAdClicked");
                calljs("onAdClicked");
            }

            @Override
            public void onAdShow(View view, int type) {
                // Until this fires, showAdView keeps calling addAdView.
                _isAdShowing = true;

                showToast("onAdShow");
                calljs("onAdShow");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                showToast(msg + " code:" + code);
                // No view is stored and _dirty is unchanged, so the next reqNextAd requests again.
                _loading = false;
                calljs("onRenderFail",String.valueOf(code),msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                showToast("onRenderSuccess");
                _loading = false;

                _bannerRealWidth = width;
                _bannerRealHeight = height;
                calljs("onRenderSuccess",String.valueOf(_bannerRealWidth),String.valueOf(_bannerRealHeight));

                if(_willShowAd){
                    // removeShowingAdView and addAdView are both posted to the UI thread in this
                    // order, so the old view goes before the new one is attached.
                    if(_isAdShowing){
                        removeShowingAdView(_adView);
                    }
                    _adView = view;
                    addAdView();
                }
                else {
                    _adView = view;
                    // Clearing _dirty makes reqNextAd skip loading until this cached view is
                    // shown.
                    _dirty = false;
                }
            }
        });
        // Download callbacks apply only to ads whose interaction opens an app download.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                calljs("onIdle");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    showToast("onDownloadActive");
                    calljs("onDownloadActive");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                showToast("onDownloadPaused");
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
                showToast("onDownloadFinished");
                calljs("onDownloadFinished");
            }
        });
    }

    private static void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
            final List<FilterWord> words = ad.getFilterWords();
            // With no filter words, no dislike handler is set at all.
            if (words == null || words.isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(activity.getApplicationContext(), words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //屏蔽广告
                    showToast("onItemClick" + filterWord.getName());
                    removeAdView();
                }
            });
            ad.setDislikeDialog(dislikeDialog);

            return;
        }
        //使用默认模版中默认dislike弹出样式
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                showToast("onSelected" + value);
                removeAdView();
            }

            @Override
            public void onCancel() {
                showToast("onCancel ");
            }
        });
    }

    static void showToast(String content) {
        // Writes only to the log under the "csj" tag, with no on-screen toast.
        Log.d("csj","content = "+content);
    }

    public static void addAdView(){
        // The view is added to the list at once, before it is attached, so a removeAdView that
        // runs first still finds it.
        if(_adView != null){
            _viewList.add(_adView);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, because removeAdView may have run in the
                // meantime, or an earlier call may have added the view already.
                if(_adView != null && _willShowAd && _adView.getParent() == null){
                    _adView.setTranslationX(_left);
                    // This shifts the view up by its own scaled height. Example: width 600, height
                    // 100 and a container 1080 wide give 100/600*1080 = 180, so a top of 500
                    // becomes a Y translation of 320.
                    _adView.setTranslationY(_top - _bannerRealHeight / _bannerRealWidth * _container.getWidth());

                    // Full width with natural height; the translations above set the position.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    showToast("addAdView1");
                    _container.addView(_adView,lp);
                    // The shown view is now spent, so the next reqNextAd fetches a replacement.
                    _dirty = true;

                    if(_adView != null){
                        showToast("addAdView2");
                        _viewList.add(_adView);
                    }
                }
            }
        });
    }

    public static void removeAdView(){
        // The flags are cleared synchronously, so a render that finishes after this call caches
        // its view instead of showing it.
        _willShowAd = false;
        _isAdShowing = false;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_preAdView != null){
                    _container.removeView(_preAdView);
                    _preAdView = null;
                }

                if(_adView != null){
                    _container.removeView(_adView);
                    // _adView stays referenced with no parent, so a later showAdView can attach it
                    // again without a new load.
                    _dirty = false;
                }

                for(int i = 0; i < _viewList.size(); i++){
                    _container.removeView(_viewList.get(i));
                }

                _viewList.clear();
            }
        });
    }

    /**
     * The view is captured as a parameter, so reassigning _adView afterwards does not change which
     * view is removed.
     */
    private static void removeShowingAdView(final View adView){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _container.removeView(adView);
            }
        });
    }

    /**
     * Builds {type:"1", func, errCode:"0", paramStr} and sends it to the Unity object named by
     * MainActivity.goName. Example: calljs("onRenderSuccess","600.0","100.0") gives paramStr
     * "600.0,100.0", and a call with no params gives "".
     */
    static void calljs(String func, String... paramStr){

        int size = paramStr.length;

        JSONObject json = new JSONObject();
        try {
            json.put("type", "1");
            json.put("func", func);
            json.put("errCode", "0");
            String tempParam = "";
            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    tempParam += paramStr[i] + ",";
                }
                // Drops the trailing comma left by the loop.
                tempParam = tempParam.substring(0, tempParam.length() - 1);
            }
            json.put("paramStr", tempParam);

            Log.d("calljs ", "bindData : " + "bindData = " + tempParam);

            UnityPlayer.UnitySendMessage(MainActivity.goName, "OnAdCallBack", json.toString());//unity 回调方法及统一接收地点

        } catch (Exception e) {}
    }
}
