/*
 * ChimeVoicePlayer notifies it once a whole sound list ends, including after errors.
 */
package com.bravanor.chime;

public interface PlaybackCallback {
    public void onFinished();
}
