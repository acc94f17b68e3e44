package org.valdara.message;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.valdara.ValdaraUtils.NetworkUtils;

import java.net.URI;

/**
 * The one XMPP connection of the chat screens, to the host of the server setting
 * (NetworkUtils.SERVER) on XMPP's port 5222, opened on first use.
 */
public class XmppConnectionManager {

    private static final int PORT = 5222;
    /** The group chat room of the server's conference service. */
    private static final String ROOM = "valdara@conference.";

    private static XMPPConnection connection;

    public static synchronized XMPPConnection getConnection() throws XMPPException {
        if (connection == null) {
            String host = URI.create(NetworkUtils.SERVER).getHost();
            ConnectionConfiguration config = new ConnectionConfiguration(host, PORT, host);
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
            XMPPConnection newConnection = new XMPPConnection(config);
            newConnection.connect();
            connection = newConnection;
        }
        return connection;
    }

    /**
     * The group room, joined under the signed-in user's name.
     */
    public static MultiUserChat getMultiUserChat() throws XMPPException {
        XMPPConnection conn = getConnection();
        MultiUserChat chat = new MultiUserChat(conn, ROOM + conn.getServiceName());
        String user = conn.getUser();
        chat.join(user == null ? "guest" : user.substring(0, user.indexOf('@') < 0 ? user.length() : user.indexOf('@')));
        return chat;
    }

    public static synchronized void closeConnection() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
