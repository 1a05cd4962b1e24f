/*
 * Describes one downloadable asset. url, fileType and hash have getters only, so no code here ever
 * sets them. materialKey, modeType and cachedPath also have setters.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

/**
 * 素材：服务端给出 url、fileType、hash（SHA-256），下载后记录本地路径
 */
public class MaterialBean {
    private String url;
    private String fileType;
    private String hash;
    private String materialKey;
    private int modeType;
    /**
     * Null until a caller records a local path with setCachedPath. A null here means the asset has
     * not been stored locally.
     */
    private String cachedPath;

    public String getUrl() {
        return url;
    }

    public String getFileType() {
        return fileType;
    }

    public String getHash() {
        return hash;
    }

    public String getMaterialKey() {
        return materialKey;
    }

    public void setMaterialKey(String materialKey) {
        this.materialKey = materialKey;
    }

    public int getModeType() {
        return modeType;
    }

    public void setModeType(int modeType) {
        this.modeType = modeType;
    }

    public String getCachedPath() {
        return cachedPath;
    }

    public void setCachedPath(String cachedPath) {
        this.cachedPath = cachedPath;
    }
}
