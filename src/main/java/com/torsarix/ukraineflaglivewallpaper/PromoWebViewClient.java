package com.torsarix.ukraineflaglivewallpaper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads the promo page in its view; a link followed from it opens outside the app, and a page
 * that fails to load hides the view.
 */
class PromoWebViewClient extends WebViewClient {
    final Activity activity;
    final String url;
    final WebView webView;

    PromoWebViewClient(Activity activity, String url, WebView webView){
        this.activity = activity;
        this.url = url;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.equals(this.url)) {
            return false;
        }
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        this.webView.setVisibility(View.GONE);
    }
}
