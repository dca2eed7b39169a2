/*
 * A goods category bean whose two public string fields parse fills from a JSON object, also
 * reachable through getters and setters.
 */
package com.galrirel.haoapp.bean;

import org.json.JSONObject;

/**
 * A goods category (cat_id, cat_name) as the category lists send it.
 */
public class GoodsCategorys extends BaseBean {
    public String cat_id;
    public String cat_name;

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    @Override
    public void parse(JSONObject oj) {
        // A missing or JSON-null key leaves the field as an empty string, never null.
        cat_id = getStringFromJson(oj, "cat_id");
        cat_name = getStringFromJson(oj, "cat_name");
    }
}
