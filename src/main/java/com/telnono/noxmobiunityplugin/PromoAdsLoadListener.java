package com.telnono.noxmobiunityplugin;

/**
 * Implemented by Unity: whether promo ads loaded.
 */
public interface PromoAdsLoadListener {
    void loadSuccess();

    void failed(int code, String msg);
}
