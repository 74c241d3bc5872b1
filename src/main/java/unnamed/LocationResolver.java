/*
 * Turns coordinates into an Address using the platform Geocoder first. If that yields nothing
 * usable or throws, it sends a web geocoding request and copies the result into a new Address. It
 * also checks whether a location provider is on and whether a city name refers to Dubai.
 * findComponentLongName and findComponentShortName read the web result's components, and
 * swapIndonesianAreas adjusts platform addresses for Indonesia.
 */
package unnamed;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import com.google.code.geocoder.GeocoderRequestBuilder;
import com.google.code.geocoder.model.GeocodeResponse;
import com.google.code.geocoder.model.GeocoderAddressComponent;
import com.google.code.geocoder.model.GeocoderResult;
import com.google.code.geocoder.model.GeocoderResultType;
import com.google.code.geocoder.model.GeocoderStatus;
import com.google.code.geocoder.model.LatLng;

import java.util.List;
import java.util.Locale;

public class LocationResolver {

    /**
     * Returns null only when neither lookup gives an address. Across up to five platform results
     * it takes the first with a locality, then the first with a sub-admin area, then the first
     * with an admin area. The thrown Exception is how an unmatched platform result reaches the web
     * fallback.
     */
    public static Address resolveAddress(Context context, double lat, double lng) {
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // An IOException from this platform call also leads to the web fallback.
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 5);
            // An empty list, like an address without any of the fields, goes to the web geocoder.
            if (addresses.size() > 0) {
                for (Address address : addresses) {
                    if (address.getLocality() != null) {
                        swapIndonesianAreas(address);
                        return address;
                    }
                }

                for (Address address : addresses) {
                    if (address.getSubAdminArea() != null) {
                        swapIndonesianAreas(address);
                        return address;
                    }
                }

                for (Address address : addresses) {
                    if (address.getAdminArea() != null) {
                        swapIndonesianAreas(address);
                        return address;
                    }
                }

                // Even after this swap, the first result still reaches the throw below, so it is
                // not returned.
                swapIndonesianAreas(addresses.get(0));
            }
            throw new Exception();
        } catch (Exception e) {
            // Use google api if the above failed to resolve any address
            try {
                // The web lookup searches all results for a locality, then administrative levels
                // 3, 2 and 1. The first name found goes into the new Address's locality, along
                // with the country's long name and short code. Unlike the platform path, no
                // Indonesian swap is applied here.
                com.google.code.geocoder.Geocoder geocoder = new com.google.code.geocoder.Geocoder();
                GeocodeResponse apiResponse = geocoder.geocode(new GeocoderRequestBuilder()
                        .setLocation(new LatLng(String.valueOf(lat), String.valueOf(lng)))
                        .setLanguage(Locale.getDefault().getLanguage())
                        .getGeocoderRequest());

                // A status other than OK or an empty result list leads to the null return at the
                // end. Any exception in this block, such as a network failure, does the same.
                if (apiResponse.getStatus() == GeocoderStatus.OK) {
                    if (apiResponse.getResults().size() > 0) {
                        for (GeocoderResult result : apiResponse.getResults()) {
                            String cityName = findComponentLongName(result,
                                    GeocoderResultType.LOCALITY.value());
                            if (cityName != null) {
                                Address resolved = new Address(Locale.getDefault());
                                resolved.setLocality(cityName);
                                resolved.setCountryName(findComponentLongName(result,
                                        GeocoderResultType.COUNTRY.value()));
                                resolved.setCountryCode(findComponentShortName(result,
                                        GeocoderResultType.COUNTRY.value()));
                                return resolved;
                            }
                        }

                        for (GeocoderResult result : apiResponse.getResults()) {
                            String cityName = findComponentLongName(result,
                                    GeocoderResultType.ADMINISTRATIVE_AREA_LEVEL_3.value());
                            if (cityName != null) {
                                Address resolved = new Address(Locale.getDefault());
                                resolved.setLocality(cityName);
                                resolved.setCountryName(findComponentLongName(result,
                                        GeocoderResultType.COUNTRY.value()));
                                resolved.setCountryCode(findComponentShortName(result,
                                        GeocoderResultType.COUNTRY.value()));
                                return resolved;
                            }
                        }

                        for (GeocoderResult result : apiResponse.getResults()) {
                            String cityName = findComponentLongName(result,
                                    GeocoderResultType.ADMINISTRATIVE_AREA_LEVEL_2.value());
                            if (cityName != null) {
                                Address resolved = new Address(Locale.getDefault());
                                resolved.setLocality(cityName);
                                resolved.setCountryName(findComponentLongName(result,
                                        GeocoderResultType.COUNTRY.value()));
                                resolved.setCountryCode(findComponentShortName(result,
                                        GeocoderResultType.COUNTRY.value()));
                                return resolved;
                            }
                        }

                        for (GeocoderResult result : apiResponse.getResults()) {
                            String cityName = findComponentLongName(result,
                                    GeocoderResultType.ADMINISTRATIVE_AREA_LEVEL_1.value());
                            if (cityName != null) {
                                Address resolved = new Address(Locale.getDefault());
                                resolved.setLocality(cityName);
                                resolved.setCountryName(findComponentLongName(result,
                                        GeocoderResultType.COUNTRY.value()));
                                resolved.setCountryCode(findComponentShortName(result,
                                        GeocoderResultType.COUNTRY.value()));
                                return resolved;
                            }
                        }

                        // As a last resort the first result is used; its locality is null when it
                        // has no level 1 area.
                        GeocoderResult result = apiResponse.getResults().get(0);
                        Address resolved = new Address(Locale.getDefault());
                        resolved.setLocality(findComponentLongName(result,
                                GeocoderResultType.ADMINISTRATIVE_AREA_LEVEL_1.value()));
                        resolved.setCountryName(findComponentLongName(result,
                                GeocoderResultType.COUNTRY.value()));
                        resolved.setCountryCode(findComponentShortName(result,
                                GeocoderResultType.COUNTRY.value()));
                        return resolved;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Only the first type of each component is compared, and the first matching component wins. A
     * component with an empty type list throws, which ends the web lookup with null.
     */
    private static String findComponentLongName(GeocoderResult result, String type) {
        for (GeocoderAddressComponent component : result.getAddressComponents()) {
            if (component.getTypes().get(0).equals(type)) {
                return component.getLongName();
            }
        }
        return null;
    }

    /**
     * For country code "ID" the locality and the sub-admin area are exchanged, so locality A with
     * sub-admin area B becomes locality B with sub-admin area A. A null country code throws, which
     * resolveAddress turns into a web lookup.
     */
    private static void swapIndonesianAreas(Address resolvedAddress) {
        if (resolvedAddress.getCountryCode().equals("ID")) {
            String subAdminArea = resolvedAddress.getSubAdminArea();
            String locality = resolvedAddress.getLocality();

            // Swap subAdminArea & locality
            resolvedAddress.setLocality(subAdminArea);
            resolvedAddress.setSubAdminArea(locality);
        }
    }

    private static String findComponentShortName(GeocoderResult result, String type) {
        for (GeocoderAddressComponent component : result.getAddressComponents()) {
            if (component.getTypes().get(0).equals(type)) {
                return component.getShortName();
            }
        }
        return null;
    }

    /**
     * Returns true when either the GPS or the network provider is enabled. Any exception from
     * these checks leaves the result false.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean locationEnabled = false;

        try {
            boolean gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (gpsEnabled || networkEnabled) {
                locationEnabled = true;
            }
        } catch (Exception ex) {
        }

        return locationEnabled;

    }

    /**
     * The first literal is matched case-insensitively, so "DUBAI" or "Dubai City" count. The
     * second literal is matched exactly as written. A null name throws.
     */
    public static boolean isDubai(String cityName) {
        return ((cityName.toLowerCase().contains("dubai")) ||
                (cityName.contains("دُبي")));
    }
}
