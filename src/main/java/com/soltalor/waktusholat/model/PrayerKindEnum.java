/*
 * Six prayer kinds for PrayerTime; reordering them changes each ordinal().
 */
package com.soltalor.waktusholat.model;

public enum PrayerKindEnum {
    FAJR, SUNRISE, DHUHR, ASR, MAGHRIB, ISHAA
}
