/*
 * Subclasses supply the item layout id and bind each holder. MarqueeRecyclerView drives the count
 * and create methods, which are package-private, so code outside this package cannot call them.
 */
package com.talvirio.sdk.ads.nativead.custom.ui.marqueeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Gives a {@link MarqueeRecyclerView} its items: one item view, inflated from
 * {@link #getMarqueeItemLayout()}, for each entry of the data list.
 */
public abstract class MarqueeAdapter {
    private final Context context;
    private final List<?> data;

    public MarqueeAdapter(Context context, List<?> data) {
        this.context = context;
        this.data = data;
    }

    public abstract int getMarqueeItemLayout();

    public abstract void onBindMarqueeViewHolder(MarqueeViewHolder holder, int position);

    public List<?> getMarqueeAdapterData() {
        return data;
    }

    int getMarqueeItemCount() {
        // A null data list counts as empty, so the view builds no items and never scrolls.
        return data == null ? 0 : data.size();
    }

    MarqueeViewHolder onCreateMarqueeViewHolder(ViewGroup parent) {
        // Passing the parent with attachToRoot false gives the item the parent's layout params
        // without adding it; MarqueeRecyclerView adds it itself.
        View itemView = LayoutInflater.from(context).inflate(getMarqueeItemLayout(), parent, false);
        return new MarqueeViewHolder(itemView);
    }

    public interface onMarqueeItemClickListener {
        void onItemClick(Object data, int position);
    }
}
