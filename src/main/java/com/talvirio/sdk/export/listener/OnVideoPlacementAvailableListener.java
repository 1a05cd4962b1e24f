/*
 * Told, for a placement id, whether that video placement has an ad available.
 */
package com.talvirio.sdk.export.listener;

public interface OnVideoPlacementAvailableListener {
    void onVideoPlacementAvailableListener(String placementId, boolean isAvailable);
}
