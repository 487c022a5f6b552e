// Stand-in for the MSA OAID SDK (com.bun.miitmdid, not served): the device-id service can't be had here, so the
// entry point has nothing to load.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
