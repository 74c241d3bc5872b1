/*
 * Tests the tasbih counter screen, reached from the drawer row at position 2. The mode button
 * opens a DialogFragment tagged "tasbih" whose two spinners pick the tasbih and the target count.
 * tap presses the count button, and assertShows checks the name and the "n / target" label. In
 * AUTO mode the count steps through three names in turn; a single chosen name wraps onto itself,
 * and reset returns it to 0.
 */
package com.soltalor.waktusholat.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.soltalor.waktusholat.Main;
import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.TestSupport;
import com.soltalor.waktusholat.model.CalculationMethodEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 17: the tasbih counter, opened from the drawer, with its tasbih and count chosen in TasbihDialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class TasbihTest {

    @Test
    public void autoCountsThroughTheThreeTasbihAtTheChosenCount() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.IMS);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.lv_menu);
        menu.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The drawer tap must queue TasbihActivity, whose intent then builds the screen.
        assertEquals(TasbihActivity.class.getName(), started.getComponent().getClassName());
        TasbihActivity tasbih = Robolectric.buildActivity(TasbihActivity.class, started).setup().get();

        choose(tasbih, 0, 1); // AUTO, 99
        tap(tasbih, 99);
        // The 99th tap stays on the current name at 99 / 99; only the next tap moves on.
        assertShows(tasbih, "SUBHANALLOH", "99 / 99");
        tap(tasbih, 1);
        // The 100th tap starts ALHAMDULILLAH at 1, not 0.
        assertShows(tasbih, "ALHAMDULILLAH", "1 / 99");
        tap(tasbih, 99);
        // From 1, 98 taps reach 99 and the 99th moves to ALLOHUAKBAR at 1.
        assertShows(tasbih, "ALLOHUAKBAR", "1 / 99");
        tap(tasbih, 99);
        // After the third name the cycle returns to SUBHANALLOH.
        assertShows(tasbih, "SUBHANALLOH", "1 / 99");
    }

    @Test
    public void aSingleTasbihRepeatsAndResetRestartsIt() {
        TestSupport.app();
        TasbihActivity tasbih = Robolectric.buildActivity(TasbihActivity.class).setup().get();
        choose(tasbih, 3, 0); // ALLOHUAKBAR, 33
        tap(tasbih, 34);
        // 33 taps reach 33 / 33, and the 34th wraps to 1 on the same name.
        assertShows(tasbih, "ALLOHUAKBAR", "1 / 33");
        tasbih.findViewById(R.id.btn_tasbih_reset).performClick();
        // Reset clears the count but keeps the chosen name.
        assertShows(tasbih, "ALLOHUAKBAR", "0 / 33");
    }

    /** Presses the mode button, selects the spinner positions, then OK. */
    private static void choose(TasbihActivity activity, int tasbih, int count) {
        activity.findViewById(R.id.btn_tasbih_mode).performClick();
        // The dialog is a fragment, so the looper must be idled for the transaction to commit
        // before findFragmentByTag can see it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("tasbih")).getDialog();
        ((Spinner) dialog.findViewById(R.id.spn_tasbih)).setSelection(tasbih);
        ((Spinner) dialog.findViewById(R.id.spn_count)).setSelection(count);
        // OK is pressed only after both spinners are set, and the looper is idled again so the
        // choice is applied before tapping.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(TasbihActivity activity, int times) {
        for (int i = 0; i < times; i++) {
            // Each click counts once, so a count of taps maps directly to counter steps.
            activity.findViewById(R.id.btn_tasbih_count).performClick();
        }
    }

    private static void assertShows(TasbihActivity activity, String name, String counter) {
        assertEquals(name, TestSupport.text(activity.getWindow().getDecorView(), R.id.txt_tasbih_name));
        // The counter label reads "count / target", e.g. "1 / 33".
        assertEquals(counter, TestSupport.text(activity.getWindow().getDecorView(), R.id.txt_tasbih_counter));
    }
}
