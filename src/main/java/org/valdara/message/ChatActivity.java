/*
 * One-to-one or group XMPP chat screen. onCreate reads USERID, USERNAME and isGroup from the
 * intent, builds the views and then connects on a worker thread, which stores either a
 * MultiUserChat or a private Chat whose listener posts incoming bodies to the UI thread.
 * sendMessage uses whichever handle connectChat set and appends an OUT entry to the shared
 * messages list, which ChatAdapter renders as left or right bubbles. The messages list is changed
 * only on the main thread, and while the handle is still null a send is silently skipped. Only the
 * private path registers a listener for incoming messages in this class.
 */
package org.valdara.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.valdara.R;
import org.valdara.cache.AppCache;

public class ChatActivity extends AppCompatActivity {

    /**
     * Used as the participant id passed to createChat, and not only as a label.
     */
    private String chatUserId;
    private String chatUserName;
    /**
     * Written on the worker thread in connectChat and read on the main thread in sendMessage;
     * isGroup decides which one of groupChat and privateChat is set.
     */
    private MultiUserChat groupChat;
    private boolean isGroup;
    private Chat privateChat;
    private ChatManager chatManager;
    private List<ChatMessage> messages;
    private ChatAdapter adapter;
    private EditText inputEdit;
    private RecyclerView messageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getSupportActionBar().hide();
        Intent intent = getIntent();
        chatUserId = intent.getStringExtra("USERID");
        chatUserName = intent.getStringExtra("USERNAME");
        // A missing extra reads as false, so callers that omit it, such as the conversation list,
        // open a private chat.
        isGroup = intent.getBooleanExtra("isGroup",false);
        initViews();
        // Called after initViews, because the incoming-message listener uses messages, adapter and
        // messageList.
        connectChat();
    }

    private void initViews() {
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.top_menu_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(chatUserName);

        findViewById(R.id.input_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the two input constants and redraws; switching to text also opens
                // the keyboard.
                if (inputMode == inputTypeText) {
                    inputMode = inputTypeVoice;
                } else {
                    inputMode = inputTypeText;
                }
                updateInputMode();
            }
        });

        findViewById(R.id.ext_plugin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the plugin panel; the same ext_plugin button is hidden whenever the
                // input holds text.
                if (pluginState == pluginHidden) {
                    pluginState = pluginShown;
                } else {
                    pluginState = pluginHidden;
                }
                updatePluginPanel();
            }
        });

        inputEdit = (EditText) findViewById(R.id.text_input);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the clear at the end of sendMessage, so the
                // send button turns back into the plugin button after each send.
                updateSendButton();
            }
        });
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputEdit.getText().toString();
                // Same emptiness check as in sendMessage; a string of only spaces is not empty and
                // is sent.
                if (TextUtils.isEmpty(text)) return;
                sendMessage();
            }
        });
        messageList = (RecyclerView) findViewById(R.id.listview);
        messageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new ChatAdapter();
        messageList.setAdapter(adapter);
        // Created after the adapter is attached; getItemCount returns 0 until then.
        messages = new ArrayList<>();
    }

    /**
     * Smack calls block on the network, so they run on a worker thread. Any failure is printed
     * and closes the screen, and the handle stays unset.
     */
    private void connectChat(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isGroup){
                        // No incoming-message listener is registered on this group path.
                        groupChat = XmppConnectionManager.getMultiUserChat();
                    } else {
                        chatManager = XmppConnectionManager.getConnection().getChatManager();
                        // Each reply is added to the list on the main thread, as a sent message is.
                        privateChat = chatManager.createChat(chatUserId, new MessageListener() {
                            @Override
                            public void processMessage(Chat chat, final Message message) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The stamp is the local time of arrival, with two-digit
                                        // month and day and a 24-hour hour and minute, not a time
                                        // carried in the message.
                                        String time = new SimpleDateFormat("MM月dd号 HH:mm").format(new Date());
                                        // Smack's getBody is null for a message without a body,
                                        // and the bubble then shows no text.
                                        messages.add(new ChatMessage(time, chatUserName, message.getBody(), "IN"));
                                        adapter.notifyDataSetChanged();
                                        messageList.smoothScrollToPosition(messages.size());
                                    }
                                });
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ChatActivity.this, "聊天连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    private void sendMessage(){
        final String text = inputEdit.getText().toString();
        if (TextUtils.isEmpty(text)) return;
        // Nothing is sent until the background setup has assigned the chat handle.
        if (isGroup ? groupChat == null : privateChat == null) return;
        // The sender label is whatever AppCache.value holds at the moment of sending.
        String sender = AppCache.value;
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd号 HH:mm");
        Date nowDate = new Date();
        String time = sdf.format(nowDate);
        final ChatMessage sentMessage = new ChatMessage(time,sender, text, "OUT");
        if (isGroup){
            try {
                // The group send runs on the main thread; a failure returns before the entry is
                // added, so nothing has to be removed.
                groupChat.sendMessage(text);
            } catch (XMPPException | IllegalStateException e) {
                e.printStackTrace();
                Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each private message gets its own thread, so two quick sends are not
                        // ordered with respect to each other.
                        Message message = new Message();
                        message.setBody(text);
                        privateChat.sendMessage(message);
                    } catch (XMPPException | IllegalStateException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Posted to the main queue from the worker, this cannot run before
                                // sendMessage returns, so the add below always happens first.
                                messages.remove(sentMessage);
                                adapter.notifyDataSetChanged();
                                Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        }
        // The entry is appended as soon as sending starts; a private message that fails is
        // removed again.
        messages.add(sentMessage);

        adapter.notifyDataSetChanged();
        messageList.smoothScrollToPosition(messages.size());
        inputEdit.setText("");
    }

    /**
     * Send and the plugin toggle share one slot: exactly one is visible, chosen by whether the
     * input is empty.
     */
    private void updateSendButton() {
        String text = inputEdit.getText().toString();
        if (TextUtils.isEmpty(text)) {
            findViewById(R.id.ext_plugin).setVisibility(View.VISIBLE);
            findViewById(R.id.send).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ext_plugin).setVisibility(View.GONE);
            findViewById(R.id.send).setVisibility(View.VISIBLE);
        }
    }

    private void updatePluginPanel() {
        ImageView extButton = (ImageView) findViewById(R.id.ext_plugin);
        if (pluginState == pluginHidden) {
            findViewById(R.id.plugin_ly).setVisibility(View.GONE);
            extButton.setBackgroundResource(R.mipmap.msg_ext_plugin_toggle);
        } else {
            findViewById(R.id.plugin_ly).setVisibility(View.VISIBLE);
            extButton.setBackgroundResource(R.mipmap.msg_ext_plugin_minus);
        }
    }

    /**
     * Plain instance constants; the toggles only rely on the two values being different.
     */
    public final int inputTypeText = 1;
    public final int inputTypeVoice = 2;

    private int inputMode = inputTypeText;

    private void updateInputMode() {
        ImageView inputToggle = (ImageView) findViewById(R.id.input_mode);
        TextView audioInput = (TextView) findViewById(R.id.audio_input);
        EditText textInput = (EditText) findViewById(R.id.text_input);
        if (inputMode == inputTypeText) {
            inputToggle.setBackgroundResource(R.mipmap.msg_audio_toggle);
            textInput.setVisibility(View.VISIBLE);
            audioInput.setVisibility(View.GONE);
            // The field is made visible before the keyboard is requested, since a gone view cannot
            // take focus.
            showKeyboard();
        } else {
            inputToggle.setBackgroundResource(R.mipmap.msg_keyboard);
            textInput.setVisibility(View.GONE);
            audioInput.setVisibility(View.VISIBLE);
            hideKeyboard();
        }
    }

    public final int pluginHidden = 1;
    public final int pluginShown = 2;
    private int pluginState = pluginHidden;

    private void showKeyboard() {
        EditText textInput = (EditText) findViewById(R.id.text_input);
        // The field is made focusable again before focus is requested, and then the keyboard is
        // asked for that view.
        textInput.setFocusable(true);
        textInput.setFocusableInTouchMode(true);
        textInput.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(textInput, 0);
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        EditText textInput = (EditText) findViewById(R.id.text_input);
        inputManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
    }

    /**
     * Reads the activity's messages list directly, so each change to it has to be followed by
     * notifyDataSetChanged, as every change in this class is.
     */
    public class ChatAdapter extends RecyclerView.Adapter {

        private int itemType = 0;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ChatViewHolder chatHolder = (ChatViewHolder) holder;
            bindMessage(chatHolder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @NonNull
        public ChatViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_list, parent, false);
            return new ChatViewHolder(view);
        }

        public void bindMessage(@NonNull ChatViewHolder holder, final int position) {
            ChatMessage messageInfo = messages.get(position);
            String direction = messageInfo.getDirection();
            TextView title = null;

            ((TextView) holder.rootView.findViewById(R.id.tv_chat_date)).setText(messageInfo.getDate());

            // Rows are recycled, so both sides are set on every bind; a direction other than IN or
            // OUT keeps the previous row's bubble layout and body, and only the date is updated.
            if (direction.equals("IN")) {
                holder.rootView.findViewById(R.id.ll_chat_left).setVisibility(View.VISIBLE);
                holder.rootView.findViewById(R.id.ll_chat_right).setVisibility(View.GONE);
                title = (TextView) holder.rootView.findViewById(R.id.tv_chat_title);
            } else if (direction.equals("OUT")) {
                holder.rootView.findViewById(R.id.ll_chat_left).setVisibility(View.GONE);
                holder.rootView.findViewById(R.id.ll_chat_right).setVisibility(View.VISIBLE);
                title = (TextView) holder.rootView.findViewById(R.id.tv_chat_title2);
            }
            if (title != null) title.setText(messageInfo.getBody());
        }

        @Override
        public int getItemCount() {
            // Guards the window before initViews has created the list.
            return messages != null ? messages.size() : 0;
        }

        /**
         * Holds only the root view; child views are looked up again on each bind.
         */
        class ChatViewHolder extends RecyclerView.ViewHolder {
            View rootView;

            public ChatViewHolder(View rootView) {
                super(rootView);
                this.rootView = rootView;
            }
        }
    }
}
