/*
 * Shows the alarm settings for one schedule type as swipeable pages with a title indicator.
 * onCreate finishes at once when the intent or its "jadwaltype" extra is missing. Otherwise the
 * extra is turned into a JadwalType constant and passed, with the "besok" flag, to
 * JadwalPagerAdapter, which supplies the pages. The indicator is then bound to the pager and
 * styled.
 */
package com.soltalor.waktusholat.ui;

import android.support.v7.app.AppCompatActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;

import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.model.JadwalType;
import com.viewpagerindicator.TitlePageIndicator;

import unnamed.JadwalPagerAdapter;

public class ActivitySettingAlarm extends AppCompatActivity {
    JadwalPagerAdapter pagerAdapter;
    JadwalType jadwalType;

    private String className = ActivitySettingAlarm.class.getName();
    Context context;
    Handler handler;
    boolean isTomorrow = false;

    ViewPager viewPager;
    TitlePageIndicator pageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_alarm);
        context = getBaseContext();
        handler = new Handler();
        if (getIntent() == null) {
            finish();
            return;
        } else if (getIntent().getStringExtra("jadwaltype") == null) {
            finish();
            return;
        }
        // valueOf needs the exact constant name and throws IllegalArgumentException for any other
        // text.
        jadwalType = JadwalType.valueOf(getIntent().getStringExtra("jadwaltype"));
        // When the "besok" extra is absent, the value is false.
        isTomorrow = getIntent().getBooleanExtra("besok", false);

        // Initialize page indicator
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageIndicator = (TitlePageIndicator) findViewById(R.id.indicator);

        pagerAdapter = new JadwalPagerAdapter(getSupportFragmentManager(), jadwalType, isTomorrow);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        // set colors for page indicator
        pageIndicator.setTextColor(getResources().getColor(R.color.txt_coklat));
        pageIndicator.setFooterColor(getResources().getColor(R.color.kuning));
        pageIndicator.setBackgroundColor(getResources().getColor(R.color.bg_kiri));
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Sizes scale with the font density; for example, a scaledDensity of 2.0 gives 44 px text
        // and 24 px footer padding.
        float textSize = 22 * metrics.scaledDensity;
        float footerIndicatorPadding = 12 * metrics.scaledDensity;
        pageIndicator.setTextSize(textSize);
        pageIndicator.setSelectedColor(getResources().getColor(R.color.txt_coklat));
        pageIndicator.setFooterIndicatorPadding(footerIndicatorPadding);
    }

}
