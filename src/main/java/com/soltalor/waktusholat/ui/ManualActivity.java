/*
 * Lets the user keep a list of saved locations and pick the one whose coordinates and name are
 * written to SettingPrefs. On start, every location in the database becomes a row, and the row
 * whose coordinates match the saved ones is checked. Rows can be deleted or checked. The add
 * button opens a search dialog whose query runs on a background thread, first through the platform
 * geocoder and then through GeoAddressService if that finds nothing. Any result is stored in the
 * database and appended as an unchecked row, and the Handler carries each outcome back to the UI
 * thread.
 */
package com.soltalor.waktusholat.ui;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.code.geocoder.GeoAddressService;
import com.google.code.geocoder.Geocoder;
import com.google.code.geocoder.model.GeocoderAddressComponent;
import com.google.code.geocoder.model.GeocoderResult;
import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.model.UserLocation;
import com.soltalor.waktusholat.model.UserLocationList;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import unnamed.CityPickerDialog;
import unnamed.DatabaseHelper;
import unnamed.LocationListAdapter;
import unnamed.NetworkUtil;
import unnamed.SettingPrefs;

public class ManualActivity extends AppCompatActivity{

  /**
   * Backs the adapter, so an index here is the adapter position passed to the click callbacks;
   * each entry pairs a stored location with its checked flag.
   */
  List<UserLocationList> locationLists = new ArrayList<>();
  RecyclerView locationList;
  LocationListAdapter locationAdapter;
  AlertDialog searchDialog;
  FloatingActionButton addButton;
  TextView infoText;
  DatabaseHelper database;
  Handler handler;
  /**
   * Reused by every search and cleared at the start of each one; the picker dialog is handed this
   * same list, and a chosen index points into it.
   */
  List<UserLocation> searchResults = new ArrayList<>();
  UserLocation selectedLocation = null;

