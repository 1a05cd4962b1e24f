/*
 * App-open ad entity with no fields of its own. clone returns the result of NoxAd's clone cast to
 * AppOpenAd, or null if that throws CloneNotSupportedException.
 */
package com.talvirio.sdk.ads.entity;

public class AppOpenAd extends NoxAd implements Cloneable{


    @Override
    public Object clone() {
        AppOpenAd copy = null;
        try
        {
            copy = (AppOpenAd) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }

        return copy;
    }
}
