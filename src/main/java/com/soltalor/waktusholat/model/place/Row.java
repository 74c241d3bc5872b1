package com.soltalor.waktusholat.model.place;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of one row of an estimation response: one element per destination.
 */
public class Row {

    /**
     * Starts empty, so a row without "elements" leaves an empty list, not null.
     */
    @SerializedName("elements")
    @Expose
    private List<Element> elements = new ArrayList<Element>();

    /**
     * 
     * @return
     *     The elements
     */
    public List<Element> getElements() {
        return elements;
    }

}
