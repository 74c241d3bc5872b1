/*
 * Holds one schedule row. The type and both Calendars are fixed at construction, and only the two
 * alarm flags can change later through their setters. The Calendars are stored by reference as
 * passed, so later changes the caller makes to them show through here.
 */
package com.soltalor.waktusholat.model;

import java.util.Calendar;

/**
 * A schedule row: the prayer type, today's and tomorrow's moments, and its two alarm flags.
 */
public class Jadwal {
    private JadwalType jadwalType;
    private Calendar calendar;
    private Calendar calendar_besok;
    /**
     * The two flags are independent, and setting one leaves the other as it was.
     */
    private boolean is_active;
    private boolean is_before_active;

    public Jadwal(JadwalType jadwalType, Calendar calendar, Calendar calendar_besok, boolean is_active, boolean is_before_active) {
        this.jadwalType = jadwalType;
        this.calendar = calendar;
        this.calendar_besok = calendar_besok;
        this.is_active = is_active;
        this.is_before_active = is_before_active;
    }

    public JadwalType getJadwalType() {
        return jadwalType;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public Calendar getCalendar_besok() {
        return calendar_besok;
    }

    public boolean is_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public boolean is_before_active() {
        return is_before_active;
    }

    public void setIs_before_active(boolean is_before_active) {
        this.is_before_active = is_before_active;
    }
}
