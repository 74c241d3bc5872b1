/*
 * Reads every dzikir from a raw JSON resource with Gson into a static list and shows that list in
 * a RecyclerView. The adapter reports taps back through onDzikirClick, which starts
 * DzikirDetailActivity with the tapped position. The detail screen reads the same static list, so
 * the position indexes straight into it.
 */
package com.soltalor.waktusholat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.model.DzikirModel;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.DzikirListAdapter;

/**
 * Lists the dzikir from res/raw/dzikir.json; a tap opens DzikirDetailActivity at that page.
 */
public class DzikirListActivity extends AppCompatActivity implements DzikirListAdapter.DzikirClickListener {

    /**
     * Read by DzikirDetailActivity, which pages through it.
     */
    public static List<DzikirModel> dzikirList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dzikir_list);
        // Arrays.asList returns a fixed-size list, so adding or removing items later throws. The
        // JSON must be an array of objects whose keys match DzikirModel's field names.
        dzikirList = Arrays.asList(new Gson().fromJson(
                new InputStreamReader(getResources().openRawResource(R.raw.dzikir)), DzikirModel[].class));
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_dzikir);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new DzikirListAdapter(dzikirList, this));
    }

    @Override
    public void onDzikirClick(int position) {
        Intent intent = new Intent(this, DzikirDetailActivity.class);
        // The position is an index into dzikirList.
        intent.putExtra("selected_page", position);
        startActivity(intent);
    }
}
