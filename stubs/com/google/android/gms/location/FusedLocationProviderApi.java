// Stand-in for Google Play services' FusedLocationProviderApi: GPS fixes from the framework LocationManager, delivered on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Play services' fused provider, only the framework GPS provider is read: the request's
 * fastest interval becomes the minimum time between fixes, its other settings are ignored, any
 * known last GPS fix goes to the listener at once, and updates arrive on the main looper.
 */
public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> updates = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener gpsListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // A disconnected client's updates end.
                if (client.isConnected())
                    listener.onLocationChanged(location);
                else if (updates.remove(listener, this))
                    manager(client).removeUpdates(this);
            }
        };
        updates.put(listener, gpsListener);
        manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(), 0, gpsListener, Looper.getMainLooper());
        Location last = getLastLocation(client);
        if (last != null)
            listener.onLocationChanged(last);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener gpsListener = updates.remove(listener);
        if (gpsListener != null)
            manager(client).removeUpdates(gpsListener);
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
