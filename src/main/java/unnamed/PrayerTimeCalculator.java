/*
 * Turns a date and coordinates into six PrayerTime entries, ordered Fajr, sunrise, Dhuhr, Asr,
 * Maghrib, Isha. applyMethod first configures a fresh SolarTimeCalculator with the calculation
 * method, the Asr rule, the high-latitude rule and seven minute offsets built from country, method
 * and manual adjustments. calculate then parses the calculator's 24-hour hour:minute strings,
 * places each on one shared calendar in the given zone, and flags the prayer whose period contains
 * the current moment. Because the calendar is shared, each entry inherits the date of the one
 * before it.
 */
package unnamed;

import com.soltalor.waktusholat.model.AsrCalculationEnum;
import com.soltalor.waktusholat.model.CalculationMethodEnum;
import com.soltalor.waktusholat.model.PrayerKindEnum;
import com.soltalor.waktusholat.model.PrayerTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class PrayerTimeCalculator {

    /**
     * manualOffset needs at least five entries (Fajr, Dhuhr, Asr, Maghrib, Isha minutes);
     * calcMethodCountries is read only when countryCodeCurrent is non-null, and hijriDate only for
     * MAKKAH.
     */
    public static List<PrayerTime> calculate(Calendar date, double latitude, double longitude, TimeZone timeZone, CalculationMethodEnum calculationMethod, AsrCalculationEnum asrCalculation, int[] manualOffset, String countryCodeCurrent, HashMap<String, int[]> calcMethodCountries, HijriDate hijriDate, String locationName) {

        List<PrayerTime> prayerTimes = new ArrayList();

        SolarTimeCalculator stc = new SolarTimeCalculator();
        applyMethod(stc, calculationMethod,asrCalculation, manualOffset, countryCodeCurrent, calcMethodCountries, hijriDate, locationName);

        // The zone offset is taken at date, so a date across a daylight-saving change keeps its
        // own. For example, 25,200,000 ms / 3600 / 1000 = 7.0 hours. Result indices used below: 0
        // Fajr, 1 sunrise, 2 Dhuhr, 3 Asr, 5 Maghrib, 6 Isha; index 4 is not read.
        ArrayList<String> timeOfPrayers = stc.getPrayerTimes(date, latitude, longitude, timeZone.getOffset(date.getTimeInMillis()) / 3600.0 / 1000.0);

        // This is the real present moment, not date, so for a past date only Isha ends up flagged,
        // and for a future date nothing is flagged.
        Calendar currentTime = Calendar.getInstance(timeZone);

        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.set(Calendar.YEAR, date.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, date.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH));

        PrayerTime fajr = new PrayerTime();
        fajr.setPrayerKind(PrayerKindEnum.FAJR);
        int[] fajrTime = parseTime(timeOfPrayers.get(0));
        calendar.set(Calendar.HOUR_OF_DAY, fajrTime[0]);
        calendar.set(Calendar.MINUTE, fajrTime[1]);
        calendar.set(Calendar.SECOND, 0);
        fajr.setTime((Calendar) calendar.clone());
        prayerTimes.add(fajr);

        PrayerTime sunrise = new PrayerTime();
        sunrise.setPrayerKind(PrayerKindEnum.SUNRISE);
        int[] sunriseTime = parseTime(timeOfPrayers.get(1));
        // An hour below the previous prayer's means the time wrapped past midnight, so the
        // calendar advances a day before the hour is set; for example Fajr 23:50 and sunrise 01:10
        // put sunrise on the next date, and every later entry stays on that date or beyond.
        if (sunriseTime[0] < fajrTime[0]) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, sunriseTime[0]);
        calendar.set(Calendar.MINUTE, sunriseTime[1]);
        calendar.set(Calendar.SECOND, 0);
        sunrise.setTime((Calendar) calendar.clone());
        prayerTimes.add(sunrise);

        // A prayer is flagged when now lies between it and the next entry, so Fajr ends at sunrise
        // and the span between sunrise and Dhuhr flags nothing.
        if (CalendarComparisons.isAfter(currentTime, fajr.getTime())
                && CalendarComparisons.isBefore(currentTime, sunrise.getTime())) {
            fajr.setCurrentPrayerTime(true);
        }

        PrayerTime dhuhr = new PrayerTime();
        dhuhr.setPrayerKind(PrayerKindEnum.DHUHR);
        int[] dhuhrTime = parseTime(timeOfPrayers.get(2));
        if (dhuhrTime[0] < sunriseTime[0]) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, dhuhrTime[0]);
        calendar.set(Calendar.MINUTE, dhuhrTime[1]);
        calendar.set(Calendar.SECOND, 0);
        dhuhr.setTime((Calendar) calendar.clone());
        prayerTimes.add(dhuhr);

        PrayerTime asr = new PrayerTime();
        asr.setPrayerKind(PrayerKindEnum.ASR);
        int[] asrTime = parseTime(timeOfPrayers.get(3));
        if (asrTime[0] < dhuhrTime[0]) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, asrTime[0]);
        calendar.set(Calendar.MINUTE, asrTime[1]);
        calendar.set(Calendar.SECOND, 0);
        asr.setTime((Calendar) calendar.clone());
        prayerTimes.add(asr);

        if (CalendarComparisons.isAfter(currentTime, dhuhr.getTime())
                && CalendarComparisons.isBefore(currentTime, asr.getTime())) {
            dhuhr.setCurrentPrayerTime(true);
        }

        PrayerTime maghrib = new PrayerTime();
        maghrib.setPrayerKind(PrayerKindEnum.MAGHRIB);
        int[] maghribTime = parseTime(timeOfPrayers.get(5));
        if (maghribTime[0] < asrTime[0]) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, maghribTime[0]);
        calendar.set(Calendar.MINUTE, maghribTime[1]);
        calendar.set(Calendar.SECOND, 0);
        maghrib.setTime((Calendar) calendar.clone());
        prayerTimes.add(maghrib);

        if (CalendarComparisons.isAfter(currentTime, asr.getTime())
                && CalendarComparisons.isBefore(currentTime, maghrib.getTime())) {
            asr.setCurrentPrayerTime(true);
        }

        PrayerTime isha = new PrayerTime();
        isha.setPrayerKind(PrayerKindEnum.ISHAA);
        int[] ishaTime = parseTime(timeOfPrayers.get(6));
        if (ishaTime[0] < maghribTime[0]) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, ishaTime[0]);
        calendar.set(Calendar.MINUTE, ishaTime[1]);
        calendar.set(Calendar.SECOND, 0);
        isha.setTime((Calendar) calendar.clone());
        prayerTimes.add(isha);

        if (CalendarComparisons.isAfter(currentTime, maghrib.getTime())
                && CalendarComparisons.isBefore(currentTime, isha.getTime())) {
            maghrib.setCurrentPrayerTime(true);
        }

        // Isha has no later entry, so any moment after it flags Isha.
        if (CalendarComparisons.isAfter(currentTime, isha.getTime())) {
            isha.setCurrentPrayerTime(true);
        }

        if (CalendarComparisons.isAfter(currentTime, asr.getTime())
                && CalendarComparisons.isBefore(currentTime, maghrib.getTime())) {
            asr.setCurrentPrayerTime(true);
        }

        return prayerTimes;
    }

    /**
     * Sums four sources into the seven offsets passed to tune: the country's row, a fixed row for
     * IMS or UOIF, a 30-minute Isha delay for MAKKAH, and the manual values. Example: IMS, no
     * country row, manualOffset {1,0,0,0,0} gives offset[0] = 0 + 2 + 1 = 3 minutes for Fajr.
     */
    private static void applyMethod(SolarTimeCalculator stc, CalculationMethodEnum calculationMethod, AsrCalculationEnum asrCalculationEnum, int[] manualOffset, String countryCodeCurrent, HashMap<String, int[]> calcMethodCountries, HijriDate hijriDate, String locationName) {
        int[] offset = {0, 0, 0, 0, 0, 0, 0};
        int[] ccOffset = {0, 0, 0, 0, 0, 0, 0};

        if (countryCodeCurrent != null) {
            // For AE, when LocationResolver.isDubai accepts locationName, the lookup key becomes
            // "AEDUBAI", so that entry of calcMethodCountries is used instead of the "AE" one.
            if (countryCodeCurrent.equals("AE") && locationName != null && LocationResolver.isDubai(locationName)) {
                countryCodeCurrent = "AEDUBAI";
            }

            if (calcMethodCountries.containsKey(countryCodeCurrent)) {
                // The stored array is only read and added into offset; it must hold at least seven
                // entries, as the loop below reads it by offset's indices.
                ccOffset = calcMethodCountries.get(countryCodeCurrent);
            }
        }
        for (int i = 0; i < offset.length; i++) {
            offset[i] += ccOffset[i];
        }
        stc.setAdjustHighLats(stc.highLatsDefault);
        switch (calculationMethod) {
            case IMS:
                stc.setCalcMethod(stc.getIms());
                // Adds 2 minutes to Fajr, Dhuhr, Asr and Isha and 3 to Maghrib, leaving sunrise
                // and slot 4 at 0.
                int[] imsOffset = {2, 0, 2, 2, 0, 3, 2};
                for (int i = 0; i < offset.length; i++) {
                    offset[i] += imsOffset[i];
                }
                break;
            case KARACHI:
                stc.setCalcMethod(stc.getKarachi());
                break;
            case ISNA:
                stc.setCalcMethod(stc.getIsna());
                break;
            case MWL:
                stc.setCalcMethod(stc.getMwl());
                break;
            case MAKKAH:
                // In Ramadan (Hijri month 9) in Saudi Arabia Isha is 30 minutes later,
                // unless the manual Isha offset already is about that much
                if (hijriDate.getMonth() == 9 && countryCodeCurrent != null && countryCodeCurrent.equals("SA")
                        && (manualOffset[4] < 28 || manualOffset[4] > 32)) {
                    // With manualOffset[4] at 30 this is skipped and the manual 30 added below
                    // gives the same delay; at 0, 30 is added here and 0 below.
                    offset[6] += 30;
                }

                stc.setCalcMethod(stc.getMakkah());
                break;
            case TEHRAN:
                stc.setCalcMethod(stc.getTehran());
                break;
            case JAFARI:
                stc.setCalcMethod(stc.getJafari());
                break;
            case QATAR:
                stc.setCalcMethod(stc.getQatar());
                break;
            case UOIF:
                stc.setCalcMethod(stc.getUoif());
                int[] uoifOffset = {-5, 0, 5, 0, 0, 3, 5};
                stc.setAdjustHighLats(stc.highLatsUoif);
                for (int i = 0; i < offset.length; i++) {
                    offset[i] += uoifOffset[i];
                }
                break;
            case EGYPT:
                stc.setCalcMethod(stc.getEgypt());
                break;
        }

        switch (asrCalculationEnum) {
            case STANDARD:
                stc.setAsrJuristic(stc.getStandard());
                break;
            case HANAFI:
                stc.setAsrJuristic(stc.getHanafi());
                break;
        }


        // The manual values skip sunrise and slot 4: [0] goes to Fajr, [1] to Dhuhr (slot 2), [2]
        // to Asr, [3] to Maghrib (slot 5), [4] to Isha (slot 6).
        offset[0] += manualOffset[0];
        offset[2] += manualOffset[1];
        offset[3] += manualOffset[2];
        offset[5] += manualOffset[3];
        offset[6] += manualOffset[4];

        // The midnight checks in calculate compare raw hours, which only works with hours running
        // 0–23.
        stc.setTimeFormat(stc.getTime24());
        stc.tune(offset);

    }

    /**
     * Splits on ":" and parses the first two fields as hour and minute; an invalid number is
     * swallowed, leaving that slot and any after it at 0, so "ab:30" yields {0, 0} and "07:xx"
     * yields {7, 0}.
     */
    private static int[] parseTime(String text) {
        String[] fields = text.split(":");
        int[] result = new int[2];
        try {
            result[0] = Integer.parseInt(fields[0]);
            result[1] = Integer.parseInt(fields[1]);
        } catch (NumberFormatException e) {
        }
        return result;
    }

}
