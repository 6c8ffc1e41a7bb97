/*
 * Loads native express feed ads through the shared ad loader, renders them, and places the
 * rendered views inside the activity's container at a vertical position chosen by the Unity side.
 * Views flow from the load callback into bindData, which renders each ad; its render-success
 * callback puts the view into a queue, and showAd takes one view off that queue and adds it to the
 * container. All state is static and shared, and init must run first because every other method
 * uses the activity and container it stores. Each event is reported to Unity as a JSON message
 * through calljs.
 */
package com.pelrovel.gaotie.ttunion;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.pelrovel.gaotie.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONObject;

public class Feed {
    private static MainActivity _activity;
    static String _codeId = "938826037";
    static int _reqAdCount = 1;
    static ViewGroup _container;
    /**
     * Holds rendered ad views that are waiting to be shown. onRenderSuccess adds to it and showAd
     * takes one view per call, so a view is shown at most once.
     */
    static Queue<View> _feedAdDatas = new LinkedList<View>();

    /**
     * Every view that showAd has added to the container, kept so that removeAd can take all of
     * them off again, not just the latest.
     */
    private static List<View> _viewList = new ArrayList<View>();
    private static boolean _imgSuccessed = false;

    private static View _feedView;

    private static float disX;
    /**
     * Vertical anchor in pixels for the next shown ad. init sets it to the container height, and
     * each showAd call replaces it.
     */
    private static float posY;

    private static ImageView _img;

    private static TextView _title;
    private static TextView _description;
    private static Button _creativeBtn;
    private static Button _trsBtn;

    /**
     * Call this before any other method. If the container has not been laid out yet, getHeight
     * returns 0, so posY starts at 0 until showAd sets it.
     */
    public static void init(String codeId, int reqCount) {
        _activity = MainActivity.app;
        _container = MainActivity.container;
        _codeId = codeId;
        _reqAdCount = reqCount;

        posY = _container.getHeight();
        load();
    }

    public static void load() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the width is fixed, at 640; the height is passed as 0. The ad count comes
                // from init.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(_codeId)
                        .setSupportDeepLink(true)
                        .setExpressViewAcceptedSize(640, 0)
                        .setAdCount(_reqAdCount)
                        .build();

