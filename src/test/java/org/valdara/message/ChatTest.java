/*
 * Runs the chat screens against a local prosody XMPP server. The server is started once per class
 * from a config and account files written under target. Each test creates an AppRun and then opens
 * the chat. The first test signs alice in through Smack so she can answer, and checks the contact
 * list, the delivered message and the shown reply. The second test drops the connection before
 * sending and checks that the message is taken back. close disconnects alice when she was used and
 * closes the app's connection after each test.
 */
package org.valdara.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.valdara.AppRun;
import org.valdara.R;

/**
 * The XMPP chat against a real server, Debian's prosody (README), run on 127.0.0.1:5222
 * with its own config and data under target/: the account the chat signs in with (admin) and a
 * contact (alice) in its roster, whom the test signs in as to answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private static Process server;
    private AppRun app;
    private XMPPConnection alice;

    @BeforeClass
    public static void startServer() throws Exception {
        // A new temporary directory each run keeps data from earlier runs out.
        File dir = Files.createTempDirectory(Paths.get("target"), "prosody").toFile().getAbsoluteFile();
        File host = new File(dir, "data/127%2e0%2e0%2e1");
        // Each account file holds a plain password. admin's roster lists alice with subscription
        // "both", so she shows as a contact.
        write(new File(host, "accounts/admin.dat"), "return { [\"password\"] = \"admin\"; };");
        write(new File(host, "accounts/alice.dat"), "return { [\"password\"] = \"alice\"; };");
        write(new File(host, "roster/admin.dat"), "return { [false] = { [\"version\"] = 1; };"
                + " [\"alice@127.0.0.1\"] = { [\"subscription\"] = \"both\"; [\"groups\"] = {}; }; };");
        File config = new File(dir, "prosody.cfg.lua");
        write(config, "run_as_root = true\ndata_path = \"" + dir + "/data\"\ninterfaces = { \"127.0.0.1\" }\n"
                + "c2s_ports = { 5222 }\nc2s_require_encryption = false\nallow_unencrypted_plain_auth = true\n"
                + "authentication = \"internal_plain\"\nmodules_enabled = { \"roster\", \"saslauth\", \"disco\" }\n"
                + "modules_disabled = { \"s2s\", \"tls\" }\nlog = { info = \"" + dir + "/prosody.log\" }\nVirtualHost \"127.0.0.1\"\n");
        // The server's output and errors go to out.txt next to its data.
        server = new ProcessBuilder("prosody", "--config", config.getPath(), "-F")
                .redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
        // Probes the port every 200 ms for up to 30 s and stops at the first connect that
        // succeeds. The assertion fails early if the process has exited or time has run out, and
        // names the directory to look in.
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(200)) {
            try (Socket probe = new Socket("127.0.0.1", 5222)) {
                break;
            } catch (Exception notYet) {
                assertTrue("prosody did not start, see " + dir, server.isAlive() && System.currentTimeMillis() < end);
            }
        }
    }

    private static void write(File file, String text) throws Exception {
        // Creates the accounts and roster folders the first time a file is written into them.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // destroy is followed by waitFor, so the process has ended before the method returns.
        server.destroy();
        server.waitFor();
    }

    @After
    public void close() {
        // alice is only connected in the first test; in the second she is still null here.
        if (alice != null) {
            alice.disconnect();
        }
        // Closes the app's connection so the next test starts with a fresh one.
        XmppConnectionManager.closeConnection();
        app.close();
    }

    @Test
    public void theContactShowsAMessageReachesItAndItsReplyShows() throws Exception {
        app = new AppRun(new JSONObject("{}"));
        // Uses the same host, port and service name as the server config, with security off to
        // match the server's unencrypted setup.
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "127.0.0.1");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        alice = new XMPPConnection(config);
        alice.connect();
        alice.login("alice", "alice");
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Each chat alice receives gets a listener that records "sender body" and then replies
        // 收到，谢谢 to every message.
        alice.getChatManager().addChatListener((chat, createdLocally) -> chat.addMessageListener((answering, message) -> {
            received.add(message.getFrom() + " " + message.getBody());
            try {
                answering.sendMessage("收到，谢谢");
            } catch (XMPPException e) {
                throw new IllegalStateException(e);
            }
        }));

        Activity list = app.launch(new Intent(RuntimeEnvironment.getApplication(), ConversationListActivity.class), 500);
        RecyclerView contacts = list.findViewById(R.id.listview);
        // Waits for two rows and reads alice from the second.
        app.until(() -> contacts.getChildCount() == 2);
        TextView contact = contacts.getChildAt(1).findViewById(R.id.user_name);
        assertEquals("alice", contact.getText().toString());

        contacts.getChildAt(1).findViewById(R.id.main_ly).performClick();
        Activity chat = app.run(500);
        assertTrue(chat instanceof ChatActivity);
        Thread.sleep(500); // the chat with the contact opens on a thread of its own
        ((TextView) chat.findViewById(R.id.text_input)).setText("你好");
        chat.findViewById(R.id.send).performClick();
        assertTrue(received.poll(20, TimeUnit.SECONDS).matches("admin@127.0.0.1/\\S+ 你好"));

        RecyclerView lines = chat.findViewById(R.id.listview);
        // Two lines: the sent message, then alice's reply, which uses the left-hand bubble.
        app.until(() -> lines.getChildCount() == 2);
        View reply = lines.getChildAt(1);
        assertEquals(View.VISIBLE, reply.findViewById(R.id.ll_chat_left).getVisibility());
        assertEquals("收到，谢谢", ((TextView) reply.findViewById(R.id.tv_chat_title)).getText().toString());
    }

    @Test
    public void aMessageTheDroppedConnectionCannotSendIsTakenBack() throws Exception {
        app = new AppRun(new JSONObject("{}"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        open.putExtra("USERID", "alice@127.0.0.1");
        open.putExtra("USERNAME", "alice");
        Activity chat = app.launch(open, 500);
        Thread.sleep(500); // the chat with the contact opens on a thread of its own
        // Closed after the chat has opened, so the send below meets a dropped connection.
        XmppConnectionManager.closeConnection(); // then the connection to the server drops

        ((TextView) chat.findViewById(R.id.text_input)).setText("你好");
        chat.findViewById(R.id.send).performClick();
        app.until(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed message is removed from the list, leaving no rows.
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.listview)).getAdapter().getItemCount());
    }
}
