package unnamed;

import android.os.AsyncTask;

import com.soltalor.waktusholat.model.UserLocation;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * AsyncTask that fetches nearby mosques via the Google Places API.
 * <p>Downloads the JSON response on a background thread and delivers it
 * via a {@link Callback} on the main thread.</p>
 */
public class PlaceSearchTask extends AsyncTask<Void, Void, String> {

    /** Callback for search completion. */
    public interface Callback {
        void onSuccess(String json);
        void onError();
    }

    /**
     * A null location throws inside search(), which the catch turns into onError.
     */
    private Callback callback;
    private UserLocation location;

    /**
     * Creates a new place search task.
     *
     * @param callback Callback to receive the result
     * @param location The center location for the search
     */
    public PlaceSearchTask(Callback callback, UserLocation location) {
        this.callback = callback;
        this.location = location;
    }

    /**
     * Returns null on any failure, so deliver() reports onError. Response lines are concatenated
     * with no separator.
     */
    protected String search(Void... params) {
        try {
            // The search is fixed to a 2000 m radius around the location and to the mosque type.
            URL url = new URL(System.getProperty("maps.api.base", "https://maps.googleapis.com") + "/maps/api/place/search/json?key=YOUR_PLACES_API_KEY&location=" + location.getLatitude() + "," + location.getLongitude() + "&radius=2000&sensor=false&types=mosque");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs on the main thread. Only null maps to onError; an empty or error JSON body still
     * reaches onSuccess.
     */
    protected void deliver(String response) {
        if (response != null) {
            callback.onSuccess(response);
        } else {
            callback.onError();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        return search(voids);
    }

    @Override
    protected void onPostExecute(String result) {
        deliver(result);
    }
}
