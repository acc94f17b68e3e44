package org.valdara.message.ui;

import com.hyphenate.helpdesk.easeui.ui.ChatFragment;

/**
 * ChatActivity 里的客服会话：消息列表和输入栏，由 helpdesk 的 ChatFragment 显示。
 */
public class CustomChatFragment extends ChatFragment {
}
