// Stand-in for the CSJ ad SDK: a plain stand-in ad network for running the project's code
// without the real SDK.

package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * A template ad whose rendered view is a plain coloured View of the slot's express size (in dp).
 * The view reports onAdShow once it is attached to a window and onAdClicked when tapped; a long
 * press is the dislike gesture. After destroy() nothing more is reported.
 */
public class TTNativeExpressAd {

	public interface ExpressAdInteractionListener {

		void onAdClicked(View view, int type);

		void onAdShow(View view, int type);

		void onRenderFail(View view, String msg, int code);

		void onRenderSuccess(View view, float width, float height);
	}

	/**
	 * The listener of an interstitial, which also hears when its dialog is dismissed.
	 */
	public interface AdInteractionListener extends ExpressAdInteractionListener {

		void onAdDismiss();
	}

	private static final int AD_COLOR = Color.rgb(66, 133, 244);
	private static final String DISLIKE_VALUE = "not interested";

	private final Context context;
	private final AdSlot slot;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private View view;
	private ExpressAdInteractionListener listener;
	private TTDislikeDialogAbstract dislikeDialog;
	private TTAdDislike.DislikeInteractionCallback dislikeCallback;
	private boolean destroyed;

	TTNativeExpressAd(Context context, AdSlot slot) {
		this.context = context;
		this.slot = slot;
	}

	public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
		this.listener = listener;
	}

	/**
	 * Stand-in ads never download, so the listener is never called.
	 */
	public void setDownloadListener(TTAppDownloadListener listener) {
	}

	public int getInteractionType() {
		return TTAdConstant.INTERACTION_TYPE_PAGE;
	}

	public List<FilterWord> getFilterWords() {
		return new ArrayList<FilterWord>();
	}

	/**
	 * The dialog is shown on a long press of the ad view.
	 */
	public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
		dislikeDialog = dialog;
	}

	/**
	 * Without a dislike dialog, a long press of the ad view reports onSelected to this callback.
	 */
	public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
		dislikeCallback = callback;
	}

	/**
	 * Answers later on the main thread, with the same view each time.
	 */
	public void render() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				if (view == null) {
					view = createView();
				}
				if (listener != null) {
					listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
				}
			}
		});
	}

	/**
	 * Shows the rendered view in a Dialog; dismissing it reports onAdDismiss. Does nothing before
	 * render has answered.
	 */
	public void showInteractionExpressAd(Activity activity) {
		if (destroyed || view == null) {
			return;
		}
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (!destroyed && listener instanceof AdInteractionListener) {
					((AdInteractionListener) listener).onAdDismiss();
				}
			}
		});
		dialog.show();
	}

	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}

	private View createView() {
		View adView = new View(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Asks for the express size, within what the parent allows.
				float density = getResources().getDisplayMetrics().density;
				setMeasuredDimension(
						resolveSize(Math.round(slot.expressWidth * density), widthMeasureSpec),
						resolveSize(Math.round(slot.expressHeight * density), heightMeasureSpec));
			}
		};
		adView.setBackgroundColor(AD_COLOR);
		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!destroyed && listener != null) {
					listener.onAdClicked(v, getInteractionType());
				}
			}
		});
		adView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (destroyed) {
					return false;
				}
				if (dislikeDialog != null) {
					dislikeDialog.show();
				} else if (dislikeCallback != null) {
					dislikeCallback.onSelected(0, DISLIKE_VALUE);
				}
				return true;
			}
		});
		adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(final View v) {
				// Posted, so a listener set right after the view was added still hears it.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!destroyed && listener != null) {
							listener.onAdShow(v, getInteractionType());
						}
					}
				});
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
			}
		});
		return adView;
	}
}
