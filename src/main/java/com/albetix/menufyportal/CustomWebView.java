/*
 * A WebView that configures itself when constructed: each of the three constructors passes its
 * context to init, which registers a script bridge, turns on JavaScript, storage and geolocation,
 * tags the user agent and shows a placeholder page. Two client objects installed in init then
 * handle load errors, location prompts and progress. The host screen hands in its progress bar,
 * loading bar and refresh button through the setters, and progress updates change no widgets until
 * both bars have been supplied.
 */
package com.albetix.menufyportal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

public class CustomWebView extends WebView {

    /**
     * Kept for the bridge, the geolocation database path and the permission dialog, all of which
     * need a context after construction.
     */
    protected Context context;
    protected WebToastInterface bridge;
    protected ProgressBar progressBar;
    protected ProgressBar loadingBar;
    protected ImageButton refreshButton;

    public CustomWebView(Context context) {
		super(context);

		init(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}

    /**
     * Runs once per instance from whichever constructor was used, so every construction path gets
     * the same settings and clients.
     */
    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    private void init(Context context) {
        this.context = context;

        // Setup JS to Android bridge
        bridge = new WebToastInterface(this.context, this);

        // Page scripts reach the bridge as the global object "Android"; Android injects such
        // objects on the next page load, so it is registered before the placeholder page below is
        // loaded.
        addJavascriptInterface(bridge, "Android");

        // Get a reference to the WebSettings object for the WebView
        WebSettings webSettings = getSettings();
        // Enable JavaScript for the WebView
        webSettings.setJavaScriptEnabled(true);

        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);

        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSaveFormData(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

        webSettings.setAllowFileAccess(true);

        webSettings.setGeolocationEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setDatabaseEnabled(true);
        // Geolocation permission data is kept under the app's private files directory.
        webSettings.setGeolocationDatabasePath(this.context.getFilesDir().getPath());

        WebView.setWebContentsDebuggingEnabled(false);

        String userAgent = webSettings.getUserAgentString();
        // Appends a fixed token to the platform's default agent string, so every request from this
        // view carries it in its User-Agent header.
        webSettings.setUserAgentString(userAgent + " AlbetixA");

        // Show some loading text
        this.loadDataWithBaseURL(null, "<html><head><style>body{background:#333; color:#FFF; font-family:helvetica, arial;} h1{width:100%; text-align:center;}</style></head><body><h1>Loading...</h1></body></html>", "text/html", "utf-8", null);

        // The placeholder "Loading..." page stays visible until the host loads a real URL or this
        // client replaces it with an error page.
        setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Swaps the failed page for an inline message that includes the numeric error code
                // and description, e.g. "Error: -2 net::ERR_NAME_NOT_RESOLVED".
                view.loadDataWithBaseURL(null, "<html><head><style>body{background:#333; color:#FFF; font-family:helvetica, arial;}</style></head><body><h2>Oops!</h2>Sorry... Having some trouble loading your content.<br /><br />Make sure you have an Internet connection, then try tapping the <b>Back Arrow</b>, or tap the <b>Albetix Logo</b> above to return Home.<br /><br /><small>Error: " + errorCode + " " + description + "</small></body></html>", "text/html", "utf-8", null);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback){

                // The user's answer is passed to the callback from the dialog buttons; with retain
                // set to false the choice is not remembered, so the prompt appears again on the
                // origin's next request.
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // the page gets the device location only if the user allows it
                new AlertDialog.Builder(context)
                        .setMessage(origin + " would like to use your location.")
                        .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton("Don't Allow", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // While loading, the loading bar is shown and the refresh button hidden. For
                // example, 40 sets the bar to 40; 100 resets the bar to 0, hides the loading bar
                // and shows the refresh button again.
                if (progressBar != null && loadingBar != null) {
                    loadingBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                    refreshButton.setVisibility(View.GONE);
                    if (newProgress >= 100) {
                        progressBar.setProgress(0);
                        loadingBar.setVisibility(View.GONE);
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * These setters are meant to be called by the host after construction; until both bars are
     * set, onProgressChanged does nothing.
     */
    public void setProgressBar(ProgressBar bar) {
        progressBar = bar;
    }

    public void setLoadingBar(ProgressBar loadingBar) {
        this.loadingBar = loadingBar;
    }

    public void setRefreshButton(ImageButton refreshButton) {
        this.refreshButton = refreshButton;
    }
}
