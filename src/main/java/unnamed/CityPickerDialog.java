/*
 * Shows a modal list of locations as soon as it is constructed. It inflates the dialog layout,
 * wires a CityListAdapter into its RecyclerView, and relays the tapped index to a CityPickListener
 * before dismissing itself. Nothing needs to be called after the constructor.
 */
package unnamed;

import android.support.v7.widget.DefaultItemAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.model.UserLocation;

import java.util.List;

public class CityPickerDialog {
    CityPickListener listener;

    public CityPickerDialog(Activity activity, List<UserLocation> cities, CityPickListener listener) {
        this.listener = listener;

        View v = LayoutInflater.from(activity).inflate(R.layout.kota_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(v);
        RecyclerView lvCities = (RecyclerView)v.findViewById(R.id.lv_kota);
        lvCities.setItemAnimator(new DefaultItemAnimator());
        lvCities.setLayoutManager(new LinearLayoutManager(activity));

        // The dialog is created before the inner listener so that the listener can dismiss this
        // same instance after forwarding the index.
        final AlertDialog dialog = builder.create();

        final CityListAdapter.CityClickListener innerListener =
                new CityListAdapter.CityClickListener() {
            @Override
            public void onCitySelected(int position) {
                listener.onCitySelected(position);
                dialog.dismiss();
            }
        };

        // The adapter receives the application context, which it uses only to obtain its layout
        // inflater.
        CityListAdapter adapter = new CityListAdapter(
                activity.getApplicationContext(), cities, innerListener);
        lvCities.setAdapter(adapter);

        dialog.setOwnerActivity(activity);
        dialog.setInverseBackgroundForced(true);
        dialog.show();
    }

    public interface CityPickListener {
        void onCitySelected(int position);
    }
}
