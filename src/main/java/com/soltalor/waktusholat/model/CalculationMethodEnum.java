package com.soltalor.waktusholat.model;

/**
 * Calculation methods. getValue() is the constant's name, so valueOf(getValue()) gives it back.
 */
public enum CalculationMethodEnum {
    AUTO, IMS, MWL, ISNA, EGYPT, MAKKAH, KARACHI, UOIF, TEHRAN, JAFARI, QATAR;

    public String getValue() {
        return name();
    }
}
