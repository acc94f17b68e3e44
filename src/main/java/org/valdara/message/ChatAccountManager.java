package org.valdara.message;

import android.content.Context;

/**
 * The signed-in user's helpdesk chat account, set once the user's profile is known and read when
 * the chat signs in.
 */
public class ChatAccountManager {

    private static ChatAccountManager instance;

    private String username;
    private String password;
    private String nickName;
    private String telephone;

    /**
     * Called once by the application; the account stays empty until the user's profile is known.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ChatAccountManager();
        }
    }

    public static ChatAccountManager getInstance() {
        return instance;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
