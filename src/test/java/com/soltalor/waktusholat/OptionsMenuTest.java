/*
 * Drives Main's options menu and side menu with a manual location in Bandung and the IMS method.
 * It checks what each item does through the intents the shadow application records and the
 * clipboard's contents. The expected schedule text comes from timesOf, which rebuilds the lines
 * from the same PrayerSchedule calculation the app uses. The share item follows the pager's shown
 * page, so it gives today's times on page 0 and tomorrow's after a switch to page 1.
 */
package com.soltalor.waktusholat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.soltalor.waktusholat.model.CalculationMethodEnum;
import com.soltalor.waktusholat.ui.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import unnamed.PrayerDisplayUtils;
import unnamed.PrayerSchedule;
import unnamed.TimeFormatUtils;

/** Jobs 19 and 20: About, sharing and copying the schedule, and the store pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class OptionsMenuTest {

    @Test
    public void aboutShowsTheVersion() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.IMS);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The shadow sends the click to the activity's options-item handler, just as a tap on the
        // menu would.
        shadowOf(main).clickMenuItem(R.id.action_about);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        // The About screen's view tree is read through its window's decor view, because the test
        // keeps no other view reference.
        assertEquals("Versi 1.0", TestSupport.text(about.getWindow().getDecorView(), R.id.txt_about_version));
    }

    @Test
    public void sharesAndCopiesTheShownDaysScheduleAndOpensStorePages() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.IMS);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // One second of looper time lets the pager's pages fill their schedules before anything is
        // shared.
        TestSupport.idle(4);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);

        // Sharing wraps an ACTION_SEND intent in a chooser, and the inner intent is carried as
        // EXTRA_INTENT.
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The pager is still on page 0 here, so the shared text must hold today's seven lines.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(timesOf(app, Calendar.getInstance())));

        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The copy happens after the switch to page 1, so the clip must carry tomorrow's date and
        // times, not today's.
        shadowOf(main).clickMenuItem(R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.contains(TimeFormatUtils.formatDate(tomorrow)));
        assertTrue(copied.contains(timesOf(app, tomorrow)));

        shadowOf(main).clickMenuItem(R.id.action_rate);
        // The rate and more items open store pages through market: URIs, one for the app's own
        // package and one for the developer's listing.
        assertEquals("market://details?id=com.soltalor.waktusholat", shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.action_more);
        assertEquals("market://developer?id=Soltalor", shadowOf(app).getNextStartedActivity().getDataString());
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.lv_menu);
        // The side menu row at adapter position 5 opens another app's store page, and Main then
        // finishes, which isFinishing confirms.
        menu.findViewHolderForAdapterPosition(5).itemView.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.soltalor.doaanaksholeh", store.getDataString());
        assertTrue(main.isFinishing());
    }

    /** The seven "label HH:MM" lines the schedule text holds for that day in Bandung. */
    private static String timesOf(Application app, Calendar day) {
        // The method reuses the app's own calculation so the expected text cannot drift from what
        // the screen computes.
        PrayerSchedule s = TestSupport.bandungSchedule(day, CalculationMethodEnum.IMS);
        Calendar[] times = TestSupport.times(s);
        StringBuilder text = new StringBuilder();
        // Only the first seven times, which are that one day's, are joined; no newline goes before
        // the first line or after the last, so the result matches one contiguous block of the
        // shared text.
        for (int i = 0; i < 7; i++) {
            text.append(i == 0 ? "" : "\n").append(app.getString(TestSupport.LABELS[i])).append(' ')
                    .append(PrayerDisplayUtils.formatHourMinute(times[i]));
        }
        return text.toString();
    }
}
