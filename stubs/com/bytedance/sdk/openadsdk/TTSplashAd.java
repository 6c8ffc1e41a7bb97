// Stand-in for the CSJ ad SDK: a plain stand-in ad network for running the project's code
// without the real SDK.

package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A splash ad whose view is a plain coloured View. It reports onAdShow once attached to a window,
 * onAdClicked when tapped, and onAdTimeOver a few seconds after it was first shown.
 */
public class TTSplashAd {

	public interface AdInteractionListener {

		void onAdClicked(View view, int type);

		void onAdShow(View view, int type);

		/**
		 * Never called here, as this view has no skip button; the real splash view has one.
		 */
		void onAdSkip();

		void onAdTimeOver();
	}

	private static final int AD_COLOR = Color.rgb(52, 168, 83);
	private static final long SHOW_TIME_MS = 3000;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private View view;
	private AdInteractionListener listener;
	private boolean timeOverScheduled;

	TTSplashAd(Context context) {
		this.context = context;
	}

	/**
	 * The same view every time.
	 */
	public View getSplashView() {
		if (view == null) {
			view = createView();
		}
		return view;
	}

	public void setSplashInteractionListener(AdInteractionListener listener) {
		this.listener = listener;
	}

	private View createView() {
		View splashView = new View(context);
		splashView.setBackgroundColor(AD_COLOR);
		splashView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAdClicked(v, TTAdConstant.INTERACTION_TYPE_PAGE);
				}
			}
		});
		splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(final View v) {
				// Posted, so a listener set right after the view was added still hears it.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onAdShow(v, TTAdConstant.INTERACTION_TYPE_PAGE);
						}
					}
				});
				if (!timeOverScheduled) {
					timeOverScheduled = true;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onAdTimeOver();
							}
						}
					}, SHOW_TIME_MS);
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
			}
		});
		return splashView;
	}
}
