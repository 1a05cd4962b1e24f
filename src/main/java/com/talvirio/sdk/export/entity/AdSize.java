package com.talvirio.sdk.export.entity;

/**
 * Ad size in dp. A fixed size flag stands for one of the standard banner sizes: 1 = 320x50,
 * 2 = 320x100, 3 = 300x250, 4 = adaptive (full width), -1 = none.
 */
public class AdSize {
    public static final int FIXED_SIZE_NONE = -1;
    public static final int FIXED_SIZE_320_50 = 1;
    public static final int FIXED_SIZE_320_100 = 2;
    public static final int FIXED_SIZE_300_250 = 3;
    public static final int FIXED_SIZE_ADAPTIVE = 4;

    private int width;
    private int height;
    private int fixedSize = FIXED_SIZE_NONE;

    /**
     * The size a fixed size flag stands for; an adaptive or unknown flag gives an empty size that
     * keeps the flag.
     */
    public static AdSize getAdSize(int fixedSize) {
        AdSize adSize = new AdSize();
        adSize.setFixedSize(fixedSize);
        switch (fixedSize) {
            case FIXED_SIZE_320_50:
                adSize.setWidth(320);
                adSize.setHeight(50);
                break;
            case FIXED_SIZE_320_100:
                adSize.setWidth(320);
                adSize.setHeight(100);
                break;
            case FIXED_SIZE_300_250:
                adSize.setWidth(300);
                adSize.setHeight(250);
                break;
            default:
                break;
        }
        return adSize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFixedSize() {
        return fixedSize;
    }

    public void setFixedSize(int fixedSize) {
        this.fixedSize = fixedSize;
    }

    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }
}
