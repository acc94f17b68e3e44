package org.valdara.message;

import android.content.Context;

/**
 * Holds the application context for the helpdesk chat, set once by the application.
 */
public class MessageManager {

    private static final MessageManager instance = new MessageManager();

    private Context context;

    public static MessageManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
