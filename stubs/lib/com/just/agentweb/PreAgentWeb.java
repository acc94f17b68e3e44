/*
 * Stand-in for PreAgentWeb of AgentWeb (com.just.agentweb), which no registry serves: a created
 * AgentWeb before its first page: ready() applies the default WebView settings, go() loads the URL.
 */
package com.just.agentweb;

public class PreAgentWeb {
    private final AgentWeb agentWeb;

    PreAgentWeb(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    public PreAgentWeb ready() {
        agentWeb.applyDefaultSettings();
        return this;
    }

    public AgentWeb go(String url) {
        if (url != null && url.length() > 0) {
            agentWeb.getUrlLoader().loadUrl(url);
        }
        return agentWeb;
    }
}
