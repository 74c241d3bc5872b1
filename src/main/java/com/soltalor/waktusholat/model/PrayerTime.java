/*
 * Mutable holder for one computed prayer, built with the default constructor and then filled
 * through setters. Until it is set, kind and time are null and the current flag is false.
 */
package com.soltalor.waktusholat.model;

import java.util.Calendar;

/**
 * One computed prayer: its kind, its moment, and whether it is the current one.
 */
public class PrayerTime {
    private PrayerKindEnum prayerKind;
    private Calendar time;
    private boolean currentPrayerTime;

    public PrayerKindEnum getPrayerKind() {
        return prayerKind;
    }

    public void setPrayerKind(PrayerKindEnum prayerKind) {
        this.prayerKind = prayerKind;
    }

    public Calendar getTime() {
        return time;
    }

    /**
     * The Calendar is kept by reference, so this object and the caller share it.
     */
    public void setTime(Calendar time) {
        this.time = time;
    }

    public boolean isCurrentPrayerTime() {
        return currentPrayerTime;
    }

    public void setCurrentPrayerTime(boolean currentPrayerTime) {
        this.currentPrayerTime = currentPrayerTime;
    }
}
