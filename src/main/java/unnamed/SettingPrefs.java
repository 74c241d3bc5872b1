/*
 * Reads and writes app settings, mostly in the private preferences file "setting": calculation
 * choices stored as enum names, a manual location (latitude, longitude, altitude and two city
 * strings), GPS coordinates, a ring mode and two boolean switches. Each method takes a Context
 * argument instead of a static one. Setters call commit(), writing synchronously and ignoring its
 * result. Enums round-trip as text: the setter stores toString() and the getter calls valueOf,
 * which throws IllegalArgumentException if the stored text is not a constant's name.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.model.AsrCalculationEnum;
import com.soltalor.waktusholat.model.CalculationMethodEnum;
import com.soltalor.waktusholat.model.RingMode;

public class SettingPrefs {

    /**
     * This is the one method here that uses the app's default SharedPreferences instead of the
     * "setting" file, so manual_correction is stored apart from every other key in this class.
     */
    public static int getManualCorrection(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt("manual_correction", 0);
    }

    public static void setManualCorrection(Context context,int manualCorrection) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() runs synchronously, and the success flag it returns is dropped.
        preferences.edit().putInt("manual_correction", manualCorrection).commit();
    }

    public static AsrCalculationEnum getAsrMethod(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Falls back to STANDARD when nothing has been stored yet.
        return AsrCalculationEnum.valueOf(preferences.getString("asr_method", AsrCalculationEnum.STANDARD.toString()));
    }

    public static void setAsrMethod(Context context,AsrCalculationEnum asrMethod) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("asr_method", asrMethod.toString());
        editor.commit();
    }

    public static CalculationMethodEnum getCalculationMethod(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Falls back to AUTO; calculation_method and calculation_method_cached are separate keys
        // with different fallbacks, AUTO and IMS.
        return CalculationMethodEnum.valueOf(preferences.getString("calculation_method", CalculationMethodEnum.AUTO.toString()));
    }

    public static void setCalculationMethod(Context context, CalculationMethodEnum calculationMethod) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("calculation_method", calculationMethod.toString());
        editor.commit();
    }

    public static CalculationMethodEnum getCalculationMethodCached(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Falls back to IMS and changes only through setCalculationMethodCached, independently of
        // calculation_method.
        return CalculationMethodEnum.valueOf(preferences.getString("calculation_method_cached", CalculationMethodEnum.IMS.toString()));
    }

    public static void setCalculationMethodCached(Context context, CalculationMethodEnum calculationMethod) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("calculation_method_cached", calculationMethod.toString());
        editor.commit();
    }

    public static float getLatitude(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // With no stored value this returns -7.59591, which pairs with getLongitude's built-in
        // 111.42725 to form the default coordinate.
        return preferences.getFloat("latitude", -7.59591F);
    }

    public static void setLatitude(Context context, float latitude) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("latitude", latitude);
        editor.commit();
    }

    public static float getLongitude(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        return preferences.getFloat("longitude",
                111.42725F);
    }

    public static void setLongitude(Context context,float longitude) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("longitude", longitude);
        editor.commit();
    }



    public static float getAltitude(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Altitude falls back to 0 when unset.
        return preferences.getFloat("altitude",0);
    }

    public static void setAltitude(Context context,float altitude) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("altitude", altitude);
        editor.commit();
    }

    public static RingMode getRingMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        // RINGTONE is the fallback; a stored string that is not a RingMode constant name makes
        // valueOf throw.
        return RingMode.valueOf(preferences.getString("ring_mode",
                RingMode.RINGTONE.toString()));
    }

    public static void setRingMode(Context context,RingMode ringMode) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ring_mode", ringMode.toString());
        editor.commit();
    }

    public static String getCityName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Key "namakota" is distinct from "nama_kota" used by getCity, so the two city strings are
        // stored and read independently.
        return preferences.getString("namakota", "Malang, Karangrejo, Jawa Timur, Indonesia");
    }

    public static void setCityName(Context context,String cityName) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("namakota", cityName);
        editor.commit();
    }

    public static boolean getUseLocation(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // use_location falls back to true, so a fresh install reports location use as on.
        return preferences.getBoolean("use_location", true);
    }

    public static void setUseLocation(Context context,boolean useLocation) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("use_location", useLocation);
        editor.commit();
    }

    public static double getLatitudeGps(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Stored as a float and widened to double on read; 0 is returned when nothing was saved,
        // which cannot be told apart from a real coordinate of 0.
        return preferences.getFloat("latitudegps", 0);
    }

    public static void setLatitudeGps(Context context,double lat) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The cast narrows to float's roughly seven significant digits; 111.427251234, for
        // example, is kept as about 111.42725.
        editor.putFloat("latitudegps", (float) lat);
        editor.commit();
    }

    public static double getLongitudeGps(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getFloat("longitudegps", 0);
    }

    public static void setLongitudeGps(Context context,double lng) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("longitudegps", (float) lng);
        editor.commit();
    }

    public static double getAltitudeGps(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Same float storage and 0 fallback as the GPS latitude and longitude.
        return preferences.getFloat("altitudegps", 0);
    }

    public static void setAltitudeGps(Context context,double altitude) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("altitudegps", (float) altitude);
        editor.commit();
    }

    public static String getCity(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // The fallback text comes from the string resource unknownlocation and is resolved through
        // context.getString on every call.
        return preferences.getString("nama_kota", context.getString(R.string.unknownlocation));
    }

    public static void setCity(Context context,String city) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("nama_kota", city);
        editor.commit();
    }

    public static boolean getUseBgService(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Falls back to false when unset.
        return preferences.getBoolean("use_bg_service", false);
    }

    public static void setUseBgService(Context context,boolean useBgService) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("use_bg_service", useBgService);
        editor.commit();
    }
}
