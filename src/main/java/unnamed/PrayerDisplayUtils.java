/*
 * Produces display text for the UI: names for chosen notification sounds from their Uri, a
 * zero-padded 24-hour time, and localized labels for prayer and alert types. All labels are read
 * through the global AppContext.context. The two sound-name methods run the same sequence of
 * checks and differ only in the labels they use for sounds inside the app's own package.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;

import com.soltalor.waktusholat.AppContext;
import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.model.JadwalType;

import java.util.Calendar;

public class PrayerDisplayUtils {
    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getSoundName(Activity activity, Uri path) {
        return getSoundDisplayName(activity, path, false);
    }

    /**
     * The checks run in order and the first that applies returns. No Uri or no scheme gives the
     * notification-only label, and a Uri containing the package name gives the built-in label
     * chosen by alarm. A file Uri gives its last segment, and a content Uri is queried for its
     * display name. Anything still unnamed falls back to the last segment of the Uri path.
     */
    public static String getSoundDisplayName(Activity activity, Uri path, boolean alarm) {
        Cursor cursor = null;
        String retval = null;

        if (path == null || path.getScheme() == null) {
            // AppContext.context must already be set, since every label in this class is read from
            // it.
            return AppContext.context.getString(R.string.dialog_notif_only);
        }

        String packageName = AppContext.context.getPackageName();
        // Containing the package name anywhere in the Uri text is enough, so any resource Uri from
        // this app maps to the built-in label.
        if (path.toString().contains(packageName)) {
            if (alarm) {
                return "default sirine";
            } else {
                return "default adzan";
            }
        }

        if (path.toString().equals("no_sound")) {
            return AppContext.context.getString(R.string.dialog_notif_only);
        }

        if (path.getScheme().equals("file")) {
            return path.getLastPathSegment();
        }

        if (path.getScheme().equals("content")) {
            ContentResolver cr = activity.getContentResolver();
            // The query has no projection, so the display name column is looked up by name. Any
            // exception while reading leaves retval null, and the finally block still closes the
            // cursor.
            cursor = cr.query(path, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && cursor.getColumnCount() > 0) {
                        int column_index = cursor.getColumnIndex(Media.DISPLAY_NAME);
                        retval = cursor.getString(column_index);
                    }
                } catch (Exception e) {
                } finally {
                    cursor.close();
                }
            }
        }

        if (retval == null) {
            retval = path.getPath();
            if (retval == null) {
                if (alarm) {
                    retval = "default sirine";
                } else {
                    retval = "default adzan";
                }

            } else {
                int lastslash = retval.lastIndexOf('/');
                if (lastslash != -1) {
                    retval = retval.substring(lastslash + 1);
                }
            }
        }

        return retval;
    }

    /**
     * Both fields use the 24-hour clock and are padded to two digits, so 7:05 PM gives "19:05" and
     * 9:03 AM gives "09:03".
     */
    public static String formatHourMinute(Calendar timeToFormat) {
        String sHour = String.valueOf(timeToFormat.get(Calendar.HOUR_OF_DAY));
        if (sHour.length() == 1) {
            sHour = "0" + sHour;
        }

        String sMinutes = String.valueOf(timeToFormat.get(Calendar.MINUTE));
        if (sMinutes.length() == 1) {
            sMinutes = "0" + sMinutes;
        }

        return sHour + ":" + sMinutes;
    }

    /**
     * Any type not matched above, dzuhur included, gets the dzuhur label.
     */
    public static String getPrayerLabel(JadwalType type) {
        String resolvedPrayerText;
        if (type.equals(JadwalType.ashar)) {
            resolvedPrayerText = AppContext.context.getString(R.string.main_ashar);
        } else if (type.equals(JadwalType.magrib)) {
            resolvedPrayerText = AppContext.context.getString(R.string.main_magrib);
        } else if (type.equals(JadwalType.isyak)) {
            resolvedPrayerText = AppContext.context.getString(R.string.main_isyak);
        } else if (type.equals(JadwalType.imsyakiyah)) {
            resolvedPrayerText = AppContext.context.getString(R.string.main_imsy);
        } else if (type.equals(JadwalType.subuh)) {
            resolvedPrayerText = AppContext.context.getString(R.string.main_subuh);
        } else if (type.equals(JadwalType.terbit)) {
            resolvedPrayerText = AppContext.context.getString(R.string.main_terbit);
        } else {
            resolvedPrayerText = AppContext.context.getString(R.string.main_dzuhur);
        }
        return resolvedPrayerText;
    }

    /**
     * Plain alerts map to the prayer labels, and the _before alerts map to their own strings. Any
     * value not listed, isyak_before included, gets the isyak_before label.
     */
    public static String getAlertLabel(PrayerAlarmType startAlert) {
        String prayerText;
        if (startAlert.equals(PrayerAlarmType.ashar)) {
            prayerText = AppContext.context.getString(R.string.main_ashar);
        } else if (startAlert.equals(PrayerAlarmType.magrib)) {
            prayerText = AppContext.context.getString(R.string.main_magrib);
        } else if (startAlert.equals(PrayerAlarmType.isyak)) {
            prayerText = AppContext.context.getString(R.string.main_isyak);
        } else if (startAlert.equals(PrayerAlarmType.imsyakiyah)) {
            prayerText = AppContext.context.getString(R.string.main_imsy);
        } else if (startAlert.equals(PrayerAlarmType.subuh)) {
            prayerText = AppContext.context.getString(R.string.main_subuh);
        } else if (startAlert.equals(PrayerAlarmType.terbit)) {
            prayerText = AppContext.context.getString(R.string.main_terbit);
        } else if (startAlert.equals(PrayerAlarmType.dzuhur)) {
            prayerText = AppContext.context.getString(R.string.main_dzuhur);
        } else if (startAlert.equals(PrayerAlarmType.imsyakiyah_before)) {
            prayerText = AppContext.context.getString(R.string.main_imsy_before);
        } else if (startAlert.equals(PrayerAlarmType.subuh_before)) {
            prayerText = AppContext.context.getString(R.string.main_subuh_before);
        } else if (startAlert.equals(PrayerAlarmType.terbit_before)) {
            prayerText = AppContext.context.getString(R.string.main_terbit_before);
        } else if (startAlert.equals(PrayerAlarmType.dzuhur_before)) {
            prayerText = AppContext.context.getString(R.string.main_dzuhur_before);
        } else if (startAlert.equals(PrayerAlarmType.ashar_before)) {
            prayerText = AppContext.context.getString(R.string.main_ashar_before);
        } else if (startAlert.equals(PrayerAlarmType.magrib_before)) {
            prayerText = AppContext.context.getString(R.string.main_magrib_before);
        } else {
            prayerText = AppContext.context.getString(R.string.main_isyak_before);
        }
        return prayerText;
    }

    /**
     * Runs the same checks as getSoundDisplayName with alarm false, except that a sound inside the
     * app package is named "takbeer".
     */
    public static String getAdzanSoundName(Activity activity, Uri path) {
        Cursor cursor = null;
        String retval = null;

        if (path == null || path.getScheme() == null) {
            return AppContext.context.getString(R.string.dialog_notif_only);
        }

        String packageName = AppContext.context.getPackageName();
        if (path.toString().contains(packageName)) {
            return "takbeer";
        }

        if (path.toString().equals("no_sound")) {
            return AppContext.context.getString(R.string.dialog_notif_only);
        }

        if (path.getScheme().equals("file")) {
            return path.getLastPathSegment();
        }

        if (path.getScheme().equals("content")) {
            ContentResolver cr = activity.getContentResolver();
            cursor = cr.query(path, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && cursor.getColumnCount() > 0) {
                        int column_index = cursor.getColumnIndex(Media.DISPLAY_NAME);
                        retval = cursor.getString(column_index);
                    }
                } catch (Exception e) {
                } finally {
                    cursor.close();
                }
            }
        }

        if (retval == null) {
            retval = path.getPath();
            if (retval == null) {
                retval = "default adzan";
            } else {
                int lastslash = retval.lastIndexOf('/');
                if (lastslash != -1) {
                    retval = retval.substring(lastslash + 1);
                }
            }
        }

        return retval;
    }

}
