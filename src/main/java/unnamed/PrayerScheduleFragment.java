/*
 * Shows one day's prayer schedule, today or tomorrow as chosen by the besok argument, and lets the
 * user toggle or set up each prayer's alarm. Seven Jadwal entries are built from Main's shared
 * today and tomorrow prayer times plus the flags in AlarmSettings and handed to a JadwalAdapter.
 * They are rebuilt whenever event 12 arrives on the EventBus; events 16 and 17 swap the list for a
 * progress bar and back. Row taps return through JadwalListener: one toggles alarm flags,
 * reschedules and posts event 12, and the other opens ActivitySettingAlarm, first asking for
 * storage read permission where the SDK check applies.
 */
package unnamed;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltalor.waktusholat.Main;
import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.model.Jadwal;
import com.soltalor.waktusholat.model.JadwalType;
import com.soltalor.waktusholat.ui.ActivitySettingAlarm;

import java.util.ArrayList;
import java.util.List;

public class PrayerScheduleFragment extends Fragment implements EventBus.EventListener, JadwalAdapter.JadwalListener {

    /**
     * Created in onViewCreated; refreshSchedule does nothing while it is still null.
     */
    JadwalAdapter adapter;
    /**
     * Entries sit in a fixed order (imsyakiyah, subuh, terbit, dzuhur, ashar, magrib, isyak), and
     * onSoundClick maps positions 0 to 6 to AlarmSettings by that order.
     */
    List<Jadwal> jadwalList = new ArrayList<>();
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * Created in onCreate and bound to that thread's looper; event handling runs its view changes
     * and the delayed list refresh through it.
     */
    Handler handler;
    Context context;
    Activity activity;
    boolean isTomorrow = false;
    final String tag = "FragmentMain";
    /**
     * Position waiting for the storage permission result; -1 means none, and onAlarmClick ignores
     * -1.
     */
    int pendingPosition = -1;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Reading the flag here sets isTomorrow as soon as the arguments are attached, before any
        // view exists; args must not be null.
        isTomorrow = args.getBoolean("besok", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.lv_main);
        progressBar = (ProgressBar) view.findViewById(R.id.pgr_main);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Mengatur LayoutManager RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // If either day's times are missing, the list starts empty and fills on the next event 12.
        if (Main.todayPrayers != null && Main.tomorrowPrayers != null) {
            jadwalList.add(new Jadwal(JadwalType.imsyakiyah, Main.todayPrayers.firstPrayerAlarm(), Main.tomorrowPrayers.firstPrayerAlarm(), AlarmSettings.isImsyakAlarm(), AlarmSettings.isImsyakBeforeAlarm()));
            jadwalList.add(new Jadwal(JadwalType.subuh, Main.todayPrayers.firstPrayerTime(), Main.tomorrowPrayers.firstPrayerTime(), AlarmSettings.isSubuhAlarm(), AlarmSettings.isSubuhBeforeAlarm()));
            jadwalList.add(new Jadwal(JadwalType.terbit, Main.todayPrayers.secondPrayerTime(), Main.tomorrowPrayers.secondPrayerTime(), AlarmSettings.isTerbitAlarm(), AlarmSettings.isTerbitBeforeAlarm()));
            jadwalList.add(new Jadwal(JadwalType.dzuhur, Main.todayPrayers.thirdPrayerTime(), Main.tomorrowPrayers.thirdPrayerTime(), AlarmSettings.isDzuhurAlarm(), AlarmSettings.isDzuhurBeforeAlarm()));
            jadwalList.add(new Jadwal(JadwalType.ashar, Main.todayPrayers.fourthPrayerTime(), Main.tomorrowPrayers.fourthPrayerTime(), AlarmSettings.isAsharAlarm(), AlarmSettings.isAsharBeforeAlarm()));
            jadwalList.add(new Jadwal(JadwalType.magrib, Main.todayPrayers.fifthPrayerTime(), Main.tomorrowPrayers.fifthPrayerTime(), AlarmSettings.isMagribAlarm(), AlarmSettings.isMagribBeforeAlarm()));
            jadwalList.add(new Jadwal(JadwalType.isyak, Main.todayPrayers.sixthPrayerTime(), Main.tomorrowPrayers.sixthPrayerTime(), AlarmSettings.isIsyakAlarm(), AlarmSettings.isIsyakBeforeAlarm()));
        }

        // context was set in onCreate, which runs before onViewCreated. refreshSchedule runs
        // before setAdapter, so the first bind already has the next and current markers.
        adapter = new JadwalAdapter(context, jadwalList, this, isTomorrow);
        refreshSchedule();
        // Memasang adapter ke RecyclerView
        recyclerView.setAdapter(adapter);

