package com.talvirio.sdk.entity;

import java.util.List;

/**
 * The ad server's configuration of an app: its placements.
 */
public class SSPConfigurationEntity {
    private List<PlacementEntity> placements;

    public List<PlacementEntity> getPlacements() {
        return placements;
    }
}
