package com.soltalor.waktusholat.model.place;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of a nearby place search response: the list of found places.
 */
public class PlacesList {

    /**
     * Starts empty, so a response without "results" (for example an error status) leaves an
     * empty list, not null.
     */
    @SerializedName("results")
    @Expose
    private List<Result> results = new ArrayList<Result>();

    /**
     * 
     * @return
     *     The results
     */
    public List<Result> getResults() {
        return results;
    }

}
