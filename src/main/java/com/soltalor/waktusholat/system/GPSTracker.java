/*
 * Android service that asks the location manager for one high-accuracy fix and keeps it in static
 * fields, so callers can read coordinates without holding the service. When a fix arrives, the
 * listener writes non-zero coordinates to SettingPrefs, clears the saved city, posts events 13 and
 * 17, removes its listeners and stops the service. onCreate resets all static state, starts the
 * request (which posts 16) and subscribes to event 14, which stops the service, and event 15,
 * which restarts the request. onDestroy removes the listeners and both subscriptions.
 */
package com.soltalor.waktusholat.system;

import android.support.v4.app.ActivityCompat;
import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.soltalor.waktusholat.AppContext;

import unnamed.EventBus;
import unnamed.SettingPrefs;

public class GPSTracker extends Service implements EventBus.EventListener {

    /**
     * These are static so getLatitude and the other getters work from anywhere. Each onCreate sets
     * them back to null and zero, so values from an earlier run are cleared whenever the service
     * starts again.
     */
    private static Location lastLocation;
    private static double latitude = 0.0;
    private static double longitude = 0.0;
    private static double altitude = 0.0;
    /**
     * Public and static so that other code can poll whether a search is running.
     */
    public static boolean locating;
    private Context context;
    protected LocationManager locationManager;
    /**
     * Read only by networkListener: while it is false, a network fix also stops the service.
     */
    static boolean oneShot = false;
    static boolean started = false;
    static boolean hasFineLocation=false;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public GPSTracker() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        lastLocation = null;
        latitude = 0.0;
        longitude = 0.0;
        altitude = 0.0;
        oneShot = false;
        started = false;
        hasFineLocation=false;
        locating = true;
        context = getBaseContext();
        locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        requestLocation();
        EventBus.getInstance().register(this, 14);
        EventBus.getInstance().register(this, 15);

    }



    /**
     * Prefers the live fix and copies it into the cached field, so the fallback holds it too.
     * Without a fix it returns the cached value, which is 0.0 after onCreate.
     */
    public static double getLatitude() {
        if (lastLocation != null) {
            return latitude = lastLocation.getLatitude();
        }
        return latitude;
    }

    public static double getLongitude() {
        if (lastLocation != null) {
            return longitude = lastLocation.getLongitude();
        }
        return longitude;
    }

    /**
     * Unlike the other two getters, this one does not refresh the cached altitude from the fix.
     */
    public static double getAltitude() {
        if (lastLocation != null) {
            return lastLocation.getAltitude();
        }
        return altitude;

    }
    /**
     * Checks on the app-wide context, so it works without a running service. A missing coarse
     * permission also clears hasFineLocation; a granted one leaves that flag unchanged.
     */
    public static boolean hasCoarseLocationPermission(){
        int access = ActivityCompat.checkSelfPermission(AppContext.context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (access != PackageManager.PERMISSION_GRANTED){
           hasFineLocation=false;
           return false;
        }
        return true;
    }

    /**
     * Handles a fix the same way as fineListener, except that locating is cleared after the prefs
     * are written and the service only stops when oneShot is false.
     */
    android.location.LocationListener networkListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            altitude = location.getAltitude();
            Log.e("GPS","network change location");
            // Keeps an all-zero fix out of the stored coordinates. A fix at (0, 0, 0) still ends
            // the search and posts the events but leaves the prefs and city untouched, while (0,
            // 106.8, 0) is saved.
            if(longitude != 0 || latitude !=0 || altitude !=0){
                SettingPrefs.setLatitudeGps(AppContext.context,latitude);
                SettingPrefs.setLongitudeGps(AppContext.context,longitude);
                SettingPrefs.setAltitudeGps(AppContext.context, altitude);
                //reset city
                SettingPrefs.setCity(AppContext.context,null);
            }
            locating=false;
            EventBus.getInstance().post(13);
            EventBus.getInstance().post(17);
            if(!oneShot) {
                stopUpdates();
                stopSelf();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };
    android.location.LocationListener fineListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            altitude = location.getAltitude();
            Log.e("GPS","change location long:"+ longitude + " lat:"+latitude+" alt:"+ altitude);
            locating =false;
            if(longitude != 0 || latitude !=0 || altitude !=0){
                SettingPrefs.setLatitudeGps(AppContext.context,latitude);
                SettingPrefs.setLongitudeGps(AppContext.context,longitude);
                SettingPrefs.setAltitudeGps(AppContext.context, altitude);
                //reset city
                SettingPrefs.setCity(AppContext.context,null);
            }
            EventBus.getInstance().post(13);
            EventBus.getInstance().post(17);
            stopUpdates();
            stopSelf();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e("GPS","Status :"+status+" provider:"+provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.e("GPS"," provider:"+provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            // not used
        }
    };
    /**
     * Returns lastLocation as it stands when the call returns, not the new fix:
     * requestSingleUpdate answers later on fineListener, so when called from onCreate this returns
     * null. Event 16 is posted before the permission check, so a search without permission is
     * announced but never completed here.
     */
    public Location requestLocation() {
        // Set before the permission check, so it stays true when permission is missing. A request
        // that throws clears it and ends the search with 17.
        locating=true;
        EventBus.getInstance().post(16);
        try {
            int access = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (access != PackageManager.PERMISSION_GRANTED){
                hasFineLocation=false;
                return null;
            }
            hasFineLocation=true;
            Criteria criteria =  new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            // A null looper makes the callback run on the calling thread's looper, here the thread
            // that ran onCreate or onEvent.
            locationManager.requestSingleUpdate(criteria, fineListener, null);
        } catch (Exception ex){
            ex.printStackTrace();
            locating=false;
            EventBus.getInstance().post(17);
        }

        return lastLocation;
    }

    @Override
    public void onEvent(int eventType, Object... data) {
        if(eventType == 14){
            stopUpdates();
            stopSelf();
        }else if(eventType == 15){
            int access = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (access != PackageManager.PERMISSION_GRANTED) {
               return;
            }
            locationManager.removeUpdates(fineListener);
            locationManager.removeUpdates(networkListener);
            requestLocation();
        }
    }


    /**
     * Does nothing when the manager is not set or fine permission is missing; otherwise it removes
     * both listeners.
     */
    public void stopUpdates() {
        if(locationManager != null) {
            int access = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (access != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.removeUpdates(fineListener);
            locationManager.removeUpdates(networkListener);
        }
    }


    @Override
    public void onDestroy() {
        // Unregistering both event ids keeps the bus from calling back into a destroyed service.
        stopUpdates();
        EventBus.getInstance().unregister(this, 14);
        EventBus.getInstance().unregister(this, 15);
        super.onDestroy();
    }




}
