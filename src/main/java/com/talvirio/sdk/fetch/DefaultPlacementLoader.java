package com.talvirio.sdk.fetch;

import android.content.Context;

import com.talvirio.sdk.R;
import com.talvirio.sdk.data.builder.EntityBuilder;
import com.talvirio.sdk.entity.PlacementEntity;

/**
 * The placement config bundled with the SDK, used when no config was stored for a placement.
 */
public class DefaultPlacementLoader {

    public PlacementEntity loadPlacement(Context context, String placementId) {
        String jsonData = context.getString(R.string.app_open_inter_def_config);
        return new EntityBuilder<>(PlacementEntity.class, null).withJson(0, jsonData).build();
    }
}
