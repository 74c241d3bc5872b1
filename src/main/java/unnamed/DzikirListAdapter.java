/*
 * Shows a list of dzikir entries, each row with its title and Arabic text, and reports a tap on a
 * row to the DzikirClickListener with that row's position. RecyclerView calls onCreateViewHolder,
 * which inflates the row through inflateViewHolder. It then calls onBindViewHolder, which casts
 * the holder to DzikirViewHolder and fills it through bindDzikirHolder. The list passed to the
 * constructor is kept by reference and read directly.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.model.DzikirModel;

import java.util.List;

public class DzikirListAdapter extends RecyclerView.Adapter {

    List<DzikirModel> dzikirList;
    DzikirClickListener listener;

    public DzikirListAdapter(List<DzikirModel> dzikirList, DzikirClickListener listener) {
        this.dzikirList = dzikirList;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public DzikirViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_dzikir_list_item, null);
        return new DzikirViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDzikirHolder((DzikirViewHolder) holder, position);
    }

    /**
     * Reads the entry at position for both texts, so position must be below dzikirList.size(). The
     * click listener captures this bind's position and is replaced each time a recycled holder is
     * bound again.
     */
    public void bindDzikirHolder(DzikirViewHolder holder, final int position) {
        holder.titleView.setText(dzikirList.get(position).getTitle());
        holder.arabicView.setText(dzikirList.get(position).getArabic());
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDzikirClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dzikirList.size();
    }

    /**
     * Looks up the three row views once per inflated row, so binding does not search the layout
     * again.
     */
    public class DzikirViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView arabicView;
        RelativeLayout contentLayout;

        public DzikirViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.txt_item);
            arabicView = (TextView)itemView.findViewById(R.id.txt_des);
            contentLayout = (RelativeLayout)itemView.findViewById(R.id.rl_content);
        }
    }

    public interface DzikirClickListener {
        public void onDzikirClick(int position);
    }
}
