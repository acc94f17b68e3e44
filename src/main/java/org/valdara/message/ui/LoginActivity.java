/*
 * Signs the user in to the helpdesk chat and forwards to the chat screen, or shows a failure toast
 * and closes. onCreate skips login when a session already exists, fails at once when no username
 * is stored, and otherwise logs in and handles the result on the UI thread. Both outcomes finish
 * this activity, so it never stays on the back stack.
 */
package org.valdara.message.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;

import org.valdara.R;
import org.valdara.message.ChatAccountManager;

/**
 * 客服入口：用 ChatAccountManager 里的账号登录客服，成功后带着收到的 extras（如 "info"）
 * 打开 ChatActivity，会话对象是 chat_service_im_number。
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hd_activity_login);

        if (ChatClient.getInstance().isLoggedInBefore()) {
            openChat();
            return;
        }
        ChatAccountManager account = ChatAccountManager.getInstance();
        // ChatAccountManager.init must have run before this screen starts, as getInstance is used
        // without a null check; an empty username means there is no account to log in with.
        if (TextUtils.isEmpty(account.getUsername())) {
            showFailure();
            return;
        }
        ChatClient.getInstance().login(account.getUsername(), account.getPassword(), new Callback() {
            @Override
            public void onSuccess() {
                // The callback's thread is not the UI thread for certain, so starting an activity
                // and showing a toast are posted back to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openChat();
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFailure();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    private void openChat() {
        Intent intent = new Intent(this, ChatActivity.class);
        // Copies every extra of the launching intent, such as the info card, onto the chat intent.
        intent.putExtras(getIntent());
        // Put after the copy so this value replaces any extra of the same name from the caller.
        intent.putExtra("extra_service_im_number", getString(R.string.chat_service_im_number));
        startActivity(intent);
        // Finishing here means pressing back in the chat does not return to this screen.
        finish();
    }

    private void showFailure() {
        Toast.makeText(this, R.string.chat_login_failed, Toast.LENGTH_SHORT).show();
        finish();
    }
}
