package common.app.core.voice;

import android.content.Context;
import android.util.Log;

import com.lansaza.timekeeper.chime.VoiceDownloaded;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A chime voice. parse gives the ordered clips that speak a time: asset paths such as
 * "default_voice/8.wav" or absolute file paths; the list is new and mutable. Ids below 0 are built
 * into the app (-1 is DefaultVoiceItem) and cannot be deleted. Ids from 0 are the rows of
 * chime_downloaded_voices: their clips are files in voiceDirectory, and matchPolicy is a comma
 * separated list of SimpleDateFormat patterns; each is formatted with the time and the file so
 * named is spoken when the pack has it, in order. "HHmm'.mp3'" speaks 0800.mp3 at 08:00 and
 * nothing at 08:17, when fallbackVoiceId's voice speaks instead. tryMatchPolicy, when set, is used
 * the same way for a preview (tryParse). A broken pack speaks nothing.
 */
public class VoiceItem {
    public final VoiceDownloaded voice;

    public VoiceItem(VoiceDownloaded voice) {
        this.voice = voice;
    }

    public int getId() {
        return voice.id;
    }

    public String getTitle(Context context) {
        return voice.title;
    }

    public String getDescription(Context context) {
        return voice.description;
    }

    public int fallbackVoiceId() {
        return voice.fallbackId;
    }

    public List<Object> parse(Context context, Calendar time) {
        return match(voice.matchPolicy, time);
    }

    /** The clips for a preview: tryMatchPolicy when the pack has one, else parse. */
    public List<Object> tryParse(Context context, Calendar time) {
        if (voice != null && StringUtils.isNotBlank(voice.tryMatchPolicy)) {
            return match(voice.tryMatchPolicy, time);
        }
        return parse(context, time);
    }

    private List<Object> match(String policy, Calendar time) {
        List<Object> clips = new ArrayList<>();
        if (voice.broken || StringUtils.isBlank(policy) || voice.voiceDirectory == null) {
            return clips;
        }
        for (String pattern : policy.split(",")) {
            try {
                String name = new SimpleDateFormat(pattern.trim(), Locale.US).format(time.getTime());
                File file = new File(voice.voiceDirectory, name);
                if (file.isFile()) {
                    clips.add(file.getAbsolutePath());
                }
            } catch (IllegalArgumentException e) {
                Log.w("voiceItem", "bad match pattern: " + pattern);
            }
        }
        return clips;
    }
}
