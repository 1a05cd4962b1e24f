package com.talvirio.sdk.ads.nativead.custom.ui.marqueeview;

import android.view.View;
import android.widget.ImageView;

import com.ralrilor.android.utils.glide.GlideUtils;

/**
 * One item view of a {@link MarqueeRecyclerView}.
 */
public class MarqueeViewHolder {
    private final View itemView;

    public MarqueeViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * Loads the image at url into the item's ImageView with the given id.
     */
    public void setImage(int viewId, String url) {
        ImageView imageView = itemView.findViewById(viewId);
        if (imageView != null) {
            GlideUtils.with(itemView.getContext()).load(url).into(imageView);
        }
    }
}
