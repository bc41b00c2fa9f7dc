/*
 * Asks the platform location service for one fix, from GPS when it is enabled and otherwise from
 * the network provider. The listener does nothing with the Location it receives except unregister
 * itself, so updates stop after the first one and nothing is stored or returned. If neither fine
 * nor coarse location permission is granted, or neither provider is enabled, the method returns
 * without making a request.
 */
package com.albetix.menufyportal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

class LocationUpdater {
    static void requestLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        LocationListener listener = new LocationListener() {
            public void onLocationChanged(Location location) {
                // one fix is all that is asked for
                locationManager.removeUpdates(this);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };

        // Either permission is enough; the method returns early only when both are missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {

            return;
        }

        // A null manager leaves both flags false, so no request follows.
        if (locationManager != null) {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        if (gps_enabled) {
            // Zero minimum time and distance deliver the first available update; the listener's
            // self-removal ends the request.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
        } else if (network_enabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
        }
    }
}
