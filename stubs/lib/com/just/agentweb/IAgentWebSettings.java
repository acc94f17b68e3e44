/*
 * Stand-in for IAgentWebSettings of AgentWeb (com.just.agentweb), which no registry serves: the
 * settings of AgentWeb's WebView.
 */
package com.just.agentweb;

import android.webkit.WebSettings;

public interface IAgentWebSettings {
    WebSettings getWebSettings();
}
