/*
 * Stand-in for ChatManager of the Hyphenate helpdesk SDK (com.hyphenate.chat), which no registry
 * serves. The helpdesk chat is an outside service: messages are kept in memory, per service number,
 * for as long as the app runs.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatManager {
    private final Map<String, List<Message>> conversations = new LinkedHashMap<>();

    ChatManager() {
    }

    public synchronized void saveMessage(Message message) {
        List<Message> conversation = conversations.get(message.getTo());
        if (conversation == null) {
            conversation = new ArrayList<>();
            conversations.put(message.getTo(), conversation);
        }
        conversation.add(message);
    }

    /** The messages kept for a service number, oldest first. */
    public synchronized List<Message> getConversation(String username) {
        List<Message> conversation = conversations.get(username);
        return conversation == null ? new ArrayList<Message>() : new ArrayList<>(conversation);
    }
}
