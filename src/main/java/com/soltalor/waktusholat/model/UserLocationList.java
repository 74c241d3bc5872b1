/*
 * Pairs a UserLocation with a checked flag that starts false unless the constructor sets it. Both
 * values can be changed through setters, so a list of these can track which saved locations are
 * selected.
 */
package com.soltalor.waktusholat.model;

public class UserLocationList {
    public UserLocationList(boolean check, UserLocation userLocation){
        this.checked = check;
        this.userLocation = userLocation;
    }
    UserLocation userLocation;

    public UserLocation getUserLocation() {
        return userLocation;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setUserLocation(UserLocation userLocation) {
        this.userLocation = userLocation;
    }

    boolean checked = false;

}
