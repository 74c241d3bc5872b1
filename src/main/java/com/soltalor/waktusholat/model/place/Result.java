package com.soltalor.waktusholat.model.place;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one place in a nearby place search response: its name and geometry.
 */
public class Result {

    /**
     * Both stay null when the key is absent.
     */
    @SerializedName("geometry")
    @Expose
    private Geometry geometry;
    @SerializedName("name")
    @Expose
    private String name;

    /**
     * 
     * @return
     *     The geometry
     */
    public Geometry getGeometry() {
        return geometry;
    }

    /**
     * 
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     * The "geometry" object of a place: its location.
     */
    public static class Geometry {

        @SerializedName("location")
        @Expose
        private Location location;

        /**
         * 
         * @return
         *     The location
         */
        public Location getLocation() {
            return location;
        }

    }

    /**
     * The "location" object of a geometry: latitude and longitude in degrees.
     */
    public static class Location {

        @SerializedName("lat")
        @Expose
        private Double lat;
        @SerializedName("lng")
        @Expose
        private Double lng;

        /**
         * 
         * @return
         *     The lat
         */
        public Double getLat() {
            return lat;
        }

        /**
         * 
         * @return
         *     The lng
         */
        public Double getLng() {
            return lng;
        }

    }

}
