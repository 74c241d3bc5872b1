/*
 * Chooses a prayer-time calculation method from a two-letter country code. It also reads
 * per-country minute offsets, stored as JSON in the default shared preferences. The two static
 * methods are independent of each other. In this document PrayerSchedule calls loadCountryOffsets
 * each time it is constructed and passes the map to the time calculator together with the stored
 * country code.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soltalor.waktusholat.model.CalculationMethodEnum;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalculationMethodResolver {

    /**
     * Picks the prayer time calculation method used in the given country.
     */
    public static CalculationMethodEnum countryCalculationMethod(String countryCode){
        // IMS is both the fallback and one of the listed methods. A null code, an unlisted code
        // such as "XX" and a lowercase "fr" all return IMS, because matching is exact and
        // case-sensitive.
        CalculationMethodEnum cm = CalculationMethodEnum.IMS;
        if (countryCode == null) return cm;

        // The lists are rebuilt on every call and checked in the order below, and the first list
        // that contains the code decides. For example, "FR" misses six lists and then matches
        // UOIF.
        List<String> IMSCountries = Arrays.asList(
                "ID", "SG", "MY", "BN"
        );
        List<String> MWLCountries = Arrays.asList(
                "GB", "DE", "ES", "IT", "IE", "RU", "PH", "TW",
                "CN", "BR", "AR", "AU", "AT", "AL", "BE", "PT",
                "NL", "TR", "BA", "AZ", "MK", "GR", "FI", "SE",
                "CH", "TH", "KR", "JP", "KP", "NP", "DK", "BG",
                "NO", "PL", "KZ", "HR", "LA", "VN", "KG", "UZ"
        );
        List<String> ISNACountries = Arrays.asList(
                "US", "CA"
        );
        List<String> EgyptCountries = Arrays.asList(
                "EG", "SY", "LB", "MA", "NG", "DZ", "SD", "ET", "NE",
                "ZM", "IL", "GH", "SN", "ZA", "CM", "BF", "TD", "DJ",
                "GM", "GN", "GW", "ML", "SO", "TN", "LY"
        );
        List<String> MakkahCountries = Arrays.asList(
                "SA", "BH", "AE", "OM", "KW", "YE", "JO"
        );
        List<String> KarachiCountries = Arrays.asList(
                "PK", "AF", "IN", "BD", "LK"
        );
        List<String> UOIFCountries = Arrays.asList(
                "FR"
        );
        List<String> TehranCountries = Arrays.asList(
                "IR", "IQ"
        );
        List<String> QatarCountries = Arrays.asList(
                "QA"
        );

        if (IMSCountries.contains(countryCode)) {
            cm = CalculationMethodEnum.IMS;
        } else if (MWLCountries.contains(countryCode)) {
            cm = CalculationMethodEnum.MWL;
        } else if (ISNACountries.contains(countryCode)) {
            cm = CalculationMethodEnum.ISNA;
        } else if (EgyptCountries.contains(countryCode)) {
            cm = CalculationMethodEnum.EGYPT;
        } else if (MakkahCountries.contains(countryCode)) {
            cm = CalculationMethodEnum.MAKKAH;
        } else if (KarachiCountries.contains(countryCode)) {
            cm = CalculationMethodEnum.KARACHI;
        } else if (UOIFCountries.contains(countryCode)) {
            cm = CalculationMethodEnum.UOIF;
        } else if (TehranCountries.contains(countryCode)) {
            cm = CalculationMethodEnum.TEHRAN;
        } else if (QatarCountries.contains(countryCode)) {
            cm = CalculationMethodEnum.QATAR;
        }

        return cm;
    }

    public static HashMap<String, int[]> loadCountryOffsets(Context context) {
        HashMap<String, int[]> extractedOffsets = new HashMap<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prefName = "country_specific_offsets";
        // A missing preference leaves the map empty. The stored value must be a JSON object whose
        // values are comma-separated integers. For example, {"ID":"2, -1,0"} maps key "ID" to [2,
        // -1, 0], since spaces around each number are trimmed.
        String offsetsJson = prefs.getString(prefName, null);
        try {
            if(offsetsJson != null) {
                JSONObject jObject = new JSONObject(offsetsJson);
                Iterator<?> keys = jObject.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String value = jObject.getString(key);

                    String[] stringValues = value.split(",");
                    int[] intValues = new int[stringValues.length];
                    for (int i = 0; i < stringValues.length; i++) {
                        // A non-numeric or empty part throws NumberFormatException. The
                        // JSONException catch below does not handle it, so it propagates out of
                        // this method.
                        intValues[i] = Integer.valueOf(stringValues[i].trim());
                    }

                    extractedOffsets.put(key, intValues);
                }
            }
        } catch (JSONException e) {
            // On malformed JSON the stack trace is printed and the map is returned with whatever
            // entries were added before the failure, possibly none.
            e.printStackTrace();
        }

        return extractedOffsets;
    }
}
