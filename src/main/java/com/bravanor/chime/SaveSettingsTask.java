package com.bravanor.chime;

import android.os.AsyncTask;

class SaveSettingsTask extends AsyncTask<Void, Void, Void> {
    final ChimeSettingsActivity activity;

    SaveSettingsTask(ChimeSettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * Loads the stored settings off the UI thread.
     */
    protected Void loadInBackground(Void... params) {
        //更新当前值。
        activity.settings.loadSettings(activity.getApplicationContext());
        return null;
    }

    /**
     * Rebinds the listeners and refreshes the check boxes once the settings are loaded.
     */
    protected void onLoadDone(Void result) {
        activity.bindListeners();
        activity.refreshCheckBoxes();
    }

    protected void onPostExecute(Void result) {
        onLoadDone(result);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadInBackground(params);
    }
}
