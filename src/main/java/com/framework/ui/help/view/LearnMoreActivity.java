/*
 * Screen that shows a web page in a WebView, loaded from a URL string resource, with a menu button
 * that acts as back.
 */
package com.framework.ui.help.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.framework.ui.BaseActivity;
import com.obmerex.nmdirect.R;

public class LearnMoreActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, LearnMoreActivity.class);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so BaseActivity's own setup already sees false.
        active = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.direct_activity_learn_more);
        // btn_menu returns to the previous screen here rather than opening a menu.
        findViewById(R.id.btn_menu).setOnClickListener(this::onBackClicked);
        WebView web = findViewById(R.id.learnmore_webView);
        WebSettings webSettings = web.getSettings();
        // JavaScript is on for the loaded page; the lint warning this raises is suppressed on the
        // method.
        webSettings.setJavaScriptEnabled(true);
        web.loadUrl(getResources().getString(R.string.direct_learn_more_url));
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }
}
