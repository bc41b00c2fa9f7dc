// The start command's host: runs the app under Robolectric as a device would, doing the host's part
// only. It starts the locations stand-in, launches the manifest's launcher activity, and either
// grants location and puts the device at -Dlat/-Dlon, or (with -Daddress) lets the host's geocoder
// place that address at -Dlat/-Dlon and types it into the address field and searches. It prints the
// list's rows and any alert, and writes target/start.png. Run: see README.md.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import locations.LocationsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        double lat = Double.parseDouble(System.getProperty("lat", "40.7484"));
        double lon = Double.parseDouble(System.getProperty("lon", "-73.9857"));
        String address = System.getProperty("address");
        try (LocationsServer server = LocationsServer.start()) {
            Application app = RuntimeEnvironment.getApplication();
            if (address == null) {
                shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                LocationManager locationManager = app.getSystemService(LocationManager.class);
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(lat);
                location.setLongitude(lon);
                shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
                shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
            } else {
                HostGeocoder.addPlace(address, null, null, null, lat, lon);
            }
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
            if (address != null) {
                EditText input = activity.findViewById(activity.getResources().getIdentifier("addressInput", "id", app.getPackageName()));
                input.setText(address);
                input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            }
            ListView list = activity.findViewById(activity.getResources().getIdentifier("main_list", "id", app.getPackageName()));
            for (int i = 0; i < 1000 && list.getAdapter() == null && alert() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            Thread.sleep(500); // logos
            shadowOf(Looper.getMainLooper()).idle();
            printRows(activity, list.getAdapter());
            if (alert() != null) {
                System.out.println("Alert: " + alert());
            }
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: target/start.png");
        }
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || dialog instanceof ProgressDialog ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void printRows(Activity activity, ListAdapter adapter) {
        for (int position = 0; adapter != null && position < adapter.getCount(); position++) {
            View row = adapter.getView(position, null, null);
            StringBuilder line = new StringBuilder();
            for (String name : new String[]{"firstLine", "secondLine", "thirdLine", "rating", "orderButton"}) {
                TextView view = row.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
                if (view != null && view.getVisibility() == View.VISIBLE && view.getText().length() > 0) {
                    line.append(line.length() == 0 ? "" : " | ").append(view.getText());
                }
            }
            System.out.println(adapter.getItemViewType(position) == 1 ? "== " + line + " ==" : "   " + line);
        }
    }
}
