/*
 * Stand-in for DefaultWebClient of AgentWeb (com.just.agentweb), which no registry serves: the
 * WebViewClient that AgentWeb puts in front of the app's own. It passes page events on to the
 * app's client, shows AgentWeb's error view when the main page fails, and opens links that the
 * WebView can't load (other apps' schemes) in the app that handles them, asking first (ASK);
 * a link no app handles is dropped.
 */
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

public class DefaultWebClient extends WebViewClient {
    private static final List<String> WEB_SCHEMES = Arrays.asList("http", "https", "about", "javascript", "file", "data");

    /** How to open a page of another app. */
    public enum OpenOtherPageWays {
        ASK
    }

    private final AgentWeb agentWeb;
    private final Activity activity;
    private final WebViewClient delegate;

    DefaultWebClient(AgentWeb agentWeb, Activity activity, WebViewClient delegate) {
        this.agentWeb = agentWeb;
        this.activity = activity;
        this.delegate = delegate;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return delegate.shouldOverrideUrlLoading(view, request) || openOtherPage(request.getUrl().toString());
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return delegate.shouldOverrideUrlLoading(view, url) || openOtherPage(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        delegate.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        delegate.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            agentWeb.showErrorView();
        }
    }

    /** true when the URL is not a web page: it goes to the app that handles it (after asking), or nowhere. */
    private boolean openOtherPage(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || WEB_SCHEMES.contains(uri.getScheme().toLowerCase())) {
            return false;
        }
        final Intent intent;
        try {
            intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, uri);
        } catch (URISyntaxException e) {
            return true;
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return true;
        }
        new AlertDialog.Builder(activity)
                .setMessage("是否允许打开其他应用？")
                .setNegativeButton("取消", null)
                .setPositiveButton("打开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException ignored) {
                            // the app went away meanwhile: nothing to open
                        }
                    }
                })
                .show();
        return true;
    }
}
