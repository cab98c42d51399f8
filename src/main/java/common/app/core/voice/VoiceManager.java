package common.app.core.voice;

import android.content.Context;

import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.chime.VoiceDownloaded;

import java.util.ArrayList;
import java.util.List;

/**
 * The voices a chime can use: the built-in default voice (-1) and the downloaded voices (rows of
 * chime_downloaded_voices, ids from 0).
 */
public class VoiceManager {
    private static final VoiceManager instance = new VoiceManager();

    public static VoiceManager getInstance() {
        return instance;
    }

    /** The voice with this id, or null when there is none. */
    public VoiceItem getVoice(Context context, int id) {
        if (id == DefaultVoiceItem.ID) {
            return new DefaultVoiceItem();
        }
        if (id < 0) {
            return null;
        }
        VoiceDownloaded voice = AppDatabase.getVoiceDao(context).findById(id);
        return voice != null ? new VoiceItem(voice) : null;
    }

    /** The built-in voices, then the downloaded ones. */
    public List<VoiceItem> getVoices(Context context) {
        List<VoiceItem> voices = new ArrayList<>();
        voices.add(new DefaultVoiceItem());
        for (VoiceDownloaded voice : AppDatabase.getVoiceDao(context).getAll()) {
            voices.add(new VoiceItem(voice));
        }
        return voices;
    }
}
