package common.app.base.chime;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lansaza.timekeeper.task.TaskExecutor;

import common.app.core.voice.VoiceItem;
import common.app.core.voice.VoiceManager;

import java.util.List;

/**
 * The chime voices for the voice screens: voices holds the built-in and downloaded voices.
 */
public class ChimeVoiceViewModel extends AndroidViewModel {
    public final MutableLiveData<List<VoiceItem>> voices = new MutableLiveData<>();

    public ChimeVoiceViewModel(@NonNull Application application) {
        super(application);
        loadVoices();
    }

    /** Reads the voices off the main thread into voices. */
    public void loadVoices() {
        TaskExecutor.execute(() -> voices.postValue(VoiceManager.getInstance().getVoices(getApplication())));
    }
}
