// Stand-in for the Google Mobile Ads SDK: no ad ever loads.
package com.google.android.gms.ads;

/**
 * Size of a banner. SMART_BANNER is full width and a height chosen by the SDK (-1 and -2 in the
 * real one, like MATCH_PARENT and WRAP_CONTENT).
 */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
