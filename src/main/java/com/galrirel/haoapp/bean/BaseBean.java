package com.galrirel.haoapp.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A bean that parse fills from a JSONObject by key name.
 */
public abstract class BaseBean implements Serializable {

    public abstract void parse(JSONObject oj);

    /**
     * The value under key as a string; "" when the key is missing or null.
     */
    public String getStringFromJson(JSONObject oj, String key) {
        // isNull is true for a missing key and for a JSON null alike, so neither becomes the text
        // "null".
        return oj.isNull(key) ? "" : oj.optString(key);
    }

    /**
     * The value under key as a double (a numeric string is read too); 0 when missing or not a number.
     */
    public double getDoubleFromJson(JSONObject oj, String key) {
        double d = oj.optDouble(key, 0);
        // optDouble already gives 0 when the value is missing or not a number; this also turns a
        // value that reads as NaN into 0.
        return Double.isNaN(d) ? 0 : d;
    }
}
