/*
 * Stand-in for ChatFragment of the Hyphenate helpdesk easeui (com.hyphenate.helpdesk.easeui.ui),
 * which no registry serves. The helpdesk chat is an outside service: this shows the messages that
 * the in-memory ChatManager keeps for the service number in the arguments
 * ("extra_service_im_number"), and a box whose 发送 keeps a new text message there too.
 */
package com.hyphenate.helpdesk.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Message;

public class ChatFragment extends Fragment {
    private LinearLayout messageList;
    private String toChatUsername;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        toChatUsername = getArguments() != null ? getArguments().getString("extra_service_im_number") : null;
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(getContext());
        messageList = new LinearLayout(getContext());
        messageList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(messageList);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout inputRow = new LinearLayout(getContext());
        final EditText input = new EditText(getContext());
        input.setHint("请输入消息");
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getContext());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    // The message is only kept in the in-memory ChatManager and reaches no server,
                    // unlike the library's chat screen, which sends it to the helpdesk.
                    ChatClient.getInstance().chatManager().saveMessage(Message.createTxtSendMessage(text, toChatUsername));
                    input.setText("");
                    showMessages();
                }
            }
        });
        inputRow.addView(send);
        root.addView(inputRow);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        showMessages();
    }

    private void showMessages() {
        messageList.removeAllViews();
        int pad = Math.round(10 * getResources().getDisplayMetrics().density);
        for (Message message : ChatClient.getInstance().chatManager().getConversation(toChatUsername)) {
            TextView item = new TextView(getContext());
            item.setText(message.toString());
            item.setTextSize(15);
            item.setPadding(pad, pad, pad, pad);
            messageList.addView(item);
        }
    }
}
