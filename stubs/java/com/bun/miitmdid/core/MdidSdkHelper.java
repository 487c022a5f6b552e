// Stand-in for the MSA OAID SDK (com.bun.miitmdid, not served): the device-id service can't be had here, so every
// device is answered as not supported (OnSupport(false, null)) and a non-zero error code comes back.
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {
    private static final int ERROR_DEVICE_NOT_SUPPORTED = 1;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return ERROR_DEVICE_NOT_SUPPORTED;
    }
}
