package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Manages the persistence of the user's decision to dismiss the tip.
 */
public class TipPreferences {

    /**
     * This key lives in the default shared preferences. Renaming it would make every user see the
     * tip again.
     */
    private static String tipKey = "tip_dismissed";
    private Context context;

    public TipPreferences(Context context) {
        this.context = context;
    }

    /**
     * Checks if the user has already dismissed the tip.
     */
    public boolean isTipDismissed() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(tipKey, false);
    }

    /**
     * Saves the state to hide the tip.
     */
    public void dismissTip() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() writes to disk asynchronously, but the in-memory value is already true for the
        // next isTipDismissed().
        pref.edit().putBoolean(tipKey, true).apply();
    }

}
