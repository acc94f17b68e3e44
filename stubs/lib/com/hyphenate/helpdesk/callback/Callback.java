/*
 * Stand-in for Callback of the Hyphenate helpdesk SDK, which no registry serves: how a helpdesk
 * call reports its end.
 */
package com.hyphenate.helpdesk.callback;

public interface Callback {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
