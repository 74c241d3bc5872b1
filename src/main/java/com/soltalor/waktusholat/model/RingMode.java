/*
 * Two playback choices, RINGTONE and MEDIA_PLAYER, and no others.
 */
package com.soltalor.waktusholat.model;

public enum RingMode {
    RINGTONE, MEDIA_PLAYER
}
