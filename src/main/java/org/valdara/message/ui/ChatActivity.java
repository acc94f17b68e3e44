/*
 * Hosts a customer-service chat screen. onCreate reads the service IM number from the launching
 * intent and attaches a CustomChatFragment under the tag "chatFragment" unless one already exists.
 * On that first attach it also saves a text message built from an optional serialized ChatInfo.
 * The static current field points at the live instance until it is destroyed. A new intent
 * carrying a different service number restarts the activity instead of reusing it.
 */
package org.valdara.message.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.recorder.MediaManager;
import com.hyphenate.helpdesk.easeui.ui.BaseActivity;
import com.hyphenate.helpdesk.easeui.ui.ChatFragment;

import org.valdara.message.R;
import org.valdara.message.MessageContentHelper;
import org.valdara.message.ui.adapter.ChatInfo;

/**
 * 聊天页面，需要扩展Activity
 */
public class ChatActivity extends BaseActivity {

    private ChatFragment chatFragment;

    public static ChatActivity current = null;

    String serviceImNumber;

    private ChatInfo chatInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hd_activity_chat);

        current = this;

        // get service number
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            serviceImNumber = bundle.getString("extra_service_im_number");
        }


        // reuse an existing chat fragment if one is already attached
        chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag("chatFragment");
        // When the fragment manager already holds the tagged fragment, as after recreation, this
        // block is skipped, so the info message is not saved a second time.
        if (chatFragment == null) {
            chatFragment = new CustomChatFragment();
            //pass parameters to chat fragment
            chatFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment, "chatFragment").commit();

            chatInfo = (ChatInfo)getIntent().getSerializableExtra("info");

            sendInfoMessage(chatInfo);
        }
    }

    private void sendInfoMessage(ChatInfo chatInfo) {
        if (chatInfo == null)
            return;

        // 创建一条文本消息，content为消息文字内容，第二个参数为对方的id
        Message message = Message.createTxtSendMessage(chatInfo.title, serviceImNumber);

        //增加自定义信息
        message.addContent(MessageContentHelper.createContent(chatInfo));

        //保存自定义消息
        ChatClient.getInstance().chatManager().saveMessage(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaManager.release();
        // The identity check keeps an older instance's teardown from clearing the reference to a
        // newer one.
        if (current == this) {
            current = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        String newServiceIm = intent.getStringExtra("extra_service_im_number");

        // Null-safe comparison: the same number, or both null, reuses this instance; otherwise it
        // finishes and restarts so the new fragment receives the new extras.
        if (serviceImNumber == null ? newServiceIm == null : serviceImNumber.equals(newServiceIm)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
