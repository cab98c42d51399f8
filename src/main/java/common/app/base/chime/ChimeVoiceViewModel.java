package common.app.base.chime;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lansaza.timekeeper.app.VoiceDownloadable;
import com.lansaza.timekeeper.task.TaskExecutor;
import com.lansaza.timekeeper.util.PreferenceUtils;

import common.app.core.voice.VoiceItem;
import common.app.core.voice.VoiceManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The chime voices for the voice screens: voices holds the built-in and downloaded voices,
 * downloadables the voice packs the app's server offers.
 */
public class ChimeVoiceViewModel extends AndroidViewModel {
    /** Where the server keeps its voice list, under the server's base address. */
    public static final String DOWNLOADABLES_PATH = "voices/list.json";

    public interface OnCompleteListener {
        /** On the main thread; code 1 with the list on success, 0 and null when the list could not be had. */
        void onComplete(int code, List<VoiceDownloadable> list);
    }

    public final MutableLiveData<List<VoiceItem>> voices = new MutableLiveData<>();
    public final MutableLiveData<List<VoiceDownloadable>> downloadables = new MutableLiveData<>();

    public ChimeVoiceViewModel(@NonNull Application application) {
        super(application);
        loadVoices();
    }

    /** Reads the voices off the main thread into voices. */
    public void loadVoices() {
        TaskExecutor.execute(() -> voices.postValue(VoiceManager.getInstance().getVoices(getApplication())));
    }

    /** Fetches the server's voice list off the main thread into downloadables, then tells the listener. */
    public void loadDownloadables(final OnCompleteListener listener) {
        TaskExecutor.execute(() -> {
            List<VoiceDownloadable> list = null;
            try {
                URL url = new URL(new URL(PreferenceUtils.getServerUrl(getApplication())), DOWNLOADABLES_PATH);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = connection.getInputStream()) {
                        list = JSON.parseObject(in, new TypeReference<List<VoiceDownloadable>>() {}.getType());
                    }
                }
            } catch (Exception e) {
                Log.w("voiceDown", "voice list: " + e);
            }
            if (list != null) {
                downloadables.postValue(list);
            }
            final List<VoiceDownloadable> result = list;
            TaskExecutor.mainHandler.post(() -> listener.onComplete(result != null ? 1 : 0, result));
        });
    }
}
