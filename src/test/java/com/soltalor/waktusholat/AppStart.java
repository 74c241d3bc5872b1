/*
 * Runs one whole app start under Robolectric and reports what the main screen shows. The method
 * first sets the time zone, starts the local server, grants location and turns GPS on, all before
 * the launcher activity is built. `run` then pumps the main looper and the started services, first
 * without a location and then after one GPS fix. Finally the toolbar, header texts and schedule
 * rows are printed, and the window is drawn into a PNG file. The two `text` helpers read a
 * `TextView` by id from an activity or from a row view.
 */
package com.soltalor.waktusholat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.TimeZone;

import localserver.LocalServer;

/**
 * The start (README): launches the manifest's launcher activity under Robolectric on a device in
 * Jakarta whose GPS has a fix and whose user has granted location, with the replacement server
 * from stubs/server running, lets the main looper run, prints the main screen and saves
 * target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The zone is set before anything reads the clock, so every time computed during start-up
        // is Jakarta local time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        // Port 0 leaves the choice of port to the system. The server and its properties are ready
        // before the activity exists, so all start-up work already runs against it.
        LocalServer server = LocalServer.start(0);
        server.configureSystemProperties();
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before launch, so the app's first check already sees
        // location as allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The launcher is resolved from the manifest, so the test follows whichever activity the
        // package declares as its entry point. If none is declared this intent is null and the
        // next line throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // `setup()` takes the activity through create, start, post-create and resume, and makes it
        // visible.
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

        // Ten rounds, about 2.5 s of looper time, run before the fix is simulated. Any listener
        // registered during start-up is then in place to receive it.
        run(app, 10);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.1754);
        fix.setLongitude(106.8272);
        // Stamping the fix with the current time keeps it from looking stale to code that compares
        // fix age.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // Forty rounds advance the looper by 40 × 250 ms = 10 s and also sleep 40 × 50 ms = 2 s of
        // real time.
        run(app, 40);

        System.out.println("title      : " + ((Toolbar) main.findViewById(R.id.app_bar)).getTitle());
        System.out.println("next       : " + text(main, R.id.txt_jam_next) + " " + text(main, R.id.txt_jam_countdown));
        System.out.println("date       : " + text(main, R.id.txt_jadwal_hari) + "  (" + text(main, R.id.txt_keterangan) + ")");
        System.out.println("holiday    : " + text(main, R.id.txt_holiday) + ", " + text(main, R.id.txt_remaining));
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Child 0 of the pager is its first page. Only rows the `RecyclerView` has actually laid
        // out as children are printed.
        RecyclerView rows = (RecyclerView) pager.getChildAt(0).findViewById(R.id.lv_main);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            System.out.println(String.format("  %-10s %s", text(row, R.id.txt_jadwal), text(row, R.id.txt_jadwal_time)));
        }

        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A width or height of zero would make
        // `createBitmap` throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The `app.outdir` property overrides the output folder. The default `target` is relative
        // to the working directory.
        File png = new File(System.getProperty("app.outdir", "target"), "main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen     : " + png);
        server.stop();
    }

    /**
     * Lets the main looper run, and starts each service the app asks for, as Android would.
     */
    private static void run(Application app, int steps) throws Exception {
        // Each step first drains the queue of started services, then advances the looper by 250
        // ms, then sleeps 50 ms. Draining first lets work a service posts run within the same
        // step.
        for (int i = 0; i < steps; i++) {
            Intent service;
            // `getNextStartedService` takes each intent off the queue, so the loop ends once no
            // request is left.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                // Each service is created and then given one start command with flags 0 and start
                // id 1.
                Robolectric.buildService(cls, service).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // `idleFor` only moves the looper's clock. The real sleep gives threads other than the
            // main one time to progress.
            Thread.sleep(50);
        }
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }
}