  GeoAddressService geoService = new GeoAddressService(new Geocoder());
  ImageView backButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_manual);

    database = new DatabaseHelper(this);
    // Created on the main thread, so the Runnables posted from the search thread run on the UI
    // thread where views and dialogs may be touched.
    handler = new Handler();

    infoText = (TextView) findViewById(R.id.txt_info);
    locationList = (RecyclerView) findViewById(R.id.lv_location);
    addButton = (FloatingActionButton)findViewById(R.id.fab_add);
    backButton = (ImageView) findViewById(R.id.img_back);

    locationList.setItemAnimator(new DefaultItemAnimator());
    locationList.setLayoutManager(new LinearLayoutManager(getBaseContext()));

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    try {
      // the location matching the saved coordinates is shown as checked
      for (UserLocation location :  database.userLocationDao.queryForAll()){
        // Stored coordinates are narrowed to float before the comparison, so matching against the
        // saved values happens at float precision.
        if(Double.valueOf(location.getLatitude()).floatValue() == SettingPrefs.getLatitude(this) &&
            Double.valueOf(location.getLongitude()).floatValue() == SettingPrefs.getLongitude(this)){
          selectedLocation = location;
          locationLists.add(new UserLocationList(true,location));
        }else{
          locationLists.add(new UserLocationList(false,location));
        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }

    locationAdapter = new LocationListAdapter(locationLists, new LocationListAdapter.LocationClickListener() {
      @Override
      public void onLocationClick(int position) {
        try {
          // The database row is deleted first; if that throws, the list and adapter stay unchanged
          // and the row remains visible.
          database.userLocationDao.delete(locationLists.get(position).getUserLocation());
          locationLists.remove(position);

          locationAdapter.notifyDataSetChanged();
        } catch (SQLException e){
          e.printStackTrace();
        }
      }

      @Override
      public void onLocationCheck(int position, boolean checked) {
        // Clearing every flag before setting one keeps at most one row checked. Unchecking leaves
        // all rows unchecked, but SettingPrefs and selectedLocation keep the last chosen location.
        uncheckAll();
        locationLists.get(position).setChecked(checked);
        if(checked){
          selectedLocation = locationLists.get(position).getUserLocation();

          // The chosen location's altitude, coordinates and name become the saved settings, with
          // numbers narrowed to float.
          SettingPrefs.setAltitude(ManualActivity.this, Double.valueOf(selectedLocation.getAltitude()).floatValue());
          SettingPrefs.setLongitude(ManualActivity.this, Double.valueOf(selectedLocation.getLongitude()).floatValue());
          SettingPrefs.setLatitude(ManualActivity.this,  Double.valueOf(selectedLocation.getLatitude()).floatValue());
          SettingPrefs.setCityName(ManualActivity.this, selectedLocation.getAlamat());
        }
        locationAdapter.notifyDataSetChanged();
      }
    });
    locationList.setAdapter(locationAdapter);

    addButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        final EditText edt=new EditText(ManualActivity.this);
        edt.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // The dialog is built once and reused, so its input view lives across searches; each
        // search clears the text itself.
        if(searchDialog==null){
          createSearchDialog();
        }
        searchDialog.show();
      }
    });
  }

  private void createSearchDialog(){
    LayoutInflater inflater = LayoutInflater.from(this);
    View searchDialogView = inflater.inflate(R.layout.dialog_search,null);

    final EditText searchInput = (EditText) searchDialogView.findViewById(R.id.edt_search);

    searchDialog = new AlertDialog.Builder(this)
        .setView(searchDialogView)
        .setPositiveButton(R.string.dialog_search_button, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialogInterface, int i) {
            // Without a connection, a toast is shown and no search starts.
            if (!NetworkUtil.isConnected()) {
              Toast.makeText(getBaseContext(), R.string.setting_hint_connection, Toast.LENGTH_LONG).show();
              return;
            }

            if (!TextUtils.isEmpty(searchInput.getText())) {
              final ProgressDialog progressDialog = new ProgressDialog(ManualActivity.this);
              progressDialog.setOwnerActivity(ManualActivity.this);
              progressDialog.setMessage("loading. please wait..");
              progressDialog.setIndeterminate(false);
              progressDialog.setCancelable(false);
              progressDialog.show();
              // The geocoder calls block, so they run off the UI thread while a non-cancelable
              // progress dialog stays up until a posted Runnable dismisses it.
              new Thread(new Runnable() {
                @Override
                public void run() {
                  try {

                    searchResults.clear();
                    android.location.Geocoder geocoder;
                    List<Address> addresses;
                    geocoder = new android.location.Geocoder(ManualActivity.this);

                    // Asks the platform geocoder for up to 20 matches for the typed text.
                    addresses = geocoder.getFromLocationName(searchInput.getText().toString(), 20);
                    // search using the platform geocoder
                    for (Address address : addresses) {
                      // Each address becomes a location named by its feature name, with 0 and the
                      // device's default time-zone ID as the other values.
                      searchResults.add(new UserLocation(address.getFeatureName(), 0, address.getLongitude(), address.getLatitude(), TimeZone.getDefault().getID()));
                    }




                    // can't find using the platform geocoder - search using Geocoder API
                    if (searchResults.size() == 0) {
                      // One entry is added per address component whose types include
                      // administrative_area_level_2, and every entry shares the result's single
                      // geometry point. For example, two such components give two entries with
                      // identical coordinates.
                      GeocoderResult result = geoService.getAddress(searchInput.getText().toString());
                      for (GeocoderAddressComponent component : result.getAddressComponents()) {
                        for (String type : component.getTypes()) {
                          if (type.equals("administrative_area_level_2")) {
                            searchResults.add(new UserLocation(component.getLongName(), 0, result.getGeometry().getLocation().getLng().doubleValue(), result.getGeometry().getLocation().getLat().doubleValue(), TimeZone.getDefault().getID()));
                          }
                        }
                      }
                    }

                    // Zero results show a not-found toast, one result is stored at once, and two
                    // or more open a picker.
                    if (searchResults.size() == 0) {
                      handler.post(new Runnable() {
                        @Override
                        public void run() {
                          Toast.makeText(ManualActivity.this, getString(R.string.notfound_getdata), Toast.LENGTH_LONG).show();
                          progressDialog.dismiss();
                          searchInput.setText("");
                        }
                      });
                    } else if (searchResults.size() == 1) {
                      handler.post(new Runnable() {
                        @Override
                        public void run() {
                          try {
                            progressDialog.dismiss();
                            searchInput.setText("");
                            // With exactly one match, no picker is shown; the location is stored
                            // and appended as an unchecked row.
                            database.userLocationDao.create(searchResults.get(0));
                            locationLists.add(new UserLocationList(false,searchResults.get(0)));
                            locationAdapter.notifyDataSetChanged();
                          } catch (SQLException e){
                            e.printStackTrace();
                          }
                        }
                      });
                    } else {
                      handler.post(new Runnable() {
                        @Override
                        public void run() {
                          progressDialog.dismiss();
                          searchInput.setText("");
                          // Only the index the user picks is stored; closing the picker without a
                          // choice stores nothing.
                          new CityPickerDialog(ManualActivity.this, searchResults, new CityPickerDialog.CityPickListener() {
                            @Override
                            public void onCitySelected(int idx) {
                              try {
                                database.userLocationDao.create(searchResults.get(idx));
                                locationLists.add(new UserLocationList(false,searchResults.get(idx)));
                                locationAdapter.notifyDataSetChanged();
                              } catch (SQLException e){
                                e.printStackTrace();
                              }
                            }
                          });
                        }
                      });
                    }
                  } catch (Exception ex) {
                    // Any exception from either geocoder or from parsing ends here with an error
                    // toast; unlike the other outcomes, the input text is kept.
                    handler.post(new Runnable() {
                      @Override
                      public void run() {
                        Toast.makeText(ManualActivity.this, getString(R.string.error_getdata), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                      }
                    });
                  }
                }
              }).start();
            } else {
              Toast.makeText(ManualActivity.this,getString(R.string.insert_city),Toast.LENGTH_LONG).show();
            }
          }
        })
        .setNegativeButton(R.string.dialog_search_cancle, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
          }
        })
        .create();
  }

  @Override
  protected void onDestroy() {
    // Leaving with no saved locations shows a reminder toast before the activity is torn down.
    if(locationLists.size() == 0) {
      Toast.makeText(getBaseContext(),getString(R.string.location_manual),Toast.LENGTH_LONG).show();
    }
    super.onDestroy();
  }

  /**
   * Clears the checked flag on every row; callers must notify the adapter themselves.
   */
  private void uncheckAll(){
    for(UserLocationList item : locationLists){
      item.setChecked(false);
    }
  }
}
