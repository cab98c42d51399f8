package com.lansaza.timekeeper;

/** Request codes of the app's pending intents that must not collide. */
public class RequestCodes {
    /** The full-screen alarm of the ringing notification (its content intent uses 1). */
    public static final int fullScreen = 2;
}
