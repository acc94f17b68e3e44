/*
 * Checks the helpdesk chat sign-in. When the helpdesk-user request answers registered 1 with a
 * username and password, 管家 on the home screen signs ChatClient in and opens ChatActivity, and 客服
 * on a product opens the chat with that product's card. When it answers registered 0, the tap is
 * refused with a toast and the home screen stays current.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hyphenate.chat.ChatClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.message.ui.ChatActivity;

/** The helpdesk chat, from the home tab's 管家 and a product's 客服. */
@RunWith(RobolectricTestRunner.class)
public class HelpdeskChatTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void guanjiaSignsInAndOpensTheChatAndKefuSendsTheProductsCard() throws Exception {
        app = new AppRun(Mall.data("{'POST /user/easemob/users': {data: {registered: 1, username: 'kf_ab12cd', pwd: 'pw123', nickName: '小李'}}}"));
        MainActivity main = Mall.launch(app);
        main.findViewById(R.id.guanjia).performClick();
        app.settle();
        assertTrue(app.current() instanceof ChatActivity);
        assertTrue(ChatClient.getInstance().isLoggedInBefore());
        // Finishing the chat returns to the home screen, so the same run can go on to the mall
        // tab.
        app.current().finish();
        app.settle();

        Mall.tab(app, 1);
        Mall.scroll(app, "本周精选");
        Mall.tap(app, "保温杯Pro");
        app.current().findViewById(R.id.kefu).performClick();
        app.settle();
        assertTrue(app.current() instanceof ChatActivity);
        String chat = app.screen();
        // The card's fields in the chat's screen text come from the product opened: its name, its
        // id 201 as order_title, price 99 and the config 白色 500ml as desc.
        assertTrue(chat, chat.contains("\"title\":\"保温杯Pro\",\"order_title\":\"201\",\"price\":\"99\",\"desc\":\"白色 500ml\""));
    }

    @Test
    public void withoutAHelpdeskAccountTheChatIsRefused() throws Exception {
        app = new AppRun(Mall.data("{'POST /user/easemob/users': {data: {registered: 0}}}"));
        MainActivity main = Mall.launch(app);
        main.findViewById(R.id.guanjia).performClick();
        app.settle();
        // No sign-in happened, so isLoggedInBefore stays false.
        assertFalse(ChatClient.getInstance().isLoggedInBefore());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.chat_login_failed)));
        assertEquals(main, app.current());
    }
}
