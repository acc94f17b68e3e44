/*
 * Stand-in for BaseActivity of the Hyphenate helpdesk easeui (com.hyphenate.helpdesk.easeui.ui),
 * which no registry serves: the FragmentActivity that the app's chat screen extends.
 */
package com.hyphenate.helpdesk.easeui.ui;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
