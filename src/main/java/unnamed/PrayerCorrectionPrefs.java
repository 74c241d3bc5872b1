/*
 * Keeps six int values (fajr, dzuhur, ashar, magrib, isyak and compass) in the private preferences
 * file "correction_prayer", with one getter and one setter per key. Each call looks the file up
 * again through the static AppContext.context, which must be set before use. Getters fall back to
 * 0 for keys never written. Setters use commit(), which writes to disk on the calling thread
 * before returning; its boolean result is discarded, so a failed write goes unnoticed by callers.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltalor.waktusholat.AppContext;

public class PrayerCorrectionPrefs {

    /**
     * Returns the value under "fajr", or 0 when absent; negative values are stored and returned as
     * given.
     */
    public static int getFajr() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("correction_prayer", Context.MODE_PRIVATE);
        return preferences.getInt("fajr", 0);
    }

    /**
     * commit() blocks until the write completes, so calling this on the main thread waits on disk
     * I/O.
     */
    public static void setFajr(int fajr) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("correction_prayer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("fajr", fajr);
        editor.commit();
    }

    public static int getDzuhur() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("correction_prayer", Context.MODE_PRIVATE);
        return preferences.getInt("dzuhur", 0);
    }

    public static void setDzuhur(int dzuhur) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("correction_prayer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("dzuhur", dzuhur);
        editor.commit();
    }

    public static int getAshar() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("correction_prayer", Context.MODE_PRIVATE);
        return preferences.getInt("ashar", 0);
    }

    public static void setAshar(int ashar) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("correction_prayer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ashar", ashar);
        editor.commit();
    }

    public static int getMagrib() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("correction_prayer", Context.MODE_PRIVATE);
        return preferences.getInt("magrib", 0);
    }

    public static void setMagrib(int magrib) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("correction_prayer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("magrib", magrib);
        editor.commit();
    }

    public static int getIsyak() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("correction_prayer", Context.MODE_PRIVATE);
        return preferences.getInt("isyak", 0);
    }

    public static void setIsyak(int isyak) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("correction_prayer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("isyak", isyak);
        editor.commit();
    }

    /**
     * compass lives in the same file as the prayer values and uses the same 0 fallback.
     */
    public static int getCompass() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("correction_prayer", Context.MODE_PRIVATE);
        return preferences.getInt("compass", 0);
    }

    /**
     * Like the other setters, this writes synchronously and replaces any earlier value under the
     * key.
     */
    public static void setCompass(int compass) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("correction_prayer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("compass", compass);
        editor.commit();
    }

}
