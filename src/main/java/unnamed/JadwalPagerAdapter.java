/*
 * Supplies two setting pages for one prayer type. Page 0 is an AdzanSoundDialog titled with the
 * alarm_on string, and every other position gives an AlarmSoundFragment titled alarm_before. Both
 * pages receive the prayer type's toString under jadwaltype and the tomorrow flag under besok.
 */
package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;

import com.soltalor.waktusholat.AppContext;
import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.model.JadwalType;

public class JadwalPagerAdapter extends FragmentPagerAdapter {
    JadwalType jadwalType;
    boolean isTomorrow = false;

    public JadwalPagerAdapter(FragmentManager fm, JadwalType jadwalType, boolean isTomorrow) {
        super(fm);
        this.jadwalType = jadwalType;
        this.isTomorrow = isTomorrow;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from the app-wide AppContext.instance resources, so that instance must be
        // set before the pager asks for a title.
        Resources resources = AppContext.instance.getResources();
        if (position == 0) {
            return resources.getString(R.string.alarm_on);
        }

        return resources.getString(R.string.alarm_before);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        if (position == 0)
            fragment = new AdzanSoundDialog();
        else
            fragment = new AlarmSoundFragment();

        Bundle arg = new Bundle();
        arg.putString("jadwaltype", jadwalType.toString());
        arg.putBoolean("besok", isTomorrow);
        fragment.setArguments(arg);

        return fragment;
    }
}
