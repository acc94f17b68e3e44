/*
 * Supplies AgentWeb with a WebView wrapped in a TwinklingRefreshLayout inflated from a layout
 * file. AgentWeb takes the outer layout for its container and the inner WebView for loading pages.
 */
package org.valdara.ValdaraWidget;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.just.agentweb.IWebLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.valdara.R;

public class RefreshWebLayout implements IWebLayout {
    private final TwinklingRefreshLayout refreshLayout;
    private Activity activity;
    private WebView webView = null;

    public RefreshWebLayout(Activity activity) {
        this.activity = activity;
        refreshLayout = (TwinklingRefreshLayout)LayoutInflater.from(activity).inflate(R.layout.fragment_twk_web, null);
        // Pure scroll mode gives only the elastic overscroll and no refresh or load-more header.
        // Inflating with a null root means the root's own layout attributes are not applied here.
        refreshLayout.setPureScrollModeOn();
        webView = refreshLayout.findViewById(R.id.webView);
    }

    @NonNull
    @Override
    public ViewGroup getLayout() {
        return refreshLayout;
    }

    @Nullable
    @Override
    public WebView getWebView() {
        return webView;
    }
}
