/*
 * Lists XMPP contacts and opens a one-to-one ChatActivity for the tapped entry. onCreate first
 * builds the list and seeds it with one fixed entry, then logs in on a worker thread and announces
 * available presence. On success it loads the roster on another thread. Each roster entry becomes
 * a map whose User key holds the full id and whose Name key holds a short name, and these maps are
 * appended on the main thread after the seed. Tapping a row passes User and Name as the USERID and
 * USERNAME extras, with no isGroup extra.
 */
package org.valdara.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.valdara.R;

public class ConversationListActivity extends AppCompatActivity {

    /**
     * Each map uses only the keys User and Name; the adapter reads them, and the list is changed
     * only on the main thread.
     */
    private List<Map<String, String>> conversations;

    private String username;
    private String password;
    private RecyclerView conversationList;
    private MyAdapter adapter;
    private boolean loggedIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        getSupportActionBar().hide();
        initViews();
        login();
    }

    private void login() {
        username = "admin";
        password = "admin";
        if (username.length() == 0 || username.length() == 0) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // login and sendPacket wait on the network, so they run off the main thread;
                    // after an XMPPException the connection is closed and the roster is not
                    // loaded.
                    XmppConnectionManager.getConnection().login(username, password);
                    Presence presence = new Presence(Presence.Type.available);
                    XmppConnectionManager.getConnection().sendPacket(presence);
                    loggedIn = true;
                    // Reached only after login has succeeded and the presence has been sent.
                    loadRoster();
                } catch (XMPPException e) {
                    XmppConnectionManager.closeConnection();
                }
            }
        }).start();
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
        titleText.setText("会话");

        conversationList = (RecyclerView) findViewById(R.id.listview);
        conversationList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new MyAdapter();
        conversationList.setAdapter(adapter);
        // The list stops passing nested scroll events on to its parents.
        conversationList.setNestedScrollingEnabled(false);
        conversations = new ArrayList<>();

        // The list was created just above, so this branch always runs and the seed entry always
        // comes first.
        if (conversations.size() == 0) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("User", "testuser@chat.example");
            map.put("Name", "testuser");
            conversations.add(map);
            adapter.notifyDataSetChanged();
        }
    }

    private void loadRoster() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Roster roster = XmppConnectionManager.getConnection().getRoster();
                    Collection<RosterEntry> entries = roster.getEntries();
                    // Entries are gathered into a local list on the worker thread and handed over
                    // in one step, so conversations is only ever changed on the main thread.
                    final List<Map<String, String>> loaded = new ArrayList<Map<String, String>>();
                    for (RosterEntry entry : entries) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("User", entry.getUser());
                        // The user id up to "@", for example "alice@host" gives "alice". Without
                        // "@", the whole user id is used.
                        int at = entry.getUser().indexOf("@");
                        map.put("Name", at >= 0 ? entry.getUser().substring(0, at) : entry.getUser());
                        loaded.add(map);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Appended after the seed entry, not in place of it.
                            conversations.addAll(loaded);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    // A roster failure is only printed; the list keeps its seed entry.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public class MyAdapter extends RecyclerView.Adapter {

        private int itemType = 0;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ConversationViewHolder chatHolder = (ConversationViewHolder) holder;
            bindConversation(chatHolder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @NonNull
        public ConversationViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ConversationListActivity.this).inflate(R.layout.item_message_conversation, parent, false);
            return new ConversationViewHolder(view);
        }

        public void bindConversation(@NonNull ConversationViewHolder holder, final int position) {
            TextView nameTV = (TextView) holder.rootView.findViewById(R.id.user_name);
            // The map is captured at each bind, so a tap opens the entry most recently bound to
            // this row.
            final Map<String, String> conversation = conversations.get(position);
            String name = conversation.get("Name");
            nameTV.setText(name);

            holder.rootView.findViewById(R.id.main_ly).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userId = conversation.get("User");
                    String userName = conversation.get("Name");
                    // ChatActivity reads a missing isGroup as false, so this always opens a
                    // private chat.
                    Intent intent = new Intent(ConversationListActivity.this, ChatActivity.class);
                    intent.putExtra("USERID", userId);
                    intent.putExtra("USERNAME", userName);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return conversations != null ? conversations.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // A single view type, so the viewType that onCreateViewHolder receives is always 0.
            return 0;
        }

        class ConversationViewHolder extends RecyclerView.ViewHolder {
            View rootView;

            public ConversationViewHolder(View rootView) {
                super(rootView);
                this.rootView = rootView;
            }
        }
    }
}
