/*
 * Obtains device identifiers through MdidSdkHelper and passes them to an IdsCallback. startInit
 * calls InitSdk with this object as the listener, and the SDK then reports back through OnSupport.
 * When support is reported, OnSupport joins the OAID, VAID and AAID into one labelled string,
 * shuts the supplier down and hands the string on.
 */
package com.norvevo.tms.base;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class DeviceIdListener implements IIdentifierListener {
    /**
     * Optional: every use checks it for null, so a listener built with null only logs.
     */
    private IdsCallback callback;
    public DeviceIdListener(IdsCallback callback) {
        this.callback = callback;
    }
    public void startInit(Context context) {
        long startTime = System.currentTimeMillis();
        // The InitSdk return code is only logged, and the two timestamps are not used afterwards.
        int errCode = initMdidSdk(context);
        long endTime = System.currentTimeMillis();
        Log.d(this.getClass().getSimpleName(), "return value: " + String.valueOf(errCode));
    }
    private int initMdidSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }
    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        // A null supplier is reported as unsupported with an empty id, while isSupport false with
        // a supplier present yields a null id.
        if (idSupplier == null) {
            if (callback != null) {
                callback.OnIdsAvalid(false, "");
            }
            return;
        }
        //从sdk获取各放开接口
        StringBuilder sb = new StringBuilder();
        String id = null;
        if(isSupport) {
            String oaid = idSupplier.getOAID();
            String vaid = idSupplier.getVAID();
            String aaid = idSupplier.getAAID();
            // There are no separators between fields: oaid "a", vaid "b" and aaid "c" give
            // "OAID:aVAID:bAAID:c".
            sb.append("OAID:").append(oaid).append("VAID:").append(vaid).append("AAID:").append(aaid);
            id = sb.toString();
            Log.e("设备唯一id=",id);
            idSupplier.shutDown();
        }
        if (callback != null) {
            callback.OnIdsAvalid(isSupport, id);
        }
    }

    public interface IdsCallback {
        void OnIdsAvalid(boolean isSupport, String ids);
    }
}
