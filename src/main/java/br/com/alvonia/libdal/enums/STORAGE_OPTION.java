/*
 * Numbers eight storage categories from MANAGE_STORAGE at 0 to SYSTEM at 7, returned by getValue.
 */
package br.com.alvonia.libdal.enums;

public enum STORAGE_OPTION {
    MANAGE_STORAGE(0),
    PHOTO_VIDEOS(1),
    MUSIC_AUDIO(2),
    GAMES(3),
    MOVIE_TV_APPS(4),
    OTHER_APPS(5),
    FILES(6),
    SYSTEM(7);

    private int value;

    STORAGE_OPTION(int value) { this.value = value; }
    public int getValue() { return this.value; }
}
