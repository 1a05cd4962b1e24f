// Stand-in for AppLovin MAX's adapter response parameters (the ad network is not rebuilt): the
// two values the SDK's hook logs.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public interface MaxAdapterResponseParameters {
    String getThirdPartyAdPlacementId();

    Bundle getServerParameters();
}
