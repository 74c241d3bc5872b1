/*
 * Walks the dzikir feature from the drawer's row at position 3 to the list, then from a list row
 * to the detail screen. The row's position is passed as the "selected_page" extra. The detail
 * screen pages with the prev/next buttons and resizes its text through a font dialog. setFont
 * drives that dialog and reads the chosen size back from its title, and sp converts sizes to
 * pixels with the app's display metrics so they can be compared with getTextSize. The tall screen
 * configuration matters because findViewHolderForAdapterPosition only returns rows that have been
 * laid out.
 */
package com.soltalor.waktusholat.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltalor.waktusholat.Main;
import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.TestSupport;
import com.soltalor.waktusholat.model.CalculationMethodEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 18: the dzikir list from the drawer, the detail pages with prev/next and the font dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class DzikirTest {

    @Test
    public void listRowOpensItsPageWhichStepsAndResizesWithTheFontDialog() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.IMS);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ((RecyclerView) main.findViewById(R.id.lv_menu)).findViewHolderForAdapterPosition(3).itemView.performClick();
        // The list is built from the intent the drawer tap queued.
        DzikirListActivity list = Robolectric.buildActivity(DzikirListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_dzikir);
        // Six rows, whose positions 0..5 become the page indexes of the detail screen.
        assertEquals(6, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Tahmid", TestSupport.text(row, R.id.txt_item));
        row.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DzikirDetailActivity.class.getName(), started.getComponent().getClassName());
        // The extra is zero-based: index 2 is shown as page "3" in the header.
        assertEquals(2, started.getIntExtra("selected_page", -1));

        DzikirDetailActivity detail = Robolectric.buildActivity(DzikirDetailActivity.class, started).setup().get();
        // prev moves 3 to 2, then two nexts move 2 to 4.
        assertHeader(detail, "3", "TAHMID");
        detail.findViewById(R.id.img_prev).performClick();
        assertHeader(detail, "2", "TASBIH");
        detail.findViewById(R.id.img_next).performClick();
        detail.findViewById(R.id.img_next).performClick();
        assertHeader(detail, "4", "TAKBIR");

        // 30 is inside the allowed range, so the title echoes it unchanged.
        assertEquals(30, setFont(detail, 30));
        int pages = 0;
        // The size must reach every fragment the manager holds, not just the visible page: at page
        // 4 there are three, and for 30 the Arabic text is 30 sp and the Latin text 20 sp.
        for (Fragment page : detail.getSupportFragmentManager().getFragments()) {
            assertEquals(sp(30), ((TextView) page.getView().findViewById(R.id.txt_arab)).getTextSize(), 0.01);
            assertEquals(sp(20), ((TextView) page.getView().findViewById(R.id.txt_latin)).getTextSize(), 0.01);
            pages++;
        }
        assertEquals(3, pages);
    }

    @Test
    public void endsHideTheirButtonAndTheFontSizeHasAMinimumOf14() {
        TestSupport.app();
        Robolectric.buildActivity(DzikirListActivity.class).setup();
        // Index 5 is the last of the six rows, so next must be hidden and prev shown.
        Intent last = new Intent().putExtra("selected_page", 5);
        DzikirDetailActivity detail = Robolectric.buildActivity(DzikirDetailActivity.class, last).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.img_next).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_prev).getVisibility());
        // Asking for 5 is raised to the minimum, and the title reports 14.
        assertEquals(14, setFont(detail, 5));
        detail.findViewById(R.id.img_prev).performClick();
        detail.findViewById(R.id.img_prev).performClick(); // builds page 2 after the dialog
        for (Fragment page : detail.getSupportFragmentManager().getFragments()) {
            // Fragments created after the dialog closed also use 14 sp, so the size is kept rather
            // than applied once.
            assertEquals(sp(14), ((TextView) page.getView().findViewById(R.id.txt_arab)).getTextSize(), 0.01);
        }
        // With no extra the detail opens at index 0: prev is hidden and the header reads "1".
        detail = Robolectric.buildActivity(DzikirDetailActivity.class, new Intent()).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.img_prev).getVisibility());
        assertHeader(detail, "1", "ISTIGHFAR");
    }

    /** Opens the font dialog, moves the bar and presses OK; returns the size the dialog title shows. */
    private static int setFont(DzikirDetailActivity detail, int size) {
        detail.findViewById(R.id.img_font).performClick();
        // The dialog is the most recent one shown, so this must follow the img_font tap directly.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seek_font)).setProgress(size);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets whatever the OK handler posted run before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        String title = ((TextView) dialog.findViewById(R.id.txt_title_dialog)).getText().toString();
        // Keeps only the digits inside the final parentheses, e.g. a title ending "(14)" gives 14;
        // a title without them is left whole and parseInt throws.
        return Integer.parseInt(title.replaceAll(".*\\((\\d+)\\)", "$1"));
    }

    private static float sp(int size) {
        // Converts with the same display metrics the TextViews use, so the results match
        // getTextSize in pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                TestSupport.app().getResources().getDisplayMetrics());
    }

    private static void assertHeader(DzikirDetailActivity detail, String page, String title) {
        // txt_page shows the one-based page number and txt_title the entry's upper-case name.
        assertEquals(page, TestSupport.text(detail.getWindow().getDecorView(), R.id.txt_page));
        assertEquals(title, TestSupport.text(detail.getWindow().getDecorView(), R.id.txt_title));
    }
}
