/*
 * Numbers ten sound settings entries from 0 to 9 in declaration order, so getValue matches
 * ordinal() only while the codes keep that order.
 */
package br.com.alvonia.libdal.enums;

public enum SOUND_OPTION {
    MEDIA_VOLUME(0),
    RING_NOTIFICATION_VOLUME(1),
    DO_NOT_DISTURB(2),
    POS_RINGTONE(3),
    DEFAULT_NOTIFICATION_SOUND(4),
    SCREEN_LOCKING_SOUND(5),
    CHARGING_SOUNDS(6),
    TOUCH_SOUNDS(7),
    PHYSICAL_KEY_SOUNDS(8),
    SOUND_ENHANCEMENT(9);

    private int value;

    SOUND_OPTION(int value) { this.value = value; }
    public int getValue() { return this.value; }
}