                TTAdNative adNativeLoader = TTMain.getDefaultAdNative();
                adNativeLoader.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        calljs("onError","LoadFeed","code", ""+ code,"message",message);
                        showToast(message);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // A null or empty result sends an error to Unity and queues nothing, so a
                        // later showAd does nothing.
                        if (ads == null || ads.isEmpty()) {
                            calljs("onError","on FeedAdLoaded: ad is null!");
                            showToast("on FeedAdLoaded: ad is null!");
                            return;
                        }
                        for (final TTNativeExpressAd ad : ads) {
                            bindData(ad);
                        }
                        // onLoaded means rendering has been started for each ad, not that any view
                        // is ready. Views reach the queue only in onRenderSuccess, so a showAd
                        // sent straight after onLoaded can find the queue empty.
                        calljs("onLoaded");
                    }
                });
            }
        });
    }

    /**
     * The parameter posY hides the static field, so the static field is set through Feed.posY.
     * posX is only logged.
     */
    public static void showAd(float posX,float posY) {
        Log.i("Feed","showAd: 1++++++++++++++++++++++++++++++++++"+posX+", "+posY);
        Feed.posY = posY;
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = _feedAdDatas.poll();
                // If no ad has finished rendering, the call does nothing and Unity is not told.
                if (view == null) {
                    return;
                }
                _viewList.add(view);
                _feedView = view;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // onRenderSuccess stored the scaled ad height in translationY, so this moves the
                // view up by that height from the anchor. For example, an anchor of 1920 and a
                // stored height of 540 give a translationY of 1380.
                view.setTranslationY(Feed.posY - view.getTranslationY());
                _container.addView(view, params);
            }
        });
    }

    /**
     * Removes every view that showAd has added, and clears the list so a later call removes
     * nothing twice. Views still waiting in the queue stay there and can be shown later.
     */
    public static void removeAd() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_feedView != null) {
                    _container.removeView(_feedView);
                    _feedView = null;
                }
                for (int i = 0; i < _viewList.size(); i++) {
                    _container.removeView(_viewList.get(i));
                }
                _viewList.clear();
            }
        });
    }

    /**
     * The text size is in raw pixels, not scaled, so the value should come from the caller already
     * in screen pixels.
     */
    public static void setTitle(int size, int color) {
        _title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        _title.setTextColor(color);
    }

    public static void setTitleSize(int width, int height) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        _title.setLayoutParams(layoutParams);
    }

    public static void setDescription(int size, int color) {
        _description.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        _description.setTextColor(color);
    }

    public static void setDescriptionSize(int width, int height) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        _description.setLayoutParams(layoutParams);
    }

    public static void setCreativeBtnText(int size, int color) {
        _creativeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        _creativeBtn.setTextColor(color);
    }

    public static void setCreativeBtnBackground(int color) {
        // The cast works only if the button's background is a GradientDrawable; any other drawable
        // throws ClassCastException.
        GradientDrawable gradientDrawable = (GradientDrawable) _creativeBtn.getBackground();
        gradientDrawable.setColor(color);
    }

    public static void setCreativeBtnSize(int width, int height) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        _creativeBtn.setLayoutParams(layoutParams);

        // The second button gets a fixed width of 640 and nine times the given height, then is
        // pulled up 400 pixels by a negative top margin. For example, a height of 80 gives a 640
        // by 720 area.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(640, 9 * height);
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams2.topMargin = -400;
        _trsBtn.setLayoutParams(layoutParams2);

    }

    public static void setImageViewSize(int width, int height) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        _img.setLayoutParams(layoutParams);
    }

    /**
     * Returns true once rendering has been posted to the UI thread, not once it succeeds, and
     * false only for a null ad. The outcome arrives later through the render callbacks below.
     */
    static boolean bindData(final TTNativeExpressAd ad) {
        if (ad == null) {
            return false;
        }

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //渲染广告
                ad.render();
                // bindData passes false here, so these ads use the template's default dislike
                // popup.
                bindDislike(ad, false);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if (ad != null) {
                            calljs("onFeedAdClicked");
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        if (ad != null) {
                            calljs("onFeedAdShow");
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        //广告渲染失败
                        calljs("onFeedRenderFail");
                    }

                    @Override
                    public void onRenderSuccess(View view, float expressW, float expressH) {
                        Log.i("Feed", "1_container size = (" + _container.getWidth() + ", " + _container.getHeight() + ")");
                        // 按容器宽度缩放后的广告高度
                        float offset = expressH / expressW * _container.getWidth();
                        calljs("onFeedRenderSuccess", String.valueOf(offset));
                        // The scaled height is kept on the view itself until showAd reads it back.
                        // For example, expressW 640 and expressH 360 in a 1080-wide container give
                        // 607.5, which is also sent to Unity as "607.5".
                        view.setTranslationY(offset);
                        _feedAdDatas.offer(view);
                    }
                });
            }
        });

        return true;
    }

    static void showToast(String msg) {
        Log.i("csj", "content = " + msg);
    }

    /**
     * Sends the event to Unity as JSON with type "2", so the receiver can tell feed events apart
     * from the interstitial's type "3". The parameters are joined into paramStr with commas.
     */
    static void calljs(String fun, String... param) {
        int count = param.length;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "2");
            jsonObject.put("func", fun);
            jsonObject.put("errCode", "0");
            String result = "";
            if (count != 0) {
                for (int ix = 0; ix < count; ++ix) {
                    result += param[ix] + ",";
                }
                // Removes the trailing comma. For example, ("code", "7") builds "code,7,", which
                // becomes "code,7". With no parameters, paramStr stays the empty string.
                result = result.substring(0, result.length() - 1);
            }
            jsonObject.put("paramStr", result);

            Log.i("calljs ", "paramStr : paramStr = " + result);

            // Any exception, from building the JSON or from the send, is caught and dropped, so a
            // failed callback leaves no trace.
            UnityPlayer.UnitySendMessage(MainActivity.goName, "OnAdCallBack", jsonObject.toString());
        } catch (Exception e) {
        }
    }

    public static void setImg(Bitmap bitmap) {
        _img.setImageBitmap(bitmap);
    }

    /**
     * With customStyle true, a custom dialog is built from the ad's filter words. If there are
     * none, no dialog is attached and the ad keeps its own behaviour.
     */
    private static void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(_activity, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    // Any dislike choice removes every shown feed view, not only the one this ad
                    // produced.
                    removeAd();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认个性化模板中默认dislike弹出样式
        ad.setDislikeCallback(_activity,
                new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        // Same as the custom dialog: any selected reason removes all shown feed
                        // views. Cancelling changes nothing.
                        removeAd();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }
}
