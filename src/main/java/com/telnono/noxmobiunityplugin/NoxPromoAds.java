/*
 * Wraps the PromoAds API in a singleton: loading ads for a placement, checking availability,
 * getting a PromoAd and reporting clicks and impressions against Unity's current activity. adInfo
 * turns an ad's tracking, source and cache fields into a JSON string for the caller. getUrl copies
 * the cached source file to a sibling path ending in .mp4 and returns that path. Load success and
 * failure are relayed to a PromoAdsLoadListener, and the SDK's cached callback is ignored.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.PromoAds;
import com.talvirio.sdk.ads.entity.PromoAd;
import com.talvirio.sdk.ads.promo.listener.OnPromoAdsLoadListener;
import com.talvirio.sdk.export.entity.AdSize;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoxPromoAds {
        private static NoxPromoAds instance;
        public static NoxPromoAds getInstance() {
            if (instance == null) {
                instance = new NoxPromoAds();
            }
            return instance;
        }
        public void adClick(PromoAd ad) {
            // Uses UnityPlayer.currentActivity, not the plugin's getCurrentActivity used by the
            // other handlers.
            PromoAds.adClick(UnityPlayer.currentActivity,ad);
        }
        public void adImpression(PromoAd ad) {
            PromoAds.adImpression(UnityPlayer.currentActivity,ad);
        }
        /**
         * The object is serialized after the catch, so if a put throws, the keys added before it
         * are still returned. impressionTracks keeps the order of getImpressionTracks.
         */
        public String adInfo(PromoAd ad) {
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("clickTrackLink", ad.getClickTrackLink());
                jsonObject.put("impressionTrackLink", ad.getImpressionTrackLink());
                JSONArray jsonArray=new JSONArray();
                for(String impressionTrack:ad.getImpressionTracks()){
                    jsonArray.put(impressionTrack);
                }
                jsonObject.put("impressionTracks", jsonArray);
                jsonObject.put("adSourceUrl", ad.getAdSourceUrl());
                jsonObject.put("adSourceType", ad.getAdSourceType());
                jsonObject.put("adName", ad.getAdName());
                jsonObject.put("adPackageName", ad.getAdPackageName());
                jsonObject.put("adSourceCachePath", ad.getAdSourceCachePath());
                jsonObject.put("isLoadSuccess", ad.isLoadSuccess());
                jsonObject.put("isCacheSuccess", ad.isCacheSuccess());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
        public String getAdName(PromoAd ad) {
            return ad.getAdName();
        }
        public PromoAd getPromoAd(String placementId) {
            return PromoAds.getPromoAd(placementId);
        }
        /**
         * For a cache path such as cache/ad1, the file is copied to cache/ad1.mp4, overwriting any
         * earlier copy on each call, and that path is returned. It is returned even when the copy
         * threw, because the exception is only printed.
         */
        public String getUrl(PromoAd ad) {
            String cachePath=ad.getAdSourceCachePath();
            File cachedFile=new File(cachePath);
            String path=cachePath+".mp4";
            File mp4File=new File(path);
            try {
                copyFileUsingFileStreams( cachedFile, mp4File);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return mp4File.getPath();
        }
        public boolean isAvailable(String placementId) {
            return PromoAds.hasAvailableAd( placementId );
        }
        public void loadPromoAds( String placementId, int width, int height, int fix, final PromoAdsLoadListener listener) {
            AdSize size=new  AdSize();
            size.setHeight( height );
            size.setWidth( width );
            size.setFixedSize( fix );
            // The listener gets loadSuccess, or failed with the SDK's code and message.
            PromoAds.loadPromoAds(placementId, new OnPromoAdsLoadListener() {
                @Override
                public void onPromoAdsLoadSuccess() {
                    listener.loadSuccess();
                }
                @Override
                public void onPromoAdsLoadFailed( int code, String message) {
                    listener.failed( code, message );
                }
                @Override
                public void onPromoAdsCached() {}
            });
        }
        public void loadPromoAds( String placementId, final PromoAdsLoadListener listener) {
            // Same relay as the sized overload, without building an AdSize.
            PromoAds.loadPromoAds(placementId, new OnPromoAdsLoadListener() {
                @Override
                public void onPromoAdsLoadSuccess() {
                    listener.loadSuccess();
                }
                @Override
                public void onPromoAdsLoadFailed( int code, String message) {
                    listener.failed( code, message );
                }
                @Override
                public void onPromoAdsCached() {}
            });
        }
        /**
         * Copies in 1024-byte chunks until read returns -1, writing only bytesRead bytes each
         * time. A 2500-byte file is written as 1024, 1024 and 452. FileOutputStream truncates an
         * existing destination, and both streams are closed in finally even when a read or write
         * fails.
         */
        private static void copyFileUsingFileStreams(File source, File dest) throws IOException {
            InputStream input = null;
            OutputStream output = null;
            try {
                input = new FileInputStream(source);
                output = new FileOutputStream(dest);
                byte[] buf = new byte[1024];
                int bytesRead;
                while ((bytesRead = input.read(buf)) != -1) {
                    output.write(buf, 0, bytesRead);
                }
            } finally {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            }
        }
    }
