/*
 * Tests `ManualActivity` searching, saving, checking and deleting places, with the
 * `NamedPlacesGeocoder` shadow as the platform geocoder and the rule's server behind the web
 * search. `search` drives the FAB dialog and waits for the progress dialog to close. The results
 * are read back from the database through `stored` and from the list through `list`. The first
 * test chains all steps on one activity, so each step starts from the state the previous one left.
 * The second test covers the three failure messages.
 */
package com.soltalor.waktusholat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.soltalor.waktusholat.model.CalculationMethodEnum;
import com.soltalor.waktusholat.model.UserLocation;
import com.soltalor.waktusholat.ui.ManualActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.DatabaseHelper;
import unnamed.SettingPrefs;

/** Job 6: searching, saving, checking and deleting manual locations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp", shadows = ManualLocationTest.NamedPlacesGeocoder.class)
public class ManualLocationTest {

    /**
     * The rule's server answers the web searches. The first test relies on it for the single
     * Bandung match.
     */
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();
    private Application app;
    private ManualActivity activity;

    @Before
    public void start() {
        // Each test gets fresh settings and a new `ManualActivity`.
        app = TestSupport.manualBandung(CalculationMethodEnum.IMS);
        activity = Robolectric.buildActivity(ManualActivity.class).setup().get();
    }

    @After
    public void stop() {
        // The static place list would otherwise carry over into the next test.
        NamedPlacesGeocoder.places.clear();
    }

    @Test
    public void searchSavesOneMatchOrThePickedOneAndCheckingOrDeletingUpdatesTheSettingsAndDatabase() throws Exception {
        // One web match (no platform match) is saved and listed.
        search("Bandung");
        // With no platform places listed, the one web match is saved directly, without a picker.
        assertEquals(1, list().getAdapter().getItemCount());
        UserLocation saved = stored().get(0);
        assertEquals("Kota Bandung", saved.getAlamat());
        assertEquals(-6.9175, saved.getLatitude(), 1e-6);

        // Several platform matches open the city picker; the picked one is saved.
        NamedPlacesGeocoder.places.add(place("Springfield, Illinois", 39.7817, -89.6501));
        NamedPlacesGeocoder.places.add(place("Springfield, Missouri", 37.2090, -93.2923));
        search("Springfield");
        RecyclerView picker = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_kota);
        // The picker has to be measured and laid out, or `getChildAt` would return null for rows
        // that were never created.
        layOut(picker);
        // Child 1 is the second place, so the Missouri entry is the one saved.
        picker.getChildAt(1).performClick();
        TestSupport.idle(2);
        assertEquals(2, stored().size());
        assertEquals("Springfield, Missouri", stored().get(1).getAlamat());
        assertEquals(2, list().getAdapter().getItemCount());

        // Checking a row makes it the manual location.
        layOut(list());
        list().getChildAt(1).findViewById(R.id.chk_location).performClick();
        // Coordinates are stored as floats, so they are compared within 1e-4.
        assertEquals(37.2090f, SettingPrefs.getLatitude(app), 1e-4f);
        assertEquals(-93.2923f, SettingPrefs.getLongitude(app), 1e-4f);
        assertEquals("Springfield, Missouri", SettingPrefs.getCityName(app));

        // Deleting a row removes it from the database and the list.
        list().getChildAt(0).findViewById(R.id.btn_del).performClick();
        assertEquals(1, stored().size());
        assertEquals("Springfield, Missouri", stored().get(0).getAlamat());
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void anEmptyFieldOrAPlaceNobodyKnowsShowsItsMessage() throws Exception {
        search("");
        // An empty field shows the `insert_city` toast, and nothing is searched.
        assertEquals(app.getString(R.string.insert_city), ShadowToast.getTextOfLatestToast());
        // Found, but with no administrative_area_level_2 part to save.
        search("Vatican");
        assertEquals(app.getString(R.string.notfound_getdata), ShadowToast.getTextOfLatestToast());
        // The web geocoder answers no result at all: the search fails with its message.
        search("Atlantis");
        assertEquals(app.getString(R.string.error_getdata), ShadowToast.getTextOfLatestToast());
        // None of the three searches may have saved a row.
        assertTrue(stored().isEmpty());
    }

    /** Opens the search dialog with the FAB, types the text and presses search. */
    private void search(String text) {
        activity.findViewById(R.id.fab_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_search)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(1);
        // The loop waits for at most 60 steps while a progress dialog is the latest dialog and
        // still showing. The final idle step lets the result be shown.
        for (int i = 0; i < 60 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing(); i++) {
            TestSupport.idle(1);
        }
        TestSupport.idle(1);
    }

    private RecyclerView list() {
        // The list is looked up again on each call, so it reflects the activity's current state.
        return (RecyclerView) activity.findViewById(R.id.lv_location);
    }

    private List<UserLocation> stored() throws Exception {
        // A new helper and a `queryForAll` on each call return the rows as they are stored at that
        // moment.
        return new DatabaseHelper(app).userLocationDao.queryForAll();
    }

    private static void layOut(View view) {
        // A fixed, exact 1080 × 2000 size is enough room for the few rows these tests create.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 2000);
    }

    private static Address place(String name, double lat, double lng) {
        // Only the feature name and coordinates are set. The name becomes the saved address in the
        // picker test.
        Address address = new Address(Locale.getDefault());
        address.setFeatureName(name);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    /** The platform geocoder knows only the places a test gives it. */
    @Implements(Geocoder.class)
    public static class NamedPlacesGeocoder {
        static final List<Address> places = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Every query returns a copy of the full list and ignores the name and limit, so a
            // test controls the answer only through `places`.
            return new ArrayList<>(places);
        }
    }
}
