/*
 * Shows a map of nearby places and the travel distance and time to a tapped one. The camera starts
 * at the GPS point saved in SettingPrefs. When a device location fix more accurate than 100 m
 * arrives and no places are loaded yet, PlaceSearchTask searches around that fix, and its JSON is
 * parsed with Gson into markers. Tapping a marker opens a bottom panel and runs DistanceMatrixTask
 * from the saved point to the marker to fill in address, duration and distance. Tapping the map
 * hides the panel.
 */
package com.soltalor.waktusholat.ui;

import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.model.UserLocation;
import com.soltalor.waktusholat.model.place.Element;
import com.soltalor.waktusholat.model.place.GetEstimation;
import com.soltalor.waktusholat.model.place.PlacesList;
import com.soltalor.waktusholat.model.place.Result;
import com.soltalor.waktusholat.model.place.Row;

import java.util.ArrayList;
import java.util.List;

import unnamed.DistanceMatrixTask;
import unnamed.PlaceSearchTask;
import unnamed.SettingPrefs;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

  private GoogleMap map;
  /**
   * Holds the loaded places and also serves as the flag that stops further place searches once it
   * is non-empty.
   */
  List<Result> results;
  UserLocation userLocation;
  Gson gson;
  ProgressBar progressBar;

  RelativeLayout bottomPanel;
  LinearLayout detailContent;

  TextView nameView;
  TextView addressView;
  TextView distanceView;
  TextView estimationView;
  ImageView backButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_maps);
    results = new ArrayList<>();

    gson = new Gson();

    backButton = (ImageView)findViewById(R.id.img_back);
    progressBar = (ProgressBar)findViewById(R.id.pgr_main);
    bottomPanel = (RelativeLayout)findViewById(R.id.rl_bottom);
    detailContent = (LinearLayout)findViewById(R.id.rl_content_detail);
    nameView = (TextView)findViewById(R.id.txt_nama);
    addressView = (TextView)findViewById(R.id.txt_alamat);
    distanceView = (TextView)findViewById(R.id.txt_jarak);
    estimationView = (TextView)findViewById(R.id.txt_estimasi);

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });


    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
    mapFragment.getMapAsync(this);

    // Starts from the saved GPS coordinates; later location fixes overwrite the same object, which
    // is what PlaceSearchTask receives.
    userLocation = new UserLocation();

    userLocation.setLatitude(SettingPrefs.getLatitudeGps(this));
    userLocation.setLongitude(SettingPrefs.getLongitudeGps(this));
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    map = googleMap;

    // Without fine or coarse location permission, a toast is shown and setup stops, so no camera
    // move, markers or click handling are set up.
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
      Toast.makeText(getBaseContext(),getString(R.string.map_enable_location),Toast.LENGTH_LONG).show();
      return;
    }
    map.setMyLocationEnabled(true);
    //get current user location
    map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
      @Override
      public void onMyLocationChange(Location location) {

        // Searches repeat on each sufficiently accurate fix until one returns places. For example,
        // a reply with an empty result list leaves results empty, so the next fix searches again.
        if(results.size() == 0 && location.getAccuracy() < 100){

          userLocation.setLatitude(location.getLatitude());
          userLocation.setLongitude(location.getLongitude());

          new PlaceSearchTask(new PlaceSearchTask.Callback() {
            @Override
            public void onSuccess(String result) {
              // A search that started before this one answered has already placed the markers.
              if (results.size() > 0) {
                return;
              }
              PlacesList placesList = gson.fromJson(result, PlacesList.class);

              for (Result place : placesList.getResults()) {
                results.add(place);

                LatLng latLng = new LatLng(place.getGeometry().getLocation().getLat(), place.getGeometry().getLocation().getLng());
                map.addMarker(new MarkerOptions().position(latLng).title(place.getName()));
              }
            }

            @Override
            public void onError() {
            }
          },userLocation).execute();
        }
      }
    });

    // Built once from the saved point, before any fix updates userLocation. It serves as both the
    // first camera target at zoom 14 and the origin for every distance request.
    LatLng originLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
    map.animateCamera(CameraUpdateFactory.newLatLngZoom(originLatLng, 14f));

    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
      @Override
      public boolean onMarkerClick(Marker marker) {
        // The panel opens with the spinner showing and the details hidden until the distance reply
        // arrives; the marker title is shown at once.
        bottomPanel.setVisibility(View.VISIBLE);
        detailContent.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        nameView.setText(marker.getTitle());

        new DistanceMatrixTask(new DistanceMatrixTask.Callback() {
          @Override
          public void onSuccess(String result) {
            detailContent.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            GetEstimation estimation = gson.fromJson(result,GetEstimation.class);

            // Only the first row, the first element and the first destination address are read. A
            // missing duration or distance, or an error status without them, is shown as "-".
            if(estimation != null && !estimation.getRows().isEmpty()){
              Row row = estimation.getRows().get(0);
              if(row != null && !row.getElements().isEmpty()){
                Element element = row.getElements().get(0);

                if(element != null && !estimation.getDestinationAddresses().isEmpty()){
                  addressView.setText(estimation.getDestinationAddresses().get(0));
                  estimationView.setText(element.getDuration() == null ? "-" : element.getDuration().getText());
                  distanceView.setText(element.getDistance() == null ? "-" : element.getDistance().getText());

                  return;
                }
              }
            }
            addressView.setText("-");
            estimationView.setText("-");
            distanceView.setText("-");
          }

          @Override
          public void onError() {
            Toast.makeText(getBaseContext(),getString(R.string.error_getdata), Toast.LENGTH_LONG).show();
            // On failure, the panel is hidden again rather than left with its spinner.
            bottomPanel.setVisibility(View.GONE);
          }
        },originLatLng,marker.getPosition()).execute();

        // Returning false keeps the map's default marker behavior of centering on the marker and
        // showing its info window.
        return false;
      }
    });

    map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
      @Override
      public void onMapClick(LatLng latLng) {
        bottomPanel.setVisibility(View.GONE);
      }
    });


  }
}
