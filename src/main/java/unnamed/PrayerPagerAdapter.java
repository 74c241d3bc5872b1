/*
 * Pages between two PrayerScheduleFragment instances, today at index 0 and tomorrow at index 1.
 * Both are created once in the constructor and returned again on every getItem call.
 */
package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PrayerPagerAdapter extends FragmentPagerAdapter {
    List<PrayerScheduleFragment> fragments = new ArrayList<>();

    public PrayerPagerAdapter(FragmentManager fm) {
        super(fm);

        PrayerScheduleFragment todayFragment = new PrayerScheduleFragment();
        Bundle todayArgs = new Bundle();
        // The besok flag is read by the fragment's own setArguments and decides which day it
        // shows.
        todayArgs.putBoolean("besok", false);
        todayFragment.setArguments(todayArgs);
        fragments.add(todayFragment);


        PrayerScheduleFragment tomorrowFragment = new PrayerScheduleFragment();
        Bundle tomorrowArgs = new Bundle();
        tomorrowArgs.putBoolean("besok", true);
        tomorrowFragment.setArguments(tomorrowArgs);
        fragments.add(tomorrowFragment);
    }

    @Override
    public int getCount() {
        // Always 2 after construction.
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
