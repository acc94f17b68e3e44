package org.valdara.ValdaraUI;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds what the user sees on a screen. */
public final class Shown {
    private Shown() {
    }

    /** The text view under root that is on screen showing exactly text (trimmed), or null. */
    public static TextView text(View root, String text) {
        return find(root, text, true);
    }

    /** The text view under root that is shown with this text (trimmed), on screen or scrolled off it, or null. */
    public static TextView textInTree(View root, String text) {
        return find(root, text, false);
    }

    private static TextView find(View root, String text, boolean onScreen) {
        if (!root.isShown() || onScreen && !root.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
