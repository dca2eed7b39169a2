/*
 * A contract for loading an object's state from a JSON string or JSONObject and writing it back as
 * JSON text.
 */
package net.alnovik.util.json;

import org.json.JSONObject;

/**
 * 通过 fromJson, toJson 进行序列化
 */
public interface JsonSerializable {
    public void fromJson(String json);

    public void fromJson(JSONObject jsonObject);

    /**
     * 对象转为json字符串
     */
    public String toJson();
}
