/*
 * Wraps a JSON configuration string and reads string fields from it, with getVersion reading the
 * "version" field.
 */
package com.telnono.noxpayplus.iaplib.config.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseConfig {


    private static final String FIELD_VERSION = "version";


    protected JSONObject jsonObject;

    /**
     * A null or unparseable config leaves jsonObject null, so get returns null for every key.
     */
    public BaseConfig(String config) {
        if (config != null) {
            try {
                jsonObject = new JSONObject(config);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getVersion() {
        return get(FIELD_VERSION);
    }

    protected String get(String key) {
        if (jsonObject != null) {
            try {
                return jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing key throws an exception naming the key, unlike a bad parse, which only
                // yields nulls.
                throw new RuntimeException("missing the config value key = " + key);
            }
        }
        return null;
    }
}
