/*
 * Removes one voice pack by id: the row is read first for its directory, the directory tree is
 * deleted from disk, then the row, and the fragment's view model is asked to reload.
 */
package com.lansaza.timekeeper.chime;

import android.content.Context;

import com.lansaza.timekeeper.AppDatabase;

import app.core.data.voice.VoiceDao;

import java.io.File;

/**
 * Deletes a downloaded voice: its files, then its row; the voice list is read again.
 */
public class DeleteVoiceTask implements Runnable {
    public final ChimeVoicesFragment fragment;
    public final int voiceId;
    private final Context context;

    public DeleteVoiceTask(ChimeVoicesFragment fragment, int voiceId) {
        this.fragment = fragment;
        this.voiceId = voiceId;
        // requireContext throws unless the fragment is attached, so the task must be built while
        // it is.
        this.context = fragment.requireContext().getApplicationContext();
    }

    @Override
    public void run() {
        VoiceDao dao = AppDatabase.getVoiceDao(context);
        VoiceDownloaded voice = dao.findById(voiceId);
        if (voice != null && voice.directory != null) {
            delete(new File(voice.directory));
        }
        dao.deleteById(voiceId);
        if (fragment.viewModel != null) {
            fragment.viewModel.loadVoices();
        }
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file, which ends the recursion; children go first
        // because a directory must be empty to be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
