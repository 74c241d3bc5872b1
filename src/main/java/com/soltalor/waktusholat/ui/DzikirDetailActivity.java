/*
 * Pages through the entries of DzikirListActivity.dzikirList, a static list shared with that
 * screen, starting at the "selected_page" extra. currentPage is kept in step with the pager: the
 * prev and next buttons step it and call setCurrentItem, and the page-change listener writes back
 * the selected position and updates the header and arrows. A font dialog built at the end of
 * onCreate changes the adapter's text size live while its seek bar moves. On OK it enforces a
 * minimum of 14 and posts the size on the EventBus as event 20.
 */
package com.soltalor.waktusholat.ui;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalor.waktusholat.AppContext;
import com.soltalor.waktusholat.R;

import unnamed.DzikirPagerAdapter;
import unnamed.EventBus;

public class DzikirDetailActivity extends AppCompatActivity {

		int currentPage = 0;
		/**
		 * This is the starting text size given to the adapter and the seek bar, and it is the
		 * value the font dialog later clamps.
		 */
		int fontSize = 24;
		ImageView backButton;
 		ImageView fontButton;
		ImageView prevButton;
		ImageView nextButton;
		ViewPager pager;
		TextView pageNumber;
		TextView titleText;
		DzikirPagerAdapter pagerAdapter;
		AlertDialog fontDialog;
		TextView dialogTitle;
		SeekBar fontSeekBar;

    /**
     * Hides prev on the first page and next on the last, then shows the entry's number and
     * upper-cased title. A one-entry list hides both arrows, and the page listener repeats these
     * steps for later pages.
     */
    private void updatePage(int position) {
        if (position == 0) {
            prevButton.setVisibility(View.GONE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }
        if (position == DzikirListActivity.dzikirList.size() - 1) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        pageNumber.setText(String.valueOf(DzikirListActivity.dzikirList.get(position).getNumber()));
        titleText.setText(DzikirListActivity.dzikirList.get(position).getTitle().toUpperCase());
    }

    private void createFontDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_font, null);

        fontSeekBar = (SeekBar) view.findViewById(R.id.seek_font);
        dialogTitle = (TextView) view.findViewById(R.id.txt_title_dialog);
        dialogTitle.setText(getString(R.string.dialog_font) + " (" + fontSize + ")");
        fontSeekBar.setProgress(fontSize);
        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Every move applies the size to the adapter at once, including values below 14, which
            // the OK button later raises.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fontSize = progress;
                pagerAdapter.setFontSize(fontSize);
                dialogTitle.setText(getString(R.string.dialog_font) + " (" + fontSize + ")");
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Back and outside taps do not close this dialog, so it is left through OK, where the
        // minimum check and the event run.
        fontDialog = new AlertDialog.Builder(this).
                setView(view).
                setCancelable(false).
                setPositiveButton(
                        getString(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // For example, dragging to 10 and pressing OK shows a toast and
                                // sets size 14, but the seek bar still shows 10 until the font
                                // button resets it.
                                if (fontSize < 14) {
                                    Toast.makeText(AppContext.context, R.string.dialog_warning_font_size_minimum, Toast.LENGTH_LONG).show();
                                    fontSize = 14;
                                    pagerAdapter.setFontSize(fontSize);
                                }
                                dialogTitle.setText(getString(R.string.dialog_font) + " (" + fontSize + ")");
                                // event 20 carries the chosen font size
                                EventBus.getInstance().post(20, fontSize);
                                dialog.dismiss();
                            }
                        }).
                create();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dzikir_detail);

        // When the extra is absent, the first entry is shown.
        currentPage = getIntent().getIntExtra("selected_page", 0);
        backButton = (ImageView) findViewById(R.id.img_back);
        fontButton = (ImageView) findViewById(R.id.img_font);
        prevButton = (ImageView) findViewById(R.id.img_prev);
        nextButton = (ImageView) findViewById(R.id.img_next);
        pager = (ViewPager) findViewById(R.id.viewpager);
        pageNumber = (TextView) findViewById(R.id.txt_page);
        titleText = (TextView) findViewById(R.id.txt_title);
       

        pagerAdapter = new DzikirPagerAdapter(getSupportFragmentManager(), DzikirListActivity.dzikirList, fontSize);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentPage);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrows are hidden at the ends by updatePage and the page listener, so
                // stepping stays within the list.
                currentPage--;
                pager.setCurrentItem(currentPage);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage++;
                pager.setCurrentItem(currentPage);
            }
        });
       
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // update the buttons and header for the shown page
            public void onPageSelected(final int position) {
                // Writing the position back keeps currentPage right after swipes, so the arrows
                // step from the page actually shown.
                currentPage = position;
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (position == 0) {
                            prevButton.setVisibility(View.GONE);
                        } else {
                            prevButton.setVisibility(View.VISIBLE);
                        }
                        if (position == DzikirListActivity.dzikirList.size() - 1) {
                            nextButton.setVisibility(View.GONE);
                        } else {
                            nextButton.setVisibility(View.VISIBLE);
                        }
                        pageNumber.setText(String.valueOf(DzikirListActivity.dzikirList.get(position).getNumber()));
                        titleText.setText(DzikirListActivity.dzikirList.get(position).getTitle().toUpperCase());
                    }
                });
            }
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
            public void onPageScrollStateChanged(int state) {
            }
        });

        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fontSeekBar is null until createFontDialog runs at the end of onCreate.
                // Resetting the progress here shows the size after any clamp to 14.
                if (fontSeekBar != null) {
                    fontSeekBar.setProgress(fontSize);
                }
                fontDialog.show();
            }
        });

        // Sets the header and arrows for the first page shown, because setCurrentItem above ran
        // before the page listener was added.
        updatePage(currentPage);
        createFontDialog();
	}
}
