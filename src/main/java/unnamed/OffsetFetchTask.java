/*
 * Downloads a text response from a fixed URL on a background thread and reports it through
 * Callback on the main thread. fetch returns the body, or null on any exception, and deliver turns
 * that into onSuccess or onError.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class OffsetFetchTask extends AsyncTask<Void, Void, String> {

    public interface Callback {
        void onSuccess(String response);
        void onError();
    }

    private Callback callback;

    public OffsetFetchTask(Callback callback) {
        this.callback = callback;
    }

    protected String fetch(Void... params) {
        try {
            URL url = new URL("http://offsets.example/offset.php");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are appended without separators, so a multi-line reply arrives as one joined
            // string.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            // A null here, not an empty string, is what makes deliver call onError; an empty but
            // successful reply still goes to onSuccess.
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
        return fetch(voids);
    }

    @Override
    protected void onPostExecute(String result) {
        deliver(result);
    }
}
