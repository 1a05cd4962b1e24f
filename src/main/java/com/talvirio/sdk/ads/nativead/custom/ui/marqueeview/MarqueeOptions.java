package com.talvirio.sdk.ads.nativead.custom.ui.marqueeview;

/**
 * How a {@link MarqueeRecyclerView} scrolls its items.
 */
public class MarqueeOptions {
    /**
     * The items stand still.
     */
    public static final int MARQUEE_MODE_NONE = 0;
    /**
     * The view moves on by one item every interval, and from the last item back to the first.
     */
    public static final int MARQUEE_MODE_ITEM = 1;

    private int marqueeMode = MARQUEE_MODE_NONE;
    private boolean touchToScrollSupport = true;
    private int marqueeMinCount = 2;
    private long marqueeInterval = 3000L;
    private long marqueeStartDelay = 3000L;

    private MarqueeOptions() {
    }

    public int getMarqueeMode() {
        return marqueeMode;
    }

    public boolean isTouchToScrollSupport() {
        return touchToScrollSupport;
    }

    public int getMarqueeMinCount() {
        return marqueeMinCount;
    }

    public long getMarqueeInterval() {
        return marqueeInterval;
    }

    public long getMarqueeStartDelay() {
        return marqueeStartDelay;
    }

    public static class Builder {
        private final MarqueeOptions options = new MarqueeOptions();

        public Builder setMarqueeMode(int marqueeMode) {
            options.marqueeMode = marqueeMode;
            return this;
        }

        /**
         * @param touchToScrollSupport false: the user cannot drag the items; clicks still reach them
         */
        public Builder setTouchToScrollSupport(boolean touchToScrollSupport) {
            options.touchToScrollSupport = touchToScrollSupport;
            return this;
        }

        /**
         * @param marqueeMinCount the items scroll only when there are at least this many
         */
        public Builder setMarqueeMinCount(int marqueeMinCount) {
            options.marqueeMinCount = marqueeMinCount;
            return this;
        }

        public Builder setMarqueeInterval(long marqueeInterval) {
            options.marqueeInterval = marqueeInterval;
            return this;
        }

        public Builder setMarqueeStartDelay(long marqueeStartDelay) {
            options.marqueeStartDelay = marqueeStartDelay;
            return this;
        }

        public MarqueeOptions build() {
            return options;
        }
    }
}
