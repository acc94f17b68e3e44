/*
 * Stand-in for MediaManager of the Hyphenate helpdesk easeui (com.hyphenate.helpdesk.easeui.recorder),
 * which no registry serves: it plays voice messages, which the in-memory helpdesk stand-in has none
 * of, so there is never a player to release.
 */
package com.hyphenate.helpdesk.easeui.recorder;

public class MediaManager {

    public static void release() {
    }
}
