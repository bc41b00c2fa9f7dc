/*
 * Exposes showToast to JavaScript in a WebView, showing the given text as a short toast through
 * the stored context; the WebView argument is not kept.
 */
package com.albetix.menufyportal;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

class WebToastInterface {

    private Context context;

    WebToastInterface(Context c, WebView v) {
        this.context = c;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(this.context, toast, Toast.LENGTH_SHORT).show();
    }
}
