/*
 * Screen that reads the installed versionName from the package manager and shows it through the
 * about_version format string.
 */
package com.soltalor.waktusholat.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.soltalor.waktusholat.R;

/**
 * Shows the app's name, version and a short description.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Starts empty, so the format still gets a value if the lookup fails.
        String version = "";
        try {
            // Flag 0 asks for the basic package info only, with no extra sections.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the version line stays empty
        }
        ((TextView) findViewById(R.id.txt_about_version)).setText(getString(R.string.about_version, version));
    }
}
