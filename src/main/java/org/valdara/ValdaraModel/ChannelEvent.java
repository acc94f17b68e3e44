/*
 * Carries a channel's numeric id and name in two public mutable fields.
 */
package org.valdara.ValdaraModel;

public class ChannelEvent {
    public ChannelEvent() {
    }

    public int channelId;
    public String channelName;
}
