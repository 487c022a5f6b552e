/*
 * Defines a single no-argument callback signalling that some operation has finished.
 */
package com.norvevo.tms.driver.callback;

public interface CompletionCallback {
    void onComplete();
}
