/*
 * Requests the device's OAID from the MSA identifier SDK and passes it to an AppIdsUpdater.
 * getDeviceIds starts the SDK with this object as its listener and only logs the init return code.
 * The identifier arrives later in OnSupport, which reads it, shuts the supplier down and forwards
 * the string.
 */
package com.torvilia.unityplugin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

/**
 * 移动安全联盟SDK 获取 OAID
 */
public class MiitHelper implements IIdentifierListener {
    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater listener) {
        _listener = listener;
    }

    /**
     * 初始化SDK并异步获取OAID，结果通过 OnSupport 回调
     * @param cxt
     */
    public void getDeviceIds(Context cxt) {

        // The init code is only logged, so the caller learns nothing here; any result comes
        // through OnSupport.
        int ret = CallFromReflect(cxt);

        Log.d(this.getClass().getSimpleName(), "return value: " + ret);
    }

    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    private int DirectCall(Context cxt) {
        return new MdidSdk().InitSdk(cxt, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // A null supplier ends the request quietly, and the listener is not called at all.
        if (supplier == null) {
            return;
        }

        // isSupport is not checked: whatever the supplier returns is forwarded, and the supplier
        // is shut down once the string is held.
        String oaid = supplier.getOAID();
        supplier.shutDown();

        if (_listener != null) {
            _listener.OnIdsAvalid(oaid);
        }
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(@NonNull String oaid);
    }
}
