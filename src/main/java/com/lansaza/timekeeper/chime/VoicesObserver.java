/*
 * Copies each new voice list from LiveData into the fragment's field and, once the fragment's
 * adapter exists, replaces the adapter's contents.
 */
package com.lansaza.timekeeper.chime;

import androidx.lifecycle.Observer;

import common.app.core.voice.VoiceItem;

import java.util.List;

/**
 * Puts the view model's voices into the voice list.
 */
public class VoicesObserver implements Observer<List<VoiceItem>> {
    public final ChimeVoicesFragment fragment;

    public VoicesObserver(ChimeVoicesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(List<VoiceItem> voices) {
        fragment.voices = voices;
        if (fragment.adapter != null) {
            // Clearing first makes each list replace the last rather than append to it.
            fragment.adapter.clear();
            fragment.adapter.addAll(voices);
        }
    }
}
