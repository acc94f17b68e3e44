/*
 * Stand-in for IUrlLoader of AgentWeb (com.just.agentweb), which no registry serves: loads into
 * AgentWeb's WebView.
 */
package com.just.agentweb;

public interface IUrlLoader {
    void loadUrl(String url);

    void reload();
}
