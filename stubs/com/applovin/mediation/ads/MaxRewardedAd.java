// Stand-in for AppLovin MAX's rewarded ad (the ad network is not rebuilt): one instance per ad
// unit; as MaxFullscreenAd, and a shown ad calls onUserRewarded before hidden, with the amount of a
// "reward" segment of the unit id ("reward_reward5" grants 5), else 1.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MaxRewardedAd extends MaxFullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private static final Pattern REWARD_SEGMENT = Pattern.compile("(?:^|_)reward(\\d+)");

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd rewardedAd = instances.get(adUnitId);
        if (rewardedAd == null) {
            rewardedAd = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, rewardedAd);
        }
        return rewardedAd;
    }

    public void setListener(MaxRewardedAdListener listener) {
        setAdListener(listener);
    }

    @Override
    void onShown(MaxAd shownAd) {
        MaxAdListener listener = getAdListener();
        if (listener instanceof MaxRewardedAdListener) {
            Matcher rewardMatcher = REWARD_SEGMENT.matcher(shownAd.getAdUnitId());
            int amount = rewardMatcher.find() ? Integer.parseInt(rewardMatcher.group(1)) : 1;
            ((MaxRewardedAdListener) listener).onUserRewarded(shownAd, new MaxReward(amount));
        }
    }
}
