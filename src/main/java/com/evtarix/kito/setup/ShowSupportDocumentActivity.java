package com.evtarix.kito.setup;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtarix.kito.BaseActivity;
import com.evtarix.kito.R;

/**
 * Shows a support document (EULA, privacy policy) from the URL in the extra "document_server_url".
 */
public class ShowSupportDocumentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_support_document_activity);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("document_server_url"));
    }
}
