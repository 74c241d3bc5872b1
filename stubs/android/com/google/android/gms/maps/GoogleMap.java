// Stand-in for Google Maps' GoogleMap: instead of drawing a map it lists the camera centre and one
// tappable row per marker, and takes "my location" from the platform LocationManager (the real one
// needs the Play services app).
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

public final class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        /** True when the click was handled; false lets the map centre on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private static final String[] MY_LOCATION_PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER
    };

    private final Context context;
    private final LinearLayout rows;
    private final TextView header;

    private LatLng cameraTarget = new LatLng(0, 0);
    private float zoom;

    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private android.location.LocationListener myLocationUpdates;

    /** rows is the map's area: header first, then a row per marker. Made by SupportMapFragment. */
    GoogleMap(Context context, LinearLayout rows, TextView header) {
        this.context = context;
        this.rows = rows;
        this.header = header;
        // A tap anywhere outside a marker row is a tap on the map, at the camera centre.
        rows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mapClickListener != null) {
                    mapClickListener.onMapClick(cameraTarget);
                }
            }
        });
        showCamera();
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        TextView row = new TextView(context);
        LatLng position = marker.getPosition();
        row.setText(marker.getTitle() != null ? marker.getTitle() : format(position));
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = dp(12);
        row.setPadding(padding, padding, padding, padding);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean handled = markerClickListener != null && markerClickListener.onMarkerClick(marker);
                if (!handled && marker.getPosition() != null) {
                    moveTo(marker.getPosition(), zoom);
                }
            }
        });
        rows.addView(row);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        moveTo(update.target, update.zoom);
    }

    /**
     * While enabled, fixes from the enabled GPS and network providers go to the
     * OnMyLocationChangeListener. The caller must hold a location permission; a provider it may
     * not use is skipped.
     */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!enabled) {
            if (myLocationUpdates != null) {
                manager.removeUpdates(myLocationUpdates);
                myLocationUpdates = null;
            }
            return;
        }
        if (myLocationUpdates != null) {
            return;
        }
        myLocationUpdates = new MyLocationUpdates();
        for (String provider : MY_LOCATION_PROVIDERS) {
            try {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, 0L, 0f, myLocationUpdates, Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // Not allowed or not present on this device: use the other provider.
            }
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** Stops location updates once the map's view is gone. */
    void release() {
        setMyLocationEnabled(false);
    }

    private void moveTo(LatLng target, float newZoom) {
        cameraTarget = target;
        zoom = newZoom;
        showCamera();
    }

    private void showCamera() {
        header.setText("Map centre: " + format(cameraTarget) + String.format(Locale.US, " (zoom %.0f)", zoom));
    }

    private static String format(LatLng latLng) {
        return String.format(Locale.US, "%.5f, %.5f", latLng.latitude, latLng.longitude);
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private final class MyLocationUpdates implements android.location.LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(location);
            }
        }

        // Spelled out because these are abstract before Android 11.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
