/*
 * Builds ringtone list entries by number. Each private creator fills a ChimeRingtone or
 * DownloadableChime with its layout and image view ids. The downloadable ones also get a title, a
 * button id, a download URL on the configured host, a local zip file name and a size in kilobytes.
 * createItem is the only public entry and picks the creator from an index. The host is read once,
 * in the constructor, so a later change to the setting is seen only by a new factory.
 */
package com.bravanor.chime;

import android.content.Context;

import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.util.PreferenceUtils;

public class ChimeItemFactory {

    /** Host of the voice-pack URLs: the setting "chime_voice_host", else the string resource chime_voice_host. */
    private final String host;

    public ChimeItemFactory(Context context) {
        host = PreferenceUtils.getString(context, "chime_voice_host", context.getString(R.string.chime_voice_host));
    }

    /**
     * The default voice entry is a DefaultVoiceChime, which builds its sound list from the hour
     * and minute and has no URL or button.
     */
    private ChimeRingtone createDefaultItem() {
        ChimeRingtone item = new DefaultVoiceChime();

        item.setId(R.id.chime_listitem_layout_default);
        item.setViewId(R.id.chime_listitem_image_default);

        return item;
    }

    /**
     * The clocks and animals entries are plain ChimeRingtone objects that hold only their layout
     * and image ids, with no download data.
     */
    private ChimeRingtone createClocksItem() {
        ChimeRingtone item = new ChimeRingtone();

        item.setId(R.id.chime_listitem_layout_clocks);
        item.setViewId(R.id.chime_listitem_image_clocks);

        return item;
    }

    private ChimeRingtone createAnimalsItem() {
        ChimeRingtone item = new ChimeRingtone();

        item.setId(R.id.chime_listitem_layout_animals);
        item.setViewId(R.id.chime_listitem_image_animals);

        return item;
    }

    private ChimeRingtone createStandardItem() {
        DownloadableChime item = new DownloadableChime();

        item.url = "http://" + host + "/timekeeper/timekeeper_standard.zip?response-content-disposition=attachment;filename*=utf8''timekeeper_standard.zip&response-cache-control=private";
        item.fileName = "standard.zip";
        item.sizeKb = 472;

        item.setId(R.id.chime_listitem_layout_standard);
        item.setViewId(R.id.chime_listitem_image_standard);
        item.setTitle("timekeeper_standard");
        item.setButtonId(R.id.btnStandard);

        return item;
    }

    private ChimeRingtone createConciseItem() {
        DownloadableChime item = new DownloadableChime();

        item.url = "http://" + host + "/timekeeper/timekeeper_concise.zip?response-content-disposition=attachment;filename*=utf8''timekeeper_concise.zip&response-cache-control=private";
        item.fileName = "concise.zip";
        item.sizeKb = 238;

        item.setId(R.id.chime_listitem_layout_concise);
        item.setViewId(R.id.chime_listitem_image_concise);
        item.setTitle("timekeeper_concise");
        item.setButtonId(R.id.btnConcise);


        return item;
    }

    private ChimeRingtone createReporterItem() {
        DownloadableChime item = new DownloadableChime();

        item.url = "http://" + host + "/timekeeper/timekeeper_reporter.zip?sign=MBO:ACCESS_KEY_PLACEHOLDER:SIGNATURE_PLACEHOLDER&response-content-disposition=attachment;filename*=utf8''timekeeper_reporter.zip&response-cache-control=private";
        item.fileName = "timekeeper_reporter.zip";
        item.sizeKb = 488;

        item.setId(R.id.chime_listitem_layout_reporter);
        item.setViewId(R.id.chime_listitem_image_reporter);
        item.setTitle("timekeeper_reporter");
        item.setButtonId(R.id.btnReporter);

        return item;
    }

    private ChimeRingtone createSweetItem() {
        DownloadableChime item = new DownloadableChime();

        item.url = "http://" + host + "/timekeeper/timekeeper_sweet.zip?sign=MBO:ACCESS_KEY_PLACEHOLDER:SIGNATURE_PLACEHOLDER&response-content-disposition=attachment;filename*=utf8''timekeeper_sweet.zip&response-cache-control=private";
        item.fileName = "timekeeper_sweet.zip";
        item.sizeKb = 409;

        item.setId(R.id.chime_listitem_layout_sweet);
        item.setViewId(R.id.chime_listitem_image_sweet);
        item.setTitle("timekeeper_sweet");
        item.setButtonId(R.id.btnSweet);

        return item;
    }

    private ChimeRingtone createSichuanItem() {
        DownloadableChime item = new DownloadableChime();

        item.url = "http://" + host + "/timekeeper/timekeeper_sichuan.zip?response-content-disposition=attachment;filename*=utf8''timekeeper_sichuan.zip&response-cache-control=private";
        item.fileName = "timekeeper_sichuan.zip";
        item.sizeKb = 443;

        item.setId(R.id.chime_listitem_layout_sichuan);
        item.setViewId(R.id.chime_listitem_image_sichuan);
        item.setTitle("timekeeper_sichuan");
        item.setButtonId(R.id.btnSichuan);

        return item;
    }

    /**
     * Maps an index to its entry: 1 is default voice, 2 animals, 3 clocks, 6 concise, 7 standard,
     * 8 reporter, 9 sweet and 10 sichuan. Any other index, such as 0, 4 or 5, matches no case and
     * returns null, so callers must pass a listed index. Each call builds a new object, so two
     * calls with the same index give distinct items.
     */
    public ChimeRingtone createItem(int index) {
        ChimeRingtone item = null;
        switch (index){
            case 1:
                item = createDefaultItem();
                break;
            case 2:
                item = createAnimalsItem();
                break;
            case 3:
                item = createClocksItem();
                break;

            case 6:
                item = createConciseItem();
                break;
            case 7:
                item = createStandardItem();
                break;
            case 8:
                item = createReporterItem();
                break;

            case 9:
                item = createSweetItem();
                break;
            case 10:
                item = createSichuanItem();
                break;
        }

        return item;
    }
}
