/*
 * Formats the distance between now and a target instant as a countdown string. It also formats a
 * Calendar as a long date in the default locale.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeFormatUtils {

    /**
     * Only a single character is padded, so 7 gives "07" while 123 or -5 stay unchanged.
     */
    private static String padTwoDigits(long time) {
        String textTime = String.valueOf(time);
        if (textTime.length() == 1) {
            textTime = "0" + time;
        }
        return textTime;
    }

    public static String formatCountdown(long targetTimeInMillis, boolean toFuture) {
        Calendar now = Calendar.getInstance();
        long timeCountdownInMillis;

        // With toFuture true this measures the time left until the target; with false it measures
        // the time elapsed since it.
        timeCountdownInMillis = toFuture ?
                (targetTimeInMillis - now.getTimeInMillis()) :
                (now.getTimeInMillis() - targetTimeInMillis);
        long timeCountdownInSecs = timeCountdownInMillis / 1000;
        long timeCountdownInMins = timeCountdownInSecs / 60;
        long timeCountdownInHours = timeCountdownInMins / 60;
        long timeCountdownInDays = timeCountdownInHours / 24;

        String HUMAN_FORMAT;

        //Check if timeCountdownInDays is > 0
        //which means that the remaining time is
        //more than 24 hours, if this is the case
        //show 'timeCountdownInDays' before the (hours:minutes:seconds)
        //notation
        if (timeCountdownInDays > 0) {
            // Each field is the remainder after the next larger unit. For example, 90,061,000 ms
            // is 1 day, 1 h, 1 min and 1 s and gives "01 01:01:01". Likewise 3,725,000 ms gives
            // "01:02:05", 65,000 ms gives "01:05" and 9,000 ms gives "09".
            HUMAN_FORMAT =
                    padTwoDigits(timeCountdownInDays) + " " +
                            padTwoDigits(timeCountdownInHours - (timeCountdownInDays * 24)) + ":" +
                            padTwoDigits(timeCountdownInMins - (timeCountdownInHours * 60)) + ":" +
                            padTwoDigits(timeCountdownInSecs - (timeCountdownInMins * 60));
        } else {
            if (timeCountdownInHours > 0) {
                HUMAN_FORMAT =
                        padTwoDigits(timeCountdownInHours - (timeCountdownInDays * 24)) + ":" +
                                padTwoDigits(timeCountdownInMins - (timeCountdownInHours * 60)) + ":" +
                                padTwoDigits(timeCountdownInSecs - (timeCountdownInMins * 60));
            } else {
                if (timeCountdownInMins > 0) {
                    HUMAN_FORMAT =
                            padTwoDigits(timeCountdownInMins) + ":" +
                                    padTwoDigits(timeCountdownInSecs - (timeCountdownInMins * 60));

                } else {
                    // Anything under one second, including a target already on the wrong side of
                    // now, shows "N/A".
                    if (timeCountdownInSecs > 0) {
                        HUMAN_FORMAT = padTwoDigits(timeCountdownInSecs);
                    } else {
                        HUMAN_FORMAT = "N/A";
                    }
                }
            }
        }
        return HUMAN_FORMAT;
    }

    public static String formatDate(Calendar calendar) {
        // The pattern gives the weekday name, a two-digit day, the full month name and a
        // four-digit year, in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("EEEE, dd MMMM yyyy");
        return format.format(calendar.getTime());
    }

}
