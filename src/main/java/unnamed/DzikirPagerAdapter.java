/*
 * Builds one DzikirDetailFragment page per dzikir entry. Each page gets the entry's Arabic text,
 * title, text, number (as a string) and the current font size as fragment arguments, under the
 * keys arab, title, text, number and font_size.
 */
package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.os.Bundle;

import com.soltalor.waktusholat.model.DzikirModel;

import java.util.List;

public class DzikirPagerAdapter extends FragmentPagerAdapter {
    List<DzikirModel> dzikirList;
    int fontSize;

    public DzikirPagerAdapter(FragmentManager fm, List<DzikirModel> dzikirList, int fontSize) {
        super(fm);
        this.dzikirList = dzikirList;
        this.fontSize = fontSize;
    }

    @Override
    public int getCount() {
        return dzikirList.size();
    }

    @Override
    public Fragment getItem(int position) {
        DzikirDetailFragment fragment = new DzikirDetailFragment();
        Bundle arg = new Bundle();
        arg.putString("arab", dzikirList.get(position).getArabic());
        arg.putString("title", dzikirList.get(position).getTitle());
        arg.putString("text", dzikirList.get(position).getText());
        arg.putString("number", String.valueOf(dzikirList.get(position).getNumber()));
        arg.putInt("font_size", fontSize);
        fragment.setArguments(arg);

        return fragment;
    }

    /**
     * Only pages built by later getItem calls see the new size; pages already built keep the value
     * copied into their arguments.
     */
    public void setFontSize(int size) {
        this.fontSize = size;
    }
}
