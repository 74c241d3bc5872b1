package unnamed;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.soltalor.waktusholat.model.CalculationMethodEnum;
import com.soltalor.waktusholat.model.UserLocation;

/**
 * Asynchronously determines the calculation method and country code for a given location.
 * <p>
 * Resolves the country from coordinates via {@link LocationResolver}, maps it to a
 * {@link CalculationMethodEnum} via {@link CalculationMethodResolver}, then delivers the result
 * to the provided {@link Handler}. If the location is null a Toast is posted instead.
 * </p>
 */
public class CountryCodeThread extends Thread {

    /**
     * Set once in the constructor; run() reads these on the worker thread.
     */
    private UserLocation location;
    private Handler handler;
    private Context context;

    /**
     * Creates a new thread to resolve the calculation method for the given location.
     *
     * @param context  Context for geocoding and Toast display.
     * @param location The user location to resolve.
     * @param handler  Handler that receives the result.
     */
    public CountryCodeThread(Context context, UserLocation location, Handler handler) {
        this.location = location;
        this.handler = handler;
        this.context = context;
    }

    /**
     * Resolves the country code and appropriate calculation method, then posts the result
     * to the handler. Shows a Toast error if the location is null.
     */
    @Override
    public void run() {
        // run() executes off the main thread, so the Toast is posted through the handler. No
        // message is sent in this case.
        if (location == null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Failed to set location, please refresh again.", Toast.LENGTH_LONG).show();
                }
            });
            return;
        }

        Address address = LocationResolver.resolveAddress(context, location.getLatitude(), location.getLongitude());
        String countryCode = null;
        if (address != null) {
            countryCode = address.getCountryCode();
        }

        // IMS is the fallback whenever geocoding yields no address or no country code.
        CalculationMethodEnum calculationMethod = CalculationMethodEnum.IMS;
        if (countryCode != null) {
            calculationMethod = CalculationMethodResolver.countryCalculationMethod(countryCode);
        } else {
            // An empty string keeps a null out of the bundle.
            countryCode = "";
        }

        // Once the location is non-null, exactly one message is always sent, even when geocoding
        // failed.
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("calculation_method", calculationMethod.getValue());
        bundle.putString("country_code", countryCode);
        message.setData(bundle);
        this.handler.sendMessage(message);
    }

}
