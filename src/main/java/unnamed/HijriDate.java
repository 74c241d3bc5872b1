package unnamed;

/**
 * A day of the Hijri calendar. Month and day are 1-based, so 9 is Ramadan.
 */
public class HijriDate {

    private final int year;
    private final int month;
    private final int day;

    public HijriDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
