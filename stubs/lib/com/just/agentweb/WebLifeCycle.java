/*
 * Stand-in for WebLifeCycle of AgentWeb (com.just.agentweb), which no registry serves: the
 * screen's lifecycle passed on to AgentWeb's WebView.
 */
package com.just.agentweb;

public interface WebLifeCycle {
    void onResume();

    void onPause();

    void onDestroy();
}
