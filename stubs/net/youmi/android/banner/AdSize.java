package net.youmi.android.banner;

/** Stand-in for the youmi ad SDK's banner size. */
public class AdSize {
    public static final AdSize SIZE_320x50 = new AdSize(320, 50);
    public final int width;
    public final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
