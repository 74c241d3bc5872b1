/*
 * Shows a menu of group headers and clickable items in one list, telling them apart by icon: an
 * entry whose getIconRes is -1 is a header, and any other entry is an item. getItemViewType
 * decides which layout onCreateViewHolder inflates and which branch onBindViewHolder takes, which
 * keeps the holder casts matched to the view type. Only item rows report taps, through
 * MenuClickListener with their position.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltalor.waktusholat.R;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<MenuEntry> items = new ArrayList<>();
    Context context;
    MenuClickListener listener;
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    final int TYPE_ITEM = 0;
    final int TYPE_GROUP = 1;


    public MenuAdapter(Context context, List<MenuEntry> items, MenuClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Entries without an icon are group headers
        if (items.get(position).getIconRes() == -1)
            return TYPE_GROUP;

        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_ITEM falls through to the group layout. Inflation uses the
        // constructor's context rather than the parent's.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.menu_item, null);
            return new ItemViewHolder(view);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.menu_item_group, null);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Works out the type again from the entry, so it equals the type this holder was created
        // for.
        if (getItemViewType(position) == TYPE_ITEM) {
            ((ItemViewHolder) holder).iconView.setImageResource(items.get(position).getIconRes());
            ((ItemViewHolder) holder).titleView.setText(items.get(position).getTitle());
            ((ItemViewHolder) holder).backgroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onMenuClick(position);
                }
            });

            // Items stop here; the rest of the method binds a header.
            return;
        }

        ((GroupViewHolder) holder).titleView.setText(items.get(position).getTitle());

        // Example: a header at position 0 hides its divider and a header at position 4 shows it;
        // setting both ways resets recycled holders.
        if (position == 0)
            ((GroupViewHolder) holder).dividerView.setVisibility(View.GONE);
        else
            ((GroupViewHolder) holder).dividerView.setVisibility(View.VISIBLE);
    }

    /**
     * Header row with a title and a divider line.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dividerView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            dividerView = (TextView) itemView.findViewById(R.id.txt_garis);
        }
    }

    /**
     * Clickable item row with an icon, a title and the background layout that takes the tap.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        RelativeLayout backgroundLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.img_icon);
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            backgroundLayout = (RelativeLayout) itemView.findViewById(R.id.rl_background);
        }
    }

    public interface MenuClickListener {
        public void onMenuClick(int position);
    }
}
