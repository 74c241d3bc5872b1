/*
 * Lists prayer times as rows. Each row shows the prayer label, the hour and minute from either
 * today's or tomorrow's calendar, an adzan icon showing whether either alarm of that entry is on,
 * and a status icon marking the current or next prayer. The owning screen sets nextJadwal,
 * currentJadwal and highlightNext through the setters before binding, and bindJadwalHolder
 * compares them with each row by JadwalType. Taps on the two row buttons go back to the
 * JadwalListener with the row position.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.model.Jadwal;

import java.util.Calendar;
import java.util.List;

public class JadwalAdapter extends RecyclerView.Adapter {
    List<Jadwal> jadwalList;
    /**
     * nextJadwal and currentJadwal are set through setNextJadwal and setCurrentJadwal; null means
     * no row gets that marker.
     */
    Jadwal nextJadwal;
    Jadwal currentJadwal;
    JadwalListener listener;
    /**
     * Fixed at construction; it chooses tomorrow's calendar for the time and decides which of the
     * two next-prayer rules applies.
     */
    boolean isTomorrow = false;
    /**
     * When true, only a tomorrow adapter marks its next row; when false, only a today adapter
     * does.
     */
    boolean highlightNext = false;
    Context context;

    public JadwalAdapter(Context context, List<Jadwal> jadwalList, JadwalListener listener, boolean isTomorrow) {
        this.context = context;
        this.jadwalList = jadwalList;
        this.listener = listener;
        this.isTomorrow = isTomorrow;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public JadwalViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_main_item, null);
        return new JadwalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindJadwalHolder((JadwalViewHolder) holder, position);
    }

    public void setNextJadwal(Jadwal nextJadwal) {
        this.nextJadwal = nextJadwal;
    }

    public void setCurrentJadwal(Jadwal currentJadwal) {
        this.currentJadwal = currentJadwal;
    }

    public void bindJadwalHolder(final JadwalViewHolder holder, final int position) {
        // Hide divider for first jadwal; a recycled holder shows it again for the others
        if (position == 0)
            holder.dividerView.setVisibility(View.GONE);
        else
            holder.dividerView.setVisibility(View.VISIBLE);


        // Initialize
        holder.nameView.setText(PrayerDisplayUtils.getPrayerLabel(jadwalList.get(position).getJadwalType()));
        // Example: with isTomorrow true the row shows the time from getCalendar_besok, so the same
        // entries can serve both the today and the tomorrow pages.
        Calendar time = isTomorrow ? jadwalList.get(position).getCalendar_besok() : jadwalList.get(position).getCalendar();
        holder.timeView.setText(PrayerDisplayUtils.formatHourMinute(time));

        // The icon shows on if either the main alarm or the early alarm is set for this entry.
        if (jadwalList.get(position).is_active() || jadwalList.get(position).is_before_active()) {
            holder.alarmIcon.setImageResource(R.drawable.ic_adzan_on);
        } else {
            holder.alarmIcon.setImageResource(R.drawable.ic_adzan_off);
        }

        // The alarmButton view reports onSoundClick and the soundButton view reports onAlarmClick;
        // both pass the position from this bind.
        holder.alarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSoundClick(position);
            }
        });

        holder.soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAlarmClick(position);
            }
        });

        // Hides the status icon first, and stops the pulse it may keep from an earlier row
        holder.statusIcon.clearAnimation();
        holder.statusIcon.setVisibility(View.GONE);

        // Highlight "current" jadwal
        if (!isTomorrow && currentJadwal != null && currentJadwal.getJadwalType().equals(jadwalList.get(position).getJadwalType())) {
            // Only today's list marks the current prayer. The icon zooms back and forth without
            // end until clearAnimation runs on the next bind of this holder.
            holder.statusIcon.setImageResource(R.drawable.ic_icon_now);
            holder.statusIcon.setVisibility(View.VISIBLE);

            Animation anim = AnimationUtils.loadAnimation(context, R.anim.zoomout_adapter);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            holder.statusIcon.startAnimation(anim);
        }

        // Highlight "next" jadwal for tomorrow
        if (highlightNext && isTomorrow && nextJadwal != null && nextJadwal.getJadwalType().equals(jadwalList.get(position).getJadwalType())) {
            holder.statusIcon.setImageResource(R.drawable.ic_icon_next);
            holder.statusIcon.setVisibility(View.VISIBLE);
        }

        // Highlight "next" jadwal for today
        if (!highlightNext && !isTomorrow && nextJadwal != null && nextJadwal.getJadwalType().equals(jadwalList.get(position).getJadwalType())) {
            // Example: on the today list with currentJadwal dzuhur, nextJadwal ashar and
            // highlightNext false, the dzuhur row pulses with the now icon, the ashar row gets the
            // still next icon and all other rows stay hidden. If one row matches both, this block
            // swaps its image to the next icon while the pulse keeps running.
            holder.statusIcon.setImageResource(R.drawable.ic_icon_next);
            holder.statusIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setHighlightNext(boolean highlightNext) {
        this.highlightNext = highlightNext;
    }

    @Override
    public int getItemCount() {
        return jadwalList.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds the row's seven views, found once when the row is inflated.
     */
    public class JadwalViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView timeView;
        RelativeLayout alarmButton;
        TextView dividerView;
        RelativeLayout soundButton;
        ImageView alarmIcon;
        ImageView statusIcon;

        public JadwalViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txt_jadwal);
            timeView = (TextView) itemView.findViewById(R.id.txt_jadwal_time);
            alarmButton = (RelativeLayout) itemView.findViewById(R.id.btn_alarm);
            dividerView = (TextView) itemView.findViewById(R.id.txt_garis);
            soundButton = (RelativeLayout) itemView.findViewById(R.id.btn_sound_background);
            alarmIcon = (ImageView) itemView.findViewById(R.id.img_alarm);
            statusIcon = (ImageView) itemView.findViewById(R.id.img_status);
        }
    }

    /**
     * Callbacks for the two row buttons, each given the position bound at the time.
     */
    public interface JadwalListener {
        void onAlarmClick(int position);

        void onSoundClick(int position);
    }
}
