// Stand-in for AppLovin MAX's loaded ad (the ad network is not rebuilt). There is no network: what
// an ad unit answers is worked out from its id, and every MAX stand-in loads through loadError():
// - refused unit: an id that is empty or contains "fail" answers onAdLoadFailed with MaxError 204
//   "No Fill";
// - undisplayable unit: a full-screen ad whose id contains "noshow" loads, but its show answers
//   onAdDisplayFailed with MaxError -4205 "Ad Display Failed";
// - revenue (USD): the number of a "rev" segment ("inter_rev0.004" pays 0.004), else
//   (|id.hashCode()| % 100 + 1) / 10000, between 0.0001 and 0.01;
// - network name: the name of a "net" segment ("netMeta_inter" comes from "Meta"), else "AppLovin";
//   the network placement is the ad unit id. Segments are separated by "_".
package com.applovin.mediation;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MaxAd {
    private static final Pattern REVENUE_SEGMENT = Pattern.compile("(?:^|_)rev(\\d+(?:\\.\\d+)?)");
    private static final Pattern NETWORK_SEGMENT = Pattern.compile("(?:^|_)net([A-Za-z0-9]+)");

    private final String adUnitId;
    private final MaxAdFormat format;
    private final String placement;
    private final double revenue;
    private final String networkName;

    public MaxAd(String adUnitId, MaxAdFormat format, String placement) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.placement = placement;

        Matcher revenueMatcher = REVENUE_SEGMENT.matcher(adUnitId);
        this.revenue = revenueMatcher.find() ? Double.parseDouble(revenueMatcher.group(1))
                : (Math.abs(adUnitId.hashCode() % 100) + 1) / 10000.0;
        Matcher networkMatcher = NETWORK_SEGMENT.matcher(adUnitId);
        this.networkName = networkMatcher.find() ? networkMatcher.group(1) : "AppLovin";
    }

    /** The error a load of this unit answers, or null when the unit fills. */
    public static MaxError loadError(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId) || adUnitId.contains("fail")) {
            return new MaxError(204, "No Fill");
        }
        return null;
    }

    /** The error a show of this loaded full-screen unit answers, or null when it displays. */
    public static MaxError showError(String adUnitId) {
        return adUnitId.contains("noshow") ? new MaxError(-4205, "Ad Display Failed") : null;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getPlacement() {
        return placement;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + adUnitId + ", format=" + format + ", network=" + networkName
                + ", revenue=" + revenue + ", placement=" + placement + "}";
    }
}
