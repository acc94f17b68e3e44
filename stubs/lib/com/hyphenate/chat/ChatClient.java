/*
 * Stand-in for ChatClient of the Hyphenate helpdesk SDK (com.hyphenate.chat), which no registry
 * serves. The helpdesk chat is an outside service: the client only holds the in-memory ChatManager.
 */
package com.hyphenate.chat;

public class ChatClient {
    private static final ChatClient INSTANCE = new ChatClient();
    private final ChatManager chatManager = new ChatManager();

    private ChatClient() {
    }

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    public ChatManager chatManager() {
        return chatManager;
    }
}
