/*
 * Saved place that ORMLite maps to the user_location table, one column per annotated field, named
 * after that field. ORMLite loads rows through the no-argument constructor and then sets the
 * fields. App code uses the five-value constructor, which leaves id null until ORMLite inserts the
 * row and fills in the generated key.
 */
package com.soltalor.waktusholat.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A saved place, stored by ORMLite.
 */
@DatabaseTable(tableName = "user_location")
public class UserLocation {
    /**
     * A Long rather than a long, so a place that is not yet stored reads null. The database
     * assigns it, and the class has no setter for it.
     */
    @DatabaseField(generatedId = true)
    private Long id;
    @DatabaseField
    private String alamat;
    @DatabaseField
    private double altitude;
    @DatabaseField
    private double longitude;
    @DatabaseField
    private double latitude;
    @DatabaseField
    private String zonaWaktuId;

    /**
     * ORMLite needs this to create each loaded row before it sets the fields.
     */
    public UserLocation() {
    }

    /**
     * The argument order is altitude, then longitude, then latitude, which is easy to swap by
     * mistake.
     */
    public UserLocation(String alamat, double altitude, double longitude, double latitude, String zonaWaktuId) {
        this.alamat = alamat;
        this.altitude = altitude;
        this.longitude = longitude;
        this.latitude = latitude;
        this.zonaWaktuId = zonaWaktuId;
    }

    public Long getId() {
        return id;
    }

    public String getAlamat() {
        return alamat;
    }

    public void setAlamat(String alamat) {
        this.alamat = alamat;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getZonaWaktuId() {
        return zonaWaktuId;
    }

    public void setZonaWaktuId(String zonaWaktuId) {
        this.zonaWaktuId = zonaWaktuId;
    }
}
