/*
 * Counts taps on screen. The count button advances the counter, the reset button reapplies the
 * current choice, and the mode button opens a TasbihDialog whose onConfirm sets a new tasbih and
 * target. All state lives in four fields, and every change ends in show().
 */
package com.soltalor.waktusholat.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.model.TasbihEnum;

import unnamed.TasbihDialog;

/**
 * Counts taps up to the chosen count. AUTO goes through Subhanalloh, Alhamdulillah and
 * Allohuakbar in turn, each to the count.
 */
public class TasbihActivity extends AppCompatActivity implements TasbihDialog.TasbihListener {

    /**
     * The fixed cycle used in AUTO mode; autoIndex points into it.
     */
    private static final TasbihEnum[] AUTO_ORDER = {TasbihEnum.SUBHANALLOH, TasbihEnum.ALHAMDULILLAH, TasbihEnum.ALLOHUAKBAR};

    TasbihEnum tasbih = TasbihEnum.AUTO;
    int target = 33;
    int counter = 0;
    /**
     * Only advanced in AUTO mode, and it wraps, so it stays within 0..2.
     */
    int autoIndex = 0;
    TextView nameText;
    TextView counterText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasbih);
        nameText = (TextView) findViewById(R.id.txt_tasbih_name);
        counterText = (TextView) findViewById(R.id.txt_tasbih_counter);
        findViewById(R.id.btn_tasbih_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count();
            }
        });
        findViewById(R.id.btn_tasbih_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset goes through onConfirm with the current values, which zeroes counter and
                // autoIndex but keeps the mode and target.
                onConfirm(tasbih, target);
            }
        });
        findViewById(R.id.btn_tasbih_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TasbihDialog dialog = new TasbihDialog();
                dialog.setTasbihAndCount(tasbih, target);
                dialog.setListener(TasbihActivity.this);
                dialog.show(getSupportFragmentManager(), "tasbih");
            }
        });
        show();
    }

    /**
     * A tap after the count is reached starts a new round; AUTO moves on to the next tasbih.
     */
    private void count() {
        if (counter == target) {
            counter = 0;
            if (tasbih == TasbihEnum.AUTO) {
                autoIndex = (autoIndex + 1) % AUTO_ORDER.length;
            }
        }
        // The increment comes after the reset, so a new round starts on screen at 1. For example,
        // with a target of 33 the 34th tap shows "1 / 33" and, in AUTO, the next name; after
        // ALLOHUAKBAR the index wraps back to SUBHANALLOH.
        counter++;
        show();
    }

    private void show() {
        // getValue() gives the constant name, for example SUBHANALLOH.
        nameText.setText((tasbih == TasbihEnum.AUTO ? AUTO_ORDER[autoIndex] : tasbih).getValue());
        counterText.setText(counter + " / " + target);
    }

    @Override
    public void onConfirm(TasbihEnum tasbih, int count) {
        this.tasbih = tasbih;
        this.target = count;
        counter = 0;
        autoIndex = 0;
        show();
    }

    /**
     * Dismissing the dialog leaves the mode and the count unchanged.
     */
    @Override
    public void onCancel() {
    }
}
