/*
 * Checks the auto-start tip dialog by overwriting `Build.MANUFACTURER` through reflection before
 * each `Main` is built, then inspecting the latest dialog. For the first maker, OK stores the
 * dismissal and opens that maker's auto-start settings screen, and a later start shows no new
 * dialog. For the second maker no dialog appears at all. For the third, OK stores the dismissal
 * but starts no activity.
 */
package com.soltalor.waktusholat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.soltalor.waktusholat.model.CalculationMethodEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.TipPreferences;

/** Job 21: the auto-start tip on the listed manufacturers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AutoStartTipTest {

    @Test
    public void onXiaomiOkDismissesTheTipForGoodAndOpensTheSecurityApp() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.IMS);
        // `MANUFACTURER` is a static final field, so it can only be changed through reflection.
        // The new value must be in place before the activity is built.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        Robolectric.buildActivity(Main.class).setup();
        AlertDialog tip = shownTip(app.getString(R.string.tip_xiaomi));
        // The looper is idled after the click so that work the button posts runs before the
        // assertions.
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new TipPreferences(app).isTipDismissed());
        Intent started = shadowOf(app).getNextStartedActivity();
        // The started intent must name this exact package and activity class.
        assertEquals("com.miui.securitycenter", started.getComponent().getPackageName());
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity", started.getComponent().getClassName());

        // The number of dialogs is counted before a second start. An unchanged count proves that
        // the stored dismissal suppresses the tip.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(Main.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void otherListedMakersOnlyCloseTheTipAndSamsungAfterNougatGetsNone() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.IMS);
        // With this maker value no dialog is shown at all.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
        Robolectric.buildActivity(Main.class).setup();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OPPO");
        Robolectric.buildActivity(Main.class).setup();
        // This maker value shows a different tip text, checked by `shownTip` before OK is pressed.
        shownTip(app.getString(R.string.tip_oppo_nougat)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new TipPreferences(app).isTipDismissed());
        // A null result means OK started no activity for this maker.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static AlertDialog shownTip(String message) {
        // The latest dialog must be showing and must carry exactly the given message. It is then
        // cast so the caller can reach its buttons.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return (AlertDialog) dialog;
    }
}
