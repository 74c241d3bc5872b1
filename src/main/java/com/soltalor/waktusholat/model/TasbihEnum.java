package com.soltalor.waktusholat.model;

/**
 * Tasbih choices. getValue() is the constant's name, so valueOf(getValue()) gives it back.
 */
public enum TasbihEnum {
    AUTO, SUBHANALLOH, ALHAMDULILLAH, ALLOHUAKBAR, OTHER;

    public String getValue() {
        return name();
    }
}
