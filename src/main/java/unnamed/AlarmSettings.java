/*
 * Stores prayer-alarm settings in one private SharedPreferences file named setting_alarm_adzan.
 * For each prayer there is an on/off flag and a long time value, plus a second "before" flag and
 * time. Every method looks the file up again through the static AppContext.instance, so that field
 * must be set before any call. Setters write one key and commit it before returning, so a read
 * made right after sees the new value. Getters fall back to a fixed default when the key was never
 * written, and the class itself holds no state.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltalor.waktusholat.AppContext;

/**
 * Each key here is written by exactly one setter. The file name string is repeated in every
 * method, so renaming the file means changing every copy, or some settings end up in a different
 * file.
 */
public class AlarmSettings {

    /**
     * Stores the value exactly as passed, with no range or unit check, and overwrites any earlier
     * value; the unit is whatever callers use.
     */
    public static void setImsyakTime(long time){
        // MODE_PRIVATE keeps the file readable only by this application's user id.
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("timeimsyak", time);
        // commit writes synchronously, so the value is already on storage when this method
        // returns, before any later read or process exit.
        editor.commit();
    }

    public static void setImsyakAlarm(boolean enabled){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("imsyak", enabled);
        editor.commit();
    }

    /**
     * Defaults to false when nothing was stored, so the Imsyak alarm stays off until it is
     * switched on explicitly.
     */
    public static boolean isImsyakAlarm(){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        // The default must match the one the settings screen shows, or the switch and the stored
        // state disagree on first run.
        return settings.getBoolean("imsyak", false);
    }

    /**
     * Stored under timesubuh, the same lowercase time-plus-name pattern as the other prayers.
     */
    public static void setSubuhTime(long time){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("timesubuh", time);
        editor.commit();
    }

    /**
     * Flag key terbit; it is independent of the terbit_before flag further down.
     */
    public static void setTerbitAlarm(boolean enabled){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("terbit", enabled);
        editor.commit();

    }

    /**
     * Defaults to true, so with an empty preferences file the Terbit alarm counts as enabled.
     */
    public static boolean isTerbitAlarm(){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        return settings.getBoolean("terbit", true);
    }

    /**
     * Stored under timeterbit.
     */
    public static void setTerbitTime(long time){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("timeterbit", time);
        editor.commit();
    }

    /**
     * Flag key subuh.
     */
    public static void setSubuhAlarm(boolean enabled){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("subuh", enabled);
        editor.commit();
    }

    /**
     * Defaults to true when the key is absent.
     */
    public static boolean isSubuhAlarm(){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        return settings.getBoolean("subuh", true);
    }

    /**
     * Stored under timedzuhur.
     */
    public static void setDzuhurTime(long time){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("timedzuhur", time);
        editor.commit();
    }

    /**
     * Flag key dzuhur.
     */
    public static void setDzuhurAlarm(boolean enabled){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("dzuhur", enabled);
        editor.commit();
    }

    /**
     * Defaults to true when the key is absent.
     */
    public static boolean isDzuhurAlarm(){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        return settings.getBoolean("dzuhur", true);
    }

    /**
     * Stored under timeashar.
     */
    public static void setAsharTime(long time){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("timeashar", time);
        editor.commit();
    }

    /**
     * Flag key ashar.
     */
    public static void setAsharAlarm(boolean enabled){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ashar", enabled);
        editor.commit();
    }

    /**
     * Defaults to true when the key is absent.
     */
    public static boolean isAsharAlarm(){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        return settings.getBoolean("ashar", true);
    }

    /**
     * Stored under timemagrib.
     */
    public static void setMagribTime(long time){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("timemagrib", time);
        editor.commit();
    }

    /**
     * Flag key magrib.
     */
    public static void setMagribAlarm(boolean enabled){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("magrib", enabled);
        editor.commit();
    }

    /**
     * Defaults to true when the key is absent.
     */
    public static boolean isMagribAlarm(){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        return settings.getBoolean("magrib", true);
    }

    /**
     * Stored under timeisyak.
     */
    public static void setIsyakTime(long time){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("timeisyak", time);
        editor.commit();
    }

    /**
     * Flag key isyak.
     */
    public static void setIsyakAlarm(boolean enabled){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isyak", enabled);
        editor.commit();
    }

