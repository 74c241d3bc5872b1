/*
 * Feeds a list of UserLocation entries into a RecyclerView, one row per entry showing its
 * getAlamat text, and reports a tapped row's index to a CityClickListener. The adapter keeps the
 * list it is given, so row positions are indexes into the caller's list. CityPickerDialog is one
 * such caller.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.model.UserLocation;

import java.util.ArrayList;
import java.util.List;

public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.CityViewHolder> {
    LayoutInflater inflater;
    Context context;
    List<UserLocation> cities;
    CityClickListener listener;

    public CityListAdapter(Context context,
                           List<UserLocation> cities,
                           CityClickListener listener) {
        // After the constructor runs, the field holds the caller's own list, so the row count and
        // row contents follow that list.
        this.cities = new ArrayList<>();
        this.context = context;
        this.cities = cities;
        this.listener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCityHolder(parent, viewType);
    }

    public CityViewHolder createCityHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the root layout parameters of the item layout
        // are not resolved against the RecyclerView.
        View v = inflater.inflate(R.layout.kota_dialog_item, null);
        return new CityViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        bindCityHolder(holder, position);
    }

    /**
     * The position is captured when the row is bound. Tapping anywhere on the row background, not
     * only on the text, reports that index.
     */
    public void bindCityHolder(CityViewHolder holder, final int position) {
        final UserLocation currentCity = cities.get(position);
        holder.cityName.setText(currentCity.getAlamat());

        holder.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCitySelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        //returns the number of elements the adapter will display
        return cities.size();
    }

    @Override
    public long getItemId(int position) {
        //Returns the stable ID for the item at position
        return 0;
    }

    public interface CityClickListener {
        void onCitySelected(int position);
    }

    /**
     * Looks up the city text view and the clickable background once per inflated row, so binding
     * does not search the view tree again.
     */
    public class CityViewHolder extends RecyclerView.ViewHolder {
        TextView cityName;
        RelativeLayout background;

        public CityViewHolder(View itemView) {
            super(itemView);
            cityName = (TextView)itemView.findViewById(R.id.txt_kota);
            background = (RelativeLayout)itemView.findViewById(R.id.rl_background);
        }
    }
}
