/*
 * Stores one int per prayer slot in the private preferences file "before_time", with a getter and
 * a setter for each of seven keys (before_imsyak, before_subuh, before_terbit, before_dzuhur,
 * before_ashar, before_magrib, before_isyak); the setters take the value as minutes. Every method
 * looks the file up again through the static AppContext.context, so that field must be set before
 * any call. Getters return 0 for a key that was never written, so 0 means both "unset" and an
 * explicit zero. Setters use apply(), so a getter called right afterwards already sees the new
 * value in memory while the disk write finishes in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltalor.waktusholat.AppContext;

public class BeforeTimePrefs {

    /**
     * Returns the value under before_imsyak, or 0 when absent; nothing checks the range on read or
     * write, so a negative number round-trips unchanged.
     */
    public static int getBeforeImsyak() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("before_time", Context.MODE_PRIVATE);
        return preferences.getInt("before_imsyak", 0);
    }

    /**
     * Any int is accepted and overwrites the previous value; apply() returns before the file is
     * written and reports no failure to the caller.
     */
    public static void setBeforeImsyak(int minutes) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("before_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("before_imsyak", minutes);
        editor.apply();
    }

    public static int getBeforeSubuh() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("before_time", Context.MODE_PRIVATE);
        return preferences.getInt("before_subuh", 0);
    }

    public static void setBeforeSubuh(int minutes) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("before_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("before_subuh", minutes);
        editor.apply();
    }

    /**
     * Reads before_terbit; the key string must match the one in setBeforeTerbit exactly, or reads
     * silently fall back to 0.
     */
    public static int getBeforeTerbit() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("before_time", Context.MODE_PRIVATE);
        return preferences.getInt("before_terbit", 0);
    }

    public static void setBeforeTerbit(int minutes) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("before_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("before_terbit", minutes);
        editor.apply();
    }

    public static int getBeforeDzuhur() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("before_time", Context.MODE_PRIVATE);
        return preferences.getInt("before_dzuhur", 0);
    }

    public static void setBeforeDzuhur(int minutes) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("before_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("before_dzuhur", minutes);
        editor.apply();
    }

    public static int getBeforeAshar() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("before_time", Context.MODE_PRIVATE);
        return preferences.getInt("before_ashar", 0);
    }

    public static void setBeforeAshar(int minutes) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("before_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("before_ashar", minutes);
        editor.apply();
    }

    public static int getBeforeMagrib() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("before_time", Context.MODE_PRIVATE);
        return preferences.getInt("before_magrib", 0);
    }

    public static void setBeforeMagrib(int minutes) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("before_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("before_magrib", minutes);
        editor.apply();
    }

    public static int getBeforeIsyak() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("before_time", Context.MODE_PRIVATE);
        return preferences.getInt("before_isyak", 0);
    }

    /**
     * Last of the seven pairs; like the others it only touches its own key, so the remaining six
     * values are left as they were.
     */
    public static void setBeforeIsyak(int minutes) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("before_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("before_isyak", minutes);
        editor.apply();
    }

}
