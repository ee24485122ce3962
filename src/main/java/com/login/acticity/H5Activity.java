/*
 * Shows a page passed in by Intent: getLayout supplies the layout holding the WebView, and
 * initView sets the title and loads the page from the extras.
 */
package com.login.acticity;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lib.pay.R;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.ui.act.BaseActivity;

/**
 * 网页: shows the page of the "key_url" extra under the title of "key_title".
 */
@BindAction(actionNead = true)
public class H5Activity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.pay_activity_h5;
    }

    @Override
    protected void initView() {
        setActionTitle(getIntent().getStringExtra("key_title"));
        WebView webView = findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("key_url");
        // With no URL extra, or an empty one, the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
