/*
 * Stand-in for Message of the Hyphenate helpdesk SDK (com.hyphenate.chat), which no registry
 * serves. The helpdesk chat is an outside service: a message here is a text to a service number,
 * with the extra contents (e.g. an order card) added to it.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class Message {
    private final String text;
    private final String to;
    private final List<Object> contents = new ArrayList<>();

    private Message(String text, String to) {
        this.text = text;
        this.to = to;
    }

    public static Message createTxtSendMessage(String content, String to) {
        return new Message(content, to);
    }

    public void addContent(Object content) {
        contents.add(content);
    }

    public String getTo() {
        return to;
    }

    /** The text followed by each added content. */
    @Override
    public String toString() {
        StringBuilder shown = new StringBuilder(text == null ? "" : text);
        for (Object content : contents) {
            shown.append('\n').append(content);
        }
        return shown.toString();
    }
}
