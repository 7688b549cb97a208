/*
 * Shows help as web pages in a WebView with JavaScript and built-in zoom controls turned on. It
 * loads the address the caller gives or, failing that, the index page bundled in the app's assets.
 */
package ru.obvador.foreman.tools.help;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;

public class HelpWeb extends BaseActivity {

    public WebView webView;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webView = findViewById(R.id.web);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);

        // The page the calling screen names under "url", else the index.
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url != null ? url : "file:///android_asset/help/index.html");

    }

}
