/*
 * Lays the adapter's item views side by side in one horizontal LinearLayout and sets each to this
 * view's own width, so one item fills the viewport. Auto-scrolling is a single Runnable on a
 * main-looper Handler. restartMarquee cancels it and, when the view is attached, has an adapter,
 * is in item mode and has enough items, schedules it after the start delay. Each run advances one
 * item and reposts itself after the interval.
 */
package com.talvirio.sdk.ads.nativead.custom.ui.marqueeview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal row of the adapter's item views, each as wide as this view, scrolled one item at a
 * time as its {@link MarqueeOptions} say while the view is attached to a window.
 */
public class MarqueeRecyclerView extends HorizontalScrollView {
    private final LinearLayout itemContainer;
    private final Handler marqueeHandler = new Handler(Looper.getMainLooper());

    private MarqueeOptions marqueeOptions = new MarqueeOptions.Builder().build();
    private MarqueeAdapter marqueeAdapter;
    private MarqueeAdapter.onMarqueeItemClickListener itemClickListener;
    private int currentPosition = 0;

    private final Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            int count = itemContainer.getChildCount();
            // With no items there is nothing to scroll to, and returning here also ends the repost
            // chain until restartMarquee runs again.
            if (count == 0) {
                return;
            }
            // Wraps past the last item: with 3 items the index goes 1, 2, 0. If the item count
            // shrank, for example currentPosition 4 with 3 items, (4 + 1) % 3 = 2 still picks an
            // existing child.
            currentPosition = (currentPosition + 1) % count;
            // Puts the target item's left edge at the viewport's left edge; because every item is
            // viewport-wide, exactly that item shows.
            smoothScrollTo(itemContainer.getChildAt(currentPosition).getLeft(), 0);
            marqueeHandler.postDelayed(this, marqueeOptions.getMarqueeInterval());
        }
    };

    public MarqueeRecyclerView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(itemContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setMarqueeOptions(MarqueeOptions marqueeOptions) {
        this.marqueeOptions = marqueeOptions;
        restartMarquee();
    }

    public void setOnMarqueeItemClickListener(MarqueeAdapter.onMarqueeItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setMarqueeAdapter(MarqueeAdapter marqueeAdapter) {
        this.marqueeAdapter = marqueeAdapter;
        itemContainer.removeAllViews();
        for (int i = 0; i < marqueeAdapter.getMarqueeItemCount(); i++) {
            final int position = i;
            MarqueeViewHolder holder = marqueeAdapter.onCreateMarqueeViewHolder(itemContainer);
            marqueeAdapter.onBindMarqueeViewHolder(holder, position);
            holder.getItemView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Reads the data through the current adapter field at click time; each new
                        // adapter replaces all item views, so position indexes that adapter's
                        // list.
                        itemClickListener.onItemClick(MarqueeRecyclerView.this.marqueeAdapter.getMarqueeAdapterData().get(position), position);
                    }
                }
            });
            itemContainer.addView(holder.getItemView());
        }
        restartMarquee();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each item takes the whole width of this view, so one item shows at a time.
        int itemWidth = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            // This cast holds because onCreateMarqueeViewHolder inflates each item against
            // itemContainer, a LinearLayout, which gives it LinearLayout params.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemContainer.getChildAt(i).getLayoutParams();
            lp.width = itemWidth;
            lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!marqueeOptions.isTouchToScrollSupport()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!marqueeOptions.isTouchToScrollSupport()) {
            // Not consuming the event stops HorizontalScrollView from dragging or flinging the
            // row; the auto-scroll still runs.
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartMarquee();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the repost chain so no scroll step runs while the view is detached.
        marqueeHandler.removeCallbacks(marqueeRunnable);
    }

    private void restartMarquee() {
        // Always cancels first, so repeated calls never leave two chains stepping at once.
        marqueeHandler.removeCallbacks(marqueeRunnable);
        // Options or an adapter set before attach are only stored; onAttachedToWindow calls this
        // again and starts the cycle then.
        if (!isAttachedToWindow() || marqueeAdapter == null) {
            return;
        }
        if (marqueeOptions.getMarqueeMode() == MarqueeOptions.MARQUEE_MODE_ITEM
                && marqueeAdapter.getMarqueeItemCount() >= marqueeOptions.getMarqueeMinCount()) {
            // The first step waits the start delay and later steps wait the interval; both default
            // to 3000 ms.
            marqueeHandler.postDelayed(marqueeRunnable, marqueeOptions.getMarqueeStartDelay());
        }
    }
}