        // Paired with the unregister calls in onDestroyView for the same three event codes.
        EventBus.getInstance().register(this, 12);
        EventBus.getInstance().register(this, 16);
        EventBus.getInstance().register(this, 17);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // From here on, activity and context both hold the hosting activity.
        context = getActivity();
        handler = new Handler();
    }

    @Override
    public void onEvent(int eventType, Object... data) {
        if (eventType == 12) {
            // Both days' times must be present; otherwise the list keeps its old entries.
            if (Main.todayPrayers == null)
                return;
            if (Main.tomorrowPrayers == null)
                return;

            // Rebuilds every entry from scratch so that alarm flags changed in AlarmSettings, for
            // example by onSoundClick, show up.
            jadwalList.clear();
            jadwalList.add(new Jadwal(JadwalType.imsyakiyah, Main.todayPrayers.firstPrayerAlarm(), Main.tomorrowPrayers.firstPrayerAlarm(), AlarmSettings.isImsyakAlarm(), AlarmSettings.isImsyakBeforeAlarm()));
            jadwalList.add(new Jadwal(JadwalType.subuh, Main.todayPrayers.firstPrayerTime(), Main.tomorrowPrayers.firstPrayerTime(), AlarmSettings.isSubuhAlarm(), AlarmSettings.isSubuhBeforeAlarm()));
            jadwalList.add(new Jadwal(JadwalType.terbit, Main.todayPrayers.secondPrayerTime(), Main.tomorrowPrayers.secondPrayerTime(), AlarmSettings.isTerbitAlarm(), AlarmSettings.isTerbitBeforeAlarm()));
            jadwalList.add(new Jadwal(JadwalType.dzuhur, Main.todayPrayers.thirdPrayerTime(), Main.tomorrowPrayers.thirdPrayerTime(), AlarmSettings.isDzuhurAlarm(), AlarmSettings.isDzuhurBeforeAlarm()));
            jadwalList.add(new Jadwal(JadwalType.ashar, Main.todayPrayers.fourthPrayerTime(), Main.tomorrowPrayers.fourthPrayerTime(), AlarmSettings.isAsharAlarm(), AlarmSettings.isAsharBeforeAlarm()));
            jadwalList.add(new Jadwal(JadwalType.magrib, Main.todayPrayers.fifthPrayerTime(), Main.tomorrowPrayers.fifthPrayerTime(), AlarmSettings.isMagribAlarm(), AlarmSettings.isMagribBeforeAlarm()));
            jadwalList.add(new Jadwal(JadwalType.isyak, Main.todayPrayers.sixthPrayerTime(), Main.tomorrowPrayers.sixthPrayerTime(), AlarmSettings.isIsyakAlarm(), AlarmSettings.isIsyakBeforeAlarm()));
            refreshSchedule();
            // notifyDataSetChanged runs 200 ms later on the handler instead of right away.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            }, 200);

        } else if (eventType == 16) {
            // Show loading
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted to the handler, so the views change on the handler's thread whichever
                    // thread posted the event.
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        } else if (eventType == 17) {
            // Hide loading
            handler.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onAlarmClick(final int position) {
        // -1 arrives from onRequestPermissionsResult when no position is pending.
        if (position == -1)
            return;

        Bundle params = new Bundle();
        // Logs the tap as a SELECT_CONTENT analytics event with an id built from the row position;
        // for example, position 3 (dzuhur) gives btn_setup_jadwal_3.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "btn_setup_jadwal_" + position);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Button setup jadwal " + jadwalList.get(position).getJadwalType().toString());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        // From JELLY_BEAN up, the settings screen opens only once READ_EXTERNAL_STORAGE is
        // granted; below that it opens straight away.
        if (PrayerDisplayUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            // PERMISSION NOT GRANTED
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // The dialog cannot be cancelled, only confirmed. Confirming stores the position
                // and sends request code 1001, which onRequestPermissionsResult matches.
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.permission_storage_title))
                        .setMessage(getString(R.string.permission_storage_des))
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pendingPosition = position;
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1001);
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }

            // PERMISSION ALREADY GRANTED
            else {
                // Passes the prayer type name and this page's tomorrow flag under the same keys,
                // jadwaltype and besok, that JadwalPagerAdapter puts in its page arguments.
                Intent intent = new Intent(context, ActivitySettingAlarm.class);
                intent.putExtra("jadwaltype", jadwalList.get(position).getJadwalType().toString());
                intent.putExtra("besok", isTomorrow);
                startActivity(intent);
            }
        }

        // no need to request permission
        else {
            Intent intent = new Intent(context, ActivitySettingAlarm.class);
            intent.putExtra("jadwaltype", jadwalList.get(position).getJadwalType().toString());
            intent.putExtra("besok", isTomorrow);
            startActivity(intent);
        }
    }

    @Override
    public void onSoundClick(int position) {
        // Position must be 0 to 6 and follow the fixed list order, because both the entry and the
        // AlarmSettings keys are picked by it.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "btn_setup_notif" + position);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Button setup notif " + jadwalList.get(position).getJadwalType().toString());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        // Toggle is_active
        if (jadwalList.get(position).is_active() || jadwalList.get(position).is_before_active()) {
            // If either alarm is on, both the main and the early flag go off, in the entry and in
            // AlarmSettings.
            jadwalList.get(position).setIs_active(false);
            jadwalList.get(position).setIs_before_active(false);
            switch (position) {
                case 0:
                    AlarmSettings.setImsyakAlarm(false);
                    AlarmSettings.setImsyakBeforeAlarm(false);
                    break;
                case 1:
                    AlarmSettings.setSubuhAlarm(false);
                    AlarmSettings.setSubuhBeforeAlarm(false);
                    break;
                case 2:
                    AlarmSettings.setTerbitAlarm(false);
                    AlarmSettings.setTerbitBeforeAlarm(false);
                    break;
                case 3:
                    AlarmSettings.setDzuhurAlarm(false);
                    AlarmSettings.setDzuhurBeforeAlarm(false);
                    break;
                case 4:
                    AlarmSettings.setAsharAlarm(false);
                    AlarmSettings.setAsharBeforeAlarm(false);
                    break;
                case 5:
                    AlarmSettings.setMagribAlarm(false);
                    AlarmSettings.setMagribBeforeAlarm(false);
                    break;
                case 6:
                    AlarmSettings.setIsyakAlarm(false);
                    AlarmSettings.setIsyakBeforeAlarm(false);
                    break;
            }
        } else {
            // Turning on sets only the main alarm and leaves the early alarm off. Example: tapping
            // position 3 with both off turns dzuhur's main alarm on.
            jadwalList.get(position).setIs_active(true);
            switch (position) {
                case 0:
                    AlarmSettings.setImsyakAlarm(true);
                    break;
                case 1:
                    AlarmSettings.setSubuhAlarm(true);
                    break;
                case 2:
                    AlarmSettings.setTerbitAlarm(true);
                    break;
                case 3:
                    AlarmSettings.setDzuhurAlarm(true);
                    break;
                case 4:
                    AlarmSettings.setAsharAlarm(true);
                    break;
                case 5:
                    AlarmSettings.setMagribAlarm(true);
                    break;
                case 6:
                    AlarmSettings.setIsyakAlarm(true);
                    break;
            }
        }
        // Alarms are rescheduled from the new settings, then event 12 makes onEvent rebuild the
        // list from AlarmSettings and redraw it.
        Main.scheduleAlarms();
        EventBus.getInstance().post(12);
    }

    private void refreshSchedule() {
        // Does nothing until onViewCreated has created the adapter.
        if (adapter == null)
            return;

        // The flag is reset first and set to true only when findNextJadwal finds no entry; the
        // next entry is then looked up for tomorrow, and the adapter marks it only on the tomorrow
        // page.
        adapter.setHighlightNext(false);
        Jadwal next_jadwal = PrayerSchedule.findNextJadwal(jadwalList);
        if (next_jadwal == null) {
            adapter.setHighlightNext(true);
            next_jadwal = PrayerSchedule.findNextJadwalTomorrow(jadwalList);
        }

        adapter.setNextJadwal(next_jadwal);

        // The current entry is looked up separately, and the adapter marks it only on the today
        // page.
        Jadwal current_jadwal = PrayerSchedule.findCurrentJadwal(jadwalList);
        adapter.setCurrentJadwal(current_jadwal);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(this, 12);
        EventBus.getInstance().unregister(this, 16);
        EventBus.getInstance().unregister(this, 17);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        // Only code 1001, the storage request from onAlarmClick, is handled. A grant retries
        // onAlarmClick with the saved position, while a denial or a cancelled request, which gives
        // empty result arrays, leaves it alone.
        switch (requestCode) {
            case 1001: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // With pendingPosition still -1 the retry returns at once.
                    onAlarmClick(pendingPosition);
                }
                break;
            }
        }
        // The superclass call runs for every request code, handled or not.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
