package net.youmi.android.dev;

/** Stand-in for the youmi ad SDK's update info: the URL and message of an available update. */
public class AppUpdateInfo {
    private final String url;
    private final String updateTips;

    public AppUpdateInfo(String url, String updateTips) {
        this.url = url;
        this.updateTips = updateTips;
    }

    public String getUrl() {
        return url;
    }

    public String getUpdateTips() {
        return updateTips;
    }
}
