/*
 * Writes error text and throwables to the Android log under one fixed tag.
 */
package unnamed;

import android.util.Log;

public class ErrorLogger {
    private static final String TAG = "WaktuSholat";

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logError(Throwable throwable) {
        // String.valueOf turns a null message into the text "null".
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
