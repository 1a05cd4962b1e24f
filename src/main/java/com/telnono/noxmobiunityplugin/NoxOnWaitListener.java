package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.listener.OnWaitListener;

/**
 * Implemented by Unity: told through {@link #waitBack(String)} when a placement's ad is cached.
 */
public interface NoxOnWaitListener extends OnWaitListener {
}
