package com.soltalor.waktusholat.model;

/**
 * Asr shadow rule: STANDARD is a shadow factor of 1, HANAFI of 2.
 */
public enum AsrCalculationEnum {
    STANDARD, HANAFI
}
