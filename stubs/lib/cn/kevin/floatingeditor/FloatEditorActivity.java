/*
 * Stand-in for FloatEditorActivity of FloatingEditor (cn.kevin.floatingeditor), which no registry
 * serves: a screen that floats at the bottom over the caller, shows the holder's layout and the
 * keyboard, and reports to the EditorCallback: onAttached with the layout, onSubmit with the
 * EditText's text when the submit view is tapped, onCancel on the cancel view or back; both close it.
 */
package cn.kevin.floatingeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

public class FloatEditorActivity extends Activity {
    private static final String KEY_HOLDER = "editor_holder";
    private static EditorCallback pendingCallback;

    private EditorCallback callback;

    public static void openEditor(Context context, EditorCallback callback, EditorHolder holder) {
        pendingCallback = callback;
        Intent intent = new Intent(context, FloatEditorActivity.class);
        intent.putExtra(KEY_HOLDER, holder);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = pendingCallback;
        pendingCallback = null;
        EditorHolder holder = (EditorHolder) getIntent().getSerializableExtra(KEY_HOLDER);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        FrameLayout root = new FrameLayout(this);
        LayoutInflater.from(this).inflate(holder.layoutResId, root, true);
        setContentView(root);
        final EditText editText = (EditText) findViewById(holder.editTextId);
        findViewById(holder.cancelViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(holder.submitViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSubmit(editText.getText().toString());
                }
                callback = null;
                finish();
            }
        });
        editText.requestFocus();
        if (callback != null) {
            View layout = root.getChildAt(0);
            callback.onAttached(layout instanceof ViewGroup ? (ViewGroup) layout : root);
        }
    }

    private void cancel() {
        if (callback != null) {
            callback.onCancel();
        }
        callback = null;
        finish();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }
}
