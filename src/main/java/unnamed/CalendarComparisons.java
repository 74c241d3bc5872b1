/*
 * Compares two Calendars by their epoch milliseconds, so time zones play no part and equal
 * instants are neither before nor after each other.
 */
package unnamed;

import java.util.Calendar;

public class CalendarComparisons {
    public static boolean isAfter(Calendar first, Calendar second) {
        return (first.getTimeInMillis() > second.getTimeInMillis());
    }

    public static boolean isBefore(Calendar first, Calendar second) {
        return (first.getTimeInMillis() < second.getTimeInMillis());
    }
}
