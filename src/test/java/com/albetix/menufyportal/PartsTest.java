/*
 * Tests smaller app parts in isolation: the custom WebView's loading page, JavaScript toast
 * bridge, error page, progress views and location prompt, the TLS socket factory, the location
 * request that stops after one fix, and reading a private field through Gson's reflection helper.
 * Each test drives the callbacks directly through Robolectric shadows rather than loading real
 * pages or waiting for real location.
 */
package com.albetix.menufyportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.gson.internal.reflect.ReflectionAccessor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

public class PartsTest extends AppTest {

    @Test
    public void customWebViewShowsLoadingErrorsToastsAndProgress() {
        // Built on the application context; the constructor loads a placeholder page through
        // loadDataWithBaseURL, which the shadow records.
        CustomWebView web = new CustomWebView(app);
        ShadowWebView shadow = shadowOf(web);
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("<h1>Loading...</h1>"));

        ((WebToastInterface) shadow.getJavascriptInterface("Android")).showToast("Order placed");
        assertEquals("Order placed", ShadowToast.getTextOfLatestToast());

        // Calls the client's error callback directly; the view replaces the page with an error
        // page quoting the code and description.
        shadow.getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "https://tonys.forkway.example");
        String page = shadow.getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<h2>Oops!</h2>") && page.contains("Error: -2 net::ERR_NAME_NOT_RESOLVED"));

        ProgressBar progress = new ProgressBar(app, null, android.R.attr.progressBarStyleHorizontal);
        ProgressBar loading = new ProgressBar(app);
        ImageButton refresh = new ImageButton(app);
        // The bars and button are attached after construction and only touched when progress
        // changes, so plain views are enough.
        web.setProgressBar(progress);
        web.setLoadingBar(loading);
        web.setRefreshButton(refresh);
        // Below 100 the horizontal bar follows the progress, the spinner shows and refresh hides;
        // at 100 the bar resets to 0 and the spinner and refresh swap.
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, refresh.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(0, progress.getProgress());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, refresh.getVisibility());
    }

    @Test
    public void customWebViewAsksBeforeAPageGetsTheLocation() {
        // Uses a real activity rather than the application, since showing an AlertDialog needs an
        // activity window.
        CustomWebView web = new CustomWebView(Robolectric.buildActivity(Activity.class).setup().get());
        List<Boolean> answers = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://tonys.forkway.example",
                (origin, allow, retain) -> answers.add(allow));
        // Nothing is answered until the user responds to the dialog.
        assertTrue(answers.isEmpty());

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("https://tonys.forkway.example would like to use your location.", shadowOf(prompt).getMessage().toString());
        // Denying answers the callback with allow false; idling the main looper lets the click's
        // work run before the check.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false), answers);
    }

    @Test
    public void tlsSocketFactoryEnablesTls12() throws Exception {
        // createSocket with no arguments gives an unconnected socket, which is enough to read its
        // enabled protocols.
        SSLSocket socket = (SSLSocket) new TlsSocketFactory().createSocket();
        assertTrue(Arrays.asList(socket.getEnabledProtocols()).contains("TLSv1.2"));
    }

    @Test
    public void locationUpdaterListensToGpsElseNetworkOnlyWithPermission() {
        // GPS is enabled but permission is not yet granted, so no listener may be registered.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationUpdater.requestLocation(app);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        grantLocation();
        LocationUpdater.requestLocation(app);
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // After one simulated fix and an idle, the listener must be gone, so the request ends
        // after a single location.
        shadowOf(locationManager).simulateLocation(location(MIDTOWN_LAT, MIDTOWN_LON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // With GPS off and network on, the request falls back to the network provider.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LocationUpdater.requestLocation(app);
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
    }

    @Test
    public void reflectionAccessorMakesAPrivateFieldReadable() throws Exception {
        // RowItem keeps its selection in a private field named selected; makeAccessible must let
        // Field.get read it without IllegalAccessException.
        RowItem item = new RowItem(0);
        item.setSelected(true);
        Field selected = RowItem.class.getDeclaredField("selected");
        ReflectionAccessor.getInstance().makeAccessible(selected);
        assertEquals(true, selected.get(item));
    }
}
