/*
 * Ringtone list entry for a voice pack fetched from the network. It adds a title, the id of its
 * download button, the download URL, the local zip file name and a size in kilobytes to
 * ChimeRingtone.
 */
package com.bravanor.chime;

public class DownloadableChime extends ChimeRingtone {

    private String title;
    private int buttonId;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setButtonId(int buttonId) {
        this.buttonId = buttonId;
    }

    public int getButtonId() {
        return buttonId;
    }

    public String url;
    public String fileName;
    public int    sizeKb;

    public String getUrl(){
        return url;
    }
    public String getFileName(){
        return fileName;
    }

    /**
     * Formats the size with no space, so 238 becomes 238KB.
     */
    public String getSizeLabel() {
        StringBuilder builder = new StringBuilder();
        builder.append(Integer.toString(sizeKb)).append("KB");
        return builder.toString();
    }
}
