/*
 * Static helpers that start Android intents. Store links go through openStore, which tries a
 * market: URI and falls back to the Play Store web address when no activity handles it. Sharing
 * opens a chooser for plain text, and copying puts the text on the system clipboard labelled with
 * the app name.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.soltalor.waktusholat.R;

/**
 * Store pages, sharing and the clipboard.
 */
public class IntentHelper {

    /**
     * Opens the store page of a package, in the store app or else in the browser.
     */
    public static void openAppPage(Context context, String packageName) {
        openStore(context, "details?id=" + packageName);
    }

    public static void openMoreApps(Context context) {
        // The developer page is looked up by the developer_name string resource.
        openStore(context, "developer?id=" + context.getString(R.string.developer_name));
    }

    public static void rateApp(Context context) {
        // Rating simply opens this app's own store page.
        openAppPage(context, context.getPackageName());
    }

    private static void openStore(Context context, String path) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + path)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + path)));
        }
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser makes the user pick the target app each time, under the app name as its
        // title.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text));
    }
}
