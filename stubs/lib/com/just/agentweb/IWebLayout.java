/*
 * Stand-in for IWebLayout of AgentWeb (com.just.agentweb), which no registry serves: a layout the
 * app gives AgentWeb to put into the parent, and the WebView inside it.
 */
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

public interface IWebLayout {
    ViewGroup getLayout();

    WebView getWebView();
}
