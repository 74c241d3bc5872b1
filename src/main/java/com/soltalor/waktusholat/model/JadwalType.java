/*
 * Seven schedule-row kinds for Jadwal; reordering them changes each ordinal().
 */
package com.soltalor.waktusholat.model;

public enum JadwalType {
    imsyakiyah, subuh, terbit, dzuhur, ashar, magrib, isyak
}