    /**
     * Defaults to true when the key is absent. So of the seven plain flags only Imsyak starts off.
     */
    public static boolean isIsyakAlarm(){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        return settings.getBoolean("isyak", true);
    }

    /**
     * Before-times use keys of the form time<name>before, while their flags use <name>_before with
     * an underscore. The two styles must not be mixed when adding a prayer.
     */
    public static void setImsyakBeforeTime(long time){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("timeimsyakbefore", time);
        editor.commit();
    }

    /**
     * Flag key imsyak_before.
     */
    public static void setImsyakBeforeAlarm(boolean enabled){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("imsyak_before", enabled);
        editor.commit();
    }

    /**
     * Every before flag defaults to false, so reminders ahead of a prayer stay off until enabled.
     */
    public static boolean isImsyakBeforeAlarm(){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        return settings.getBoolean("imsyak_before", false);
    }



    /**
     * Writes the key timesubuhbefore. Any reader of the Terbit before-time must use that exact
     * key.
     */
    public static void setTerbitBeforeTime(long time){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("timesubuhbefore", time);
        editor.commit();
    }

    /**
     * Flag key terbit_before.
     */
    public static void setTerbitBeforeAlarm(boolean enabled){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("terbit_before", enabled);
        editor.commit();
    }

    /**
     * Defaults to false when the key is absent.
     */
    public static boolean isTerbitBeforeAlarm(){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        return settings.getBoolean("terbit_before", false);
    }



    /**
     * Writes the key timeterbitbefore. Any reader of the Subuh before-time must use that exact
     * key.
     */
    public static void setSubuhBeforeTime(long time){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("timeterbitbefore", time);
        editor.commit();
    }

    /**
     * Flag key subuh_before.
     */
    public static void setSubuhBeforeAlarm(boolean enabled){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("subuh_before", enabled);
        editor.commit();
    }

    /**
     * Defaults to false when the key is absent.
     */
    public static boolean isSubuhBeforeAlarm(){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        return settings.getBoolean("subuh_before", false);
    }

    /**
     * Stored under timedzuhurbefore.
     */
    public static void setDzuhurBeforeTime(long time){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("timedzuhurbefore", time);
        editor.commit();
    }

    /**
     * Flag key dzuhur_before.
     */
    public static void setDzuhurBeforeAlarm(boolean enabled){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("dzuhur_before", enabled);
        editor.commit();
    }

    /**
     * Defaults to false when the key is absent.
     */
    public static boolean isDzuhurBeforeAlarm(){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        return settings.getBoolean("dzuhur_before", false);
    }

    /**
     * Stored under timeasharbefore.
     */
    public static void setAsharBeforeTime(long time){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("timeasharbefore", time);
        editor.commit();
    }

    /**
     * Flag key ashar_before.
     */
    public static void setAsharBeforeAlarm(boolean enabled){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ashar_before", enabled);
        editor.commit();
    }

    /**
     * Defaults to false when the key is absent.
     */
    public static boolean isAsharBeforeAlarm(){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        return settings.getBoolean("ashar_before", false);
    }

    /**
     * Stored under timemagribbefore.
     */
    public static void setMagribBeforeTime(long time){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("timemagribbefore", time);
        editor.commit();
    }

    /**
     * Flag key magrib_before.
     */
    public static void setMagribBeforeAlarm(boolean enabled){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("magrib_before", enabled);
        editor.commit();
    }

    /**
     * Defaults to false when the key is absent.
     */
    public static boolean isMagribBeforeAlarm(){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        return settings.getBoolean("magrib_before", false);
    }

    /**
     * Stored under timeisyakbefore; like every setter here it overwrites the earlier value.
     */
    public static void setIsyakBeforeTime(long time){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("timeisyakbefore", time);
        editor.commit();
    }

    /**
     * Flag key isyak_before.
     */
    public static void setIsyakBeforeAlarm(boolean enabled){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isyak_before", enabled);
        editor.commit();
    }

    /**
     * Defaults to false when the key is absent, the same as the other before flags.
     */
    public static boolean isIsyakBeforeAlarm(){
        SharedPreferences settings = AppContext.instance.getSharedPreferences("setting_alarm_adzan", Context.MODE_PRIVATE);
        return settings.getBoolean("isyak_before", false);
    }

}
