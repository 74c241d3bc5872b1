/*
 * Alarm kinds: seven prayer slots, none, and a _before variant of each slot.
 */
package unnamed;

public enum PrayerAlarmType {
    imsyakiyah, subuh, dzuhur, ashar, magrib, isyak, terbit, none,
    imsyakiyah_before, subuh_before, dzuhur_before, ashar_before,
    magrib_before, isyak_before, terbit_before
}
