/*
 * One placement entry from the server config. Only localDeveloperExtra can be changed after
 * creation; every other field has a getter alone.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

/**
 * 服务端配置的广告位，catalogKey 为所属分组，countDownTime 为限时剩余毫秒数
 */
public class PlacementEntity {
    private String placementKey;
    private String catalogKey;
    private int placementShowType;
    private boolean countDownEnable;
    /**
     * TimeLimitManager adds this to SystemClock.elapsedRealtime() to get an absolute end time, but
     * only when countDownEnable is true and this value is above 0. For example, 60000 read at
     * elapsed 5000 ends at 65000.
     */
    private long countDownTime;
    private ProductBean commodity;
    /**
     * The only writable field, through setLocalDeveloperExtra; it stays null until a caller sets
     * it.
     */
    private String localDeveloperExtra;

    public String getPlacementKey() {
        return placementKey;
    }

    public String getCatalogKey() {
        return catalogKey;
    }

    public int getPlacementShowType() {
        return placementShowType;
    }

    public boolean isCountDownEnable() {
        return countDownEnable;
    }

    public long getCountDownTime() {
        return countDownTime;
    }

    public ProductBean getCommodity() {
        return commodity;
    }

    public String getLocalDeveloperExtra() {
        return localDeveloperExtra;
    }

    public void setLocalDeveloperExtra(String localDeveloperExtra) {
        this.localDeveloperExtra = localDeveloperExtra;
    }
}
