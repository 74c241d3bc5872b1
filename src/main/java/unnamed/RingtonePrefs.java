/*
 * Resolves the sound for each prayer slot and its _before variant as an Android Uri, backed by
 * strings in the private preferences file "alarm_setting". Setters store whatever string they get.
 * Getters map it back: "default" becomes an android.resource URI built from the package name and a
 * raw resource id, "no_sound" becomes a null return, and any other text goes through Uri.parse. An
 * unwritten key counts as "default", except the two terbit keys, which count as "no_sound" and so
 * return null. Every method needs AppContext.context to be set.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.soltalor.waktusholat.AppContext;
import com.soltalor.waktusholat.R;

public class RingtonePrefs {

    public static Uri getRingImsyak() {
        SharedPreferences preferences = AppContext.context.
                getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);
        String result = preferences.getString("ring_imsyak", "default");
        // result cannot be null here because getString hands back the supplied fallback "default"
        // when the key is missing.
        if (result.equals("default"))
            result = "android.resource://"+ AppContext.context.getPackageName()+"/"+ R.raw.shubuh;
        else if (result.equals("no_sound")) result = null;

        // A null return means the slot should play nothing, so callers must check for it before
        // using the Uri.
        return result != null ? Uri.parse(result) : null;
    }

    /**
     * Pass "default" to restore the bundled sound or "no_sound" to silence the slot; putString
     * with null removes the key, after which the getter falls back to "default".
     */
    public static void setRingImsyak(String uri) {
        SharedPreferences preferences = AppContext.context.
                getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ring_imsyak", uri);
        editor.apply();
    }

    public static Uri getRingSubuh() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);
        String result = preferences.getString("ring_subuh", "default");
        // Same mapping as getRingImsyak, but the bundled fallback is R.raw.ringtone.
        if (result.equals("default")) result = "android.resource://"+ AppContext.context.getPackageName()+"/"+ R.raw.ringtone;
        else if (result.equals("no_sound")) result = null;
        return result != null ? Uri.parse(result) : null;
    }

    public static void setRingSubuh(String uri) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ring_subuh", uri);
        editor.apply();
    }

    public static Uri getRingTerbit() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);

        // The fallback here is "no_sound", so with nothing stored this returns null; on a fresh
        // install, for example, terbit gets null while getRingDzuhur returns the bundled resource
        // Uri.
        String result = preferences.getString("ring_terbit", "no_sound");
        // Storing "default" explicitly still selects the bundled R.raw.shubuh for this slot.
        if (result.equals("default"))
            result = "android.resource://"+ AppContext.context.getPackageName()+"/"+ R.raw.shubuh;
        else if (result.equals("no_sound")) result = null;

        return result != null ? Uri.parse(result) : null;
    }

    /**
     * Writing null removes the key, which for this slot means silence again rather than the
     * bundled sound.
     */
    public static void setRingTerbit(String uri) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ring_terbit", uri);
        editor.apply();
    }

    public static Uri getRingDzuhur() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);

        // dzuhur, ashar, magrib and isyak all fall back to R.raw.adhan, so replacing that resource
        // changes the default sound of all four slots at once.
        String result = preferences.getString("ring_dzuhur", "default");
        if (result.equals("default"))
            result = "android.resource://"+ AppContext.context.getPackageName()+"/"+ R.raw.adhan;
        else if (result.equals("no_sound")) result = null;

        return result != null ? Uri.parse(result) : null;
    }

    public static void setRingDzuhur(String uri) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ring_dzuhur", uri);
        editor.apply();
    }

    public static Uri getRingAshar() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);


        // Same three-way mapping as the other getters: "default", "no_sound", or a stored Uri
        // string.
        String result = preferences.getString("ring_ashar", "default");
        if (result.equals("default"))
            result = "android.resource://"+ AppContext.context.getPackageName()+"/"+ R.raw.adhan;
        else if (result.equals("no_sound")) result = null;

        return result != null ? Uri.parse(result) : null;
    }

    public static void setRingAshar(String uri) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ring_ashar", uri);
        editor.apply();
    }

    public static Uri getRingMagrib() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);

        String result = preferences.getString("ring_magrib", "default");
        if (result.equals("default"))
            result = "android.resource://"+ AppContext.context.getPackageName()+"/"+ R.raw.adhan;
        else if (result.equals("no_sound")) result = null;

        return result != null ? Uri.parse(result) : null;
    }

    public static void setRingMagrib(String uri) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ring_magrib", uri);
        editor.apply();
    }

    public static Uri getRingIsyak() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);

        String result = preferences.getString("ring_isyak", "default");
        if (result.equals("default"))
            result = "android.resource://"+ AppContext.context.getPackageName()+"/"+ R.raw.adhan;
        else if (result.equals("no_sound")) result = null;

        return result != null ? Uri.parse(result) : null;
    }

    /**
     * apply() updates the in-memory value at once, so a getRingIsyak call that follows immediately
     * already sees the new Uri string.
     */
    public static void setRingIsyak(String uri) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ring_isyak", uri);
        editor.apply();
    }

    /**
     * Every _before getter in this class uses R.raw.prebigajr as its bundled sound, separate from
     * the sounds of the main slots.
     */
    public static Uri getRingImsyakBefore() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);
        String result = preferences.getString("ring_imsyak_before", "default");
        if (result.equals("default"))
            result = "android.resource://"+ AppContext.context.getPackageName()+"/"+ R.raw.prebigajr;
        else if (result.equals("no_sound")) result = null;

        return result != null ? Uri.parse(result) : null;
    }

    public static void setRingImsyakBefore(String uri) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ring_imsyak_before", uri);
        editor.apply();
    }

    public static Uri getRingSubuhBefore() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);

        // A stored Uri string such as a content Uri picked by the user is returned through
        // Uri.parse unchanged.
        String result = preferences.getString("ring_subuh_before", "default");
        if (result.equals("default")) result = "android.resource://"+ AppContext.context.getPackageName()+"/"+ R.raw.prebigajr;
        else if (result.equals("no_sound")) result = null;

        return result != null ? Uri.parse(result) : null;
    }

    public static void setRingSubuhBefore(String uri) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ring_subuh_before", uri);
        editor.apply();
    }

    public static Uri getRingTerbitBefore() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);

        // Like getRingTerbit, this falls back to "no_sound"; only an explicitly stored "default"
        // yields the bundled prebigajr Uri.
        String result = preferences.getString("ring_terbit_before", "no_sound");
        if (result.equals("default"))
            result = "android.resource://"+ AppContext.context.getPackageName()+"/"+ R.raw.prebigajr;
        else if (result.equals("no_sound")) result = null;

        return result != null ? Uri.parse(result) : null;
    }

    public static void setRingTerbitBefore(String uri) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ring_terbit_before", uri);
        editor.apply();
    }

    public static Uri getRingDzuhurBefore() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);

        String result = preferences.getString("ring_dzuhur_before", "default");
        if (result.equals("default"))
            result = "android.resource://"+ AppContext.context.getPackageName()+"/"+ R.raw.prebigajr;
        else if (result.equals("no_sound")) result = null;

        return result != null ? Uri.parse(result) : null;
    }

    public static void setRingDzuhurBefore(String uri) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ring_dzuhur_before", uri);
        editor.apply();
    }

    public static Uri getRingAsharBefore() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);

        String result = preferences.getString("ring_ashar_before", "default");
        if (result.equals("default"))
            result = "android.resource://"+ AppContext.context.getPackageName()+"/"+ R.raw.prebigajr;
        else if (result.equals("no_sound")) result = null;

        return result != null ? Uri.parse(result) : null;
    }

    public static void setRingAsharBefore(String uri) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ring_ashar_before", uri);
        editor.apply();
    }

    /**
     * This setter comes before its getter in the class; the key ring_magrib_before must stay
     * identical in both methods.
     */
    public static void setRingMagribBefore(String uri) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ring_magrib_before", uri);
        editor.apply();
    }

    public static Uri getRingMagribBefore() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);

        String result = preferences.getString("ring_magrib_before", "default");
        if (result.equals("default"))
            result = "android.resource://"+ AppContext.context.getPackageName()+"/"+ R.raw.prebigajr;
        else if (result.equals("no_sound")) result = null;

        return result != null ? Uri.parse(result) : null;
    }

    public static void setRingIsyakBefore(String uri) {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ring_isyak_before", uri);
        editor.apply();
    }

    /**
     * Reads ring_isyak_before with the "default" fallback, so an unset key resolves to the bundled
     * prebigajr Uri.
     */
    public static Uri getRingIsyakBefore() {
        SharedPreferences preferences = AppContext.context
                .getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);

        String result = preferences.getString("ring_isyak_before", "default");
        if (result.equals("default"))
            result = "android.resource://"+ AppContext.context.getPackageName()+"/"+ R.raw.prebigajr;
        else if (result.equals("no_sound")) result = null;

        return result != null ? Uri.parse(result) : null;
    }

}
