package com.soltalor.waktusholat.model.place;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one element of an estimation row: the distance and the travel time.
 */
public class Element {

    /**
     * Both stay null when the key is absent, for example in an element whose status is not OK.
     */
    @SerializedName("distance")
    @Expose
    private Distance distance;
    @SerializedName("duration")
    @Expose
    private Duration duration;

    /**
     * 
     * @return
     *     The distance
     */
    public Distance getDistance() {
        return distance;
    }

    /**
     * 
     * @return
     *     The duration
     */
    public Duration getDuration() {
        return duration;
    }

    /**
     * The "distance" object of an element: its display text, e.g. "1.2 km".
     */
    public static class Distance {

        @SerializedName("text")
        @Expose
        private String text;

        /**
         * 
         * @return
         *     The text
         */
        public String getText() {
            return text;
        }

    }

    /**
     * The "duration" object of an element: its display text, e.g. "5 mins".
     */
    public static class Duration {

        @SerializedName("text")
        @Expose
        private String text;

        /**
         * 
         * @return
         *     The text
         */
        public String getText() {
            return text;
        }

    }

}
