package com.lansaza.timekeeper.chime;

/**
 * Options of the chime voice list.
 */
public class ChimeOptions {
    public enum Mode {
        DEFAULT
    }
}
