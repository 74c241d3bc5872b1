package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.soltalor.waktusholat.R;

import java.util.Arrays;

/**
 * Helps users to set AutoStart on devices that restrict it.
 */
public class AutoStartHelper {
    
    private Context context;
    private TipPreferences tipPreferences;
    
    public AutoStartHelper(Context context) {
        this.context = context;
        this.tipPreferences = new TipPreferences(context);
    }
    
    /**
     * Check if autostart is required for the user's device
     */
    public boolean isAutoStartRequired() {
        // Show for devices with known AutoStart restrictions
        String[] problematicOems = {"asus", "oppo", "xiaomi", "vivo"};
        // Lowercasing lets the manufacturer match the lowercase names used below and in
        // getAutoStartTip.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        int sdk = Build.VERSION.SDK_INT;

        // Samsung counts only on SDK 24 exactly; the other listed makers count on every version.
        boolean required = Arrays.asList(problematicOems).contains(manufacturer) ||
                          (manufacturer.equals("samsung") && sdk == 24);

        // Once the tip has been dismissed this returns false, even for a listed device.
        if (tipPreferences.isTipDismissed()) {
            return false; // Already dismissed
        }

        return required;
    }
    
    /**
     * Get manufacturer-specific tips
     */
    public String getAutoStartTip() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        int sdk = Build.VERSION.SDK_INT;

        // Samsung on any SDK other than 24, and unlisted makers, fall through to the empty string.
        switch (manufacturer) {
            case "xiaomi":
                return context.getString(R.string.tip_xiaomi);
            case "samsung":
                if (sdk == 24) {
                    return context.getString(R.string.tip_samsung_nougat);
                }
                break;
            case "oppo":
                // Oppo on SDK 24 or later gets the Nougat tip; older versions get the general one.
                if (sdk >= 24) {
                    return context.getString(R.string.tip_oppo_nougat);
                }
                return context.getString(R.string.tip_oppo);
            case "vivo":
                return context.getString(R.string.tip_vivo);
            case "asus":
                return context.getString(R.string.tip_asus);
        }
        return "";
    }
    
    /**
     * Allow user to dismiss
     */
    public void dismissTip() {
        // isAutoStartRequired returns false afterwards.
        tipPreferences.dismissTip();
    }
    
    /**
     * Open the MIUI autostart settings
     */
    public void openAutoStartSettings() {
        try {
            Intent intent = new Intent();
            // The explicit component only exists where this security center is installed.
            // Elsewhere startActivity throws, and the call does nothing.
            intent.setComponent(new ComponentName(
                "com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"
            ));
            // context is not an Activity (Main passes its base context), so a new task is needed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
