// Stand-in for the MSA OAID SDK: the device id lookup, for running the project's code without the
// real SDK.

package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdk {

	private static final int OK = 0;
	private static final int ERROR_NO_CONTEXT = -1;
	private static final int ERROR_NO_LISTENER = -2;

	private static final String PREFS = "com.bun.miitmdid";
	private static final String KEY_OAID = "oaid";

	/**
	 * Returns 0 and answers later on the main thread with OnSupport(true, supplier), whose OAID is
	 * this device's id: a random UUID made on the first call and kept in the context's
	 * preferences. A null context or listener returns a non-zero code and nothing is answered.
	 */
	public int InitSdk(Context context, final IIdentifierListener listener) {
		if (context == null) {
			return ERROR_NO_CONTEXT;
		}
		if (listener == null) {
			return ERROR_NO_LISTENER;
		}
		final String oaid = deviceId(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.OnSupport(true, new IdSupplier() {
					@Override
					public String getOAID() {
						return oaid;
					}

					@Override
					public void shutDown() {
						// nothing is held open
					}
				});
			}
		});
		return OK;
	}

	/**
	 * The real SDK reads the device's OAID; this id is app-made and cleared with app data.
	 */
	private static synchronized String deviceId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String oaid = prefs.getString(KEY_OAID, null);
		if (oaid == null) {
			oaid = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_OAID, oaid).commit();
		}
		return oaid;
	}
}
