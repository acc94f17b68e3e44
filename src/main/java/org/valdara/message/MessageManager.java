package org.valdara.message;

import android.content.Context;

/**
 * Sets up the helpdesk chat once for the application. The helpdesk client here is the stand-in
 * in stubs/ (com.hyphenate), which needs no set-up, so init has nothing to do.
 */
public class MessageManager {

    private static final MessageManager instance = new MessageManager();

    public static MessageManager getInstance() {
        return instance;
    }

    public void init(Context context) {
    }
}
