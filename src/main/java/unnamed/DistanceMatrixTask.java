/*
 * Fetches Distance Matrix JSON for two coordinates on a background thread and hands it to a
 * Callback on the main thread. doInBackground calls download, and onPostExecute passes its result
 * to deliver, which calls onSuccess with the text or onError when download returned null.
 */
package unnamed;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DistanceMatrixTask extends AsyncTask<Void, Void, String> {

    public interface Callback {
        void onSuccess(String response);
        void onError();
    }

    private Callback callback;
    LatLng origin, destination;

    public DistanceMatrixTask(Callback callback, LatLng origin, LatLng dest) {
        this.callback = callback;
        this.origin = origin;
        this.destination = dest;
    }

    protected String download(Void... params) {
        try {
            // The host comes from the maps.api.base system property, falling back to the Google
            // Maps host; coordinates use Java's default double formatting.
            URL url = new URL(System.getProperty("maps.api.base", "https://maps.googleapis.com") + "/maps/api/distancematrix/json?origins=" + origin.latitude + "," + origin.longitude + "&destinations=" + destination.latitude + "," + destination.longitude);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks, so the returned text is the body with its lines joined
            // end to end.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            // Any exception, including an HTTP error status raised by getInputStream, becomes null
            // and so reaches onError.
            return null;
        }
    }

    protected void deliver(String response) {
        if (response != null) {
            callback.onSuccess(response);
        } else {
            callback.onError();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        return download(voids);
    }

    @Override
    protected void onPostExecute(String result) {
        deliver(result);
    }
}
