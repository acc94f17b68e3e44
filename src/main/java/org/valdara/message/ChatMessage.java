package org.valdara.message;

/**
 * A line of the XMPP chat; direction is "IN" or "OUT".
 */
public class ChatMessage {

    private final String date;
    private final String body;
    private final String direction;

    public ChatMessage(String date, String sender, String body, String direction) {
        this.date = date;
        this.body = body;
        this.direction = direction;
    }

    public String getDate() {
        return date;
    }

    public String getBody() {
        return body;
    }

    public String getDirection() {
        return direction;
    }
}
