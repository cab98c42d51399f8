package common.app.core.voice;

import android.content.Context;

import com.bravanor.chime.DefaultVoiceChime;
import com.lansaza.timekeeper.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The built-in default voice (id -1): the clips of the legacy DefaultVoiceChime (assets under
 * default_voice/), which speak the hour and, off the hour, the minutes.
 */
public class DefaultVoiceItem extends VoiceItem {
    public static final int ID = -1;

    public DefaultVoiceItem() {
        super(null);
    }

    @Override
    public int getId() {
        return ID;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.chime_voice_default_title);
    }

    @Override
    public String getDescription(Context context) {
        return context.getString(R.string.chime_voice_default_desc);
    }

    @Override
    public int fallbackVoiceId() {
        return ID;
    }

    @Override
    public List<Object> parse(Context context, Calendar time) {
        return new ArrayList<>(Arrays.asList((Object[]) new DefaultVoiceChime().getLabels(time)));
    }
}
