/*
 * Reports success, or failure with an error code and message.
 */
package com.hdgq.locationlib.callback;

public interface LocationResultCallback {
    void onSuccess();

    void onFailure(String errorCode, String errorMsg);
}
