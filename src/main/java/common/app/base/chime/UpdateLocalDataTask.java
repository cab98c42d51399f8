package common.app.base.chime;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lansaza.timekeeper.app.ChimeVoiceDownloadListFragment;
import com.lansaza.timekeeper.app.VoiceDownloadable;
import com.lansaza.timekeeper.util.PreferenceUtils;

import java.util.List;

/** Keeps the voice list of the last successful load, which the list shows when the server cannot be reached. */
public class UpdateLocalDataTask implements Runnable {
    private final ChimeVoiceDownloadListFragment fragment;
    private final List<VoiceDownloadable> list;

    public UpdateLocalDataTask(ChimeVoiceDownloadListFragment fragment, List<VoiceDownloadable> list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void run() {
        Context context = fragment.getContext();
        if (context != null) {
            PreferenceUtils.putString(context, "chimeVoicesDownloadable", JSON.toJSONString(list));
        }
    }
}
