/*
 * Stand-in for ChatClient of the Hyphenate helpdesk SDK (com.hyphenate.chat), which no registry
 * serves. The helpdesk chat is an outside service: the client only holds the in-memory ChatManager
 * and signs in any account that has a name, without a server.
 */
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.helpdesk.callback.Callback;

public class ChatClient {
    private static final ChatClient INSTANCE = new ChatClient();
    private final ChatManager chatManager = new ChatManager();
    private String currentUser;

    private ChatClient() {
    }

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public void login(String username, String password, Callback callback) {
        if (TextUtils.isEmpty(username)) {
            callback.onError(1, "no account");
            return;
        }
        currentUser = username;
        callback.onSuccess();
    }

    public ChatManager chatManager() {
        return chatManager;
    }
}
