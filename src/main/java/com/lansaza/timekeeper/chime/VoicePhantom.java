package com.lansaza.timekeeper.chime;

import android.content.Context;

/**
 * The chosen voice as the chime editor keeps it: id and title, also saved as JSON.
 */
public class VoicePhantom {
    public int id;
    public String title;

    public VoicePhantom() {
    }

    public VoicePhantom(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle(Context context) {
        return title;
    }
}
