/*
 * Lists saved user locations as cards, each with the address, a checkbox mirroring the entry's
 * isChecked flag and a delete button. Delete reports onLocationClick. Any change of the checkbox,
 * whether from the box itself or from a tap on the card, reports onLocationCheck with the new
 * state. The adapter never writes that state back into locationList, so a later rebind shows
 * isChecked as it stands in the list.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.model.UserLocationList;

import java.util.ArrayList;
import java.util.List;

public class LocationListAdapter extends RecyclerView.Adapter {

    /**
     * This empty list is replaced by the constructor's argument.
     */
    List<UserLocationList> locationList = new ArrayList<>();
    LocationClickListener listener;

    public LocationListAdapter(List<UserLocationList> locationList, LocationClickListener listener) {
        this.locationList = locationList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return locationList.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public LocationViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_manual_item, null);
        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLocationHolder((LocationViewHolder) holder, position);
    }

    public void bindLocationHolder(final LocationViewHolder holder, final int position) {
        holder.addressView.setText(locationList.get(position).getUserLocation().getAlamat());

        // Sets the box both ways because a recycled holder may still show the previous row's
        // state.
        if (locationList.get(position).isChecked())
            holder.checkBox.setChecked(true);
        else
            holder.checkBox.setChecked(false);

        // Delete only reports the position; this adapter does not remove the entry itself.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLocationClick(position);
            }
        });

        // The box has already toggled itself on the tap, so this reports its new state as it is.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.checkBox.isChecked())
                    holder.checkBox.setChecked(true);
                else
                    holder.checkBox.setChecked(false);

                listener.onLocationCheck(position, holder.checkBox.isChecked());
            }
        });

        // A tap elsewhere on the card flips the box by hand; for example, an unchecked box becomes
        // checked and the listener gets (position, true).
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.checkBox.isChecked())
                    holder.checkBox.setChecked(false);
                else
                    holder.checkBox.setChecked(true);

                listener.onLocationCheck(position, holder.checkBox.isChecked());
            }
        });
    }

    /**
     * Finds the checkbox, address, delete button and card once per inflated row.
     */
    public class LocationViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView addressView;
        Button deleteButton;
        RelativeLayout cardLayout;

        public LocationViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.chk_location);
            addressView = (TextView) itemView.findViewById(R.id.txt_location);
            deleteButton = (Button) itemView.findViewById(R.id.btn_del);
            cardLayout = (RelativeLayout) itemView.findViewById(R.id.rl_card);
        }
    }

    /**
     * The position passed is the one bound when the listeners were set.
     */
    public interface LocationClickListener {
        public void onLocationClick(int position);

        public void onLocationCheck(int position, boolean isChecked);
    }
}
