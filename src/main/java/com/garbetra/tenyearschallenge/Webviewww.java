/*
 * Shows the publisher's privacy page, loading its fixed URL into the webview layout's WebView each
 * time the screen is created.
 */
package com.garbetra.tenyearschallenge;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class Webviewww extends Activity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl("https://www.publisher.example/privacy.html");

    }
}
