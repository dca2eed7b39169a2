/*
 * fromJson walks the annotated fields of the runtime class and its superclasses up to JsonModel,
 * setting each from its key. toJSONObject walks the same fields to build an object. Nested lists
 * recurse into item models, each made by its no-arg constructor. JSON errors become
 * IllegalArgumentException when reading, and reflection failures become IllegalStateException.
 */
package net.alnovik.util.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the fields marked @JsonColumn by reflection. The key is the column's name, or
 * the field name when the name is empty. Supported field types: String, int, long, double,
 * boolean and List of a JsonModel subclass. A missing key leaves the field as it is, unless the
 * column is marked require, which fails the read.
 * It has no bean getters or setters, so fastjson maps subclasses by their public fields alone.
 */
public abstract class JsonModel implements JsonSerializable, Serializable {

    @Override
    public void fromJson(String json) {
        try {
            fromJson(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        try {
            for (Field f : columns()) {
                String key = key(f);
                // isNull is true both for an absent key and for an explicit JSON null, so a null
                // value is treated as missing: it is skipped, or it fails the read for a required
                // column.
                if (jsonObject.isNull(key)) {
                    if (f.getAnnotation(JsonColumn.class).require()) {
                        throw new IllegalArgumentException("missing " + key);
                    }
                    continue;
                }
                // A field of any other type is left untouched when reading, though toJSONObject
                // still writes its value.
                Class<?> t = f.getType();
                if (t == String.class) {
                    // getString turns a number or boolean into text, e.g. 5 becomes "5".
                    f.set(this, jsonObject.getString(key));
                } else if (t == int.class) {
                    // getInt also accepts numeric strings and truncates doubles, e.g. "7" or 7.9
                    // both give 7.
                    f.setInt(this, jsonObject.getInt(key));
                } else if (t == long.class) {
                    f.setLong(this, jsonObject.getLong(key));
                } else if (t == double.class) {
                    f.setDouble(this, jsonObject.getDouble(key));
                } else if (t == boolean.class) {
                    f.setBoolean(this, jsonObject.getBoolean(key));
                } else if (List.class.isAssignableFrom(t)) {
                    // The field must declare its type argument, e.g. List<Item>, and Item needs a
                    // no-arg constructor.
                    Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
                    JSONArray array = jsonObject.getJSONArray(key);
                    List<Object> list = new ArrayList<Object>();
                    for (int i = 0; i < array.length(); i++) {
                        JsonModel m = (JsonModel) item.getDeclaredConstructor().newInstance();
                        m.fromJson(array.getJSONObject(i));
                        list.add(m);
                    }
                    // A new list replaces the field; an empty array gives an empty list.
                    f.set(this, list);
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toJson() {
        return toJSONObject().toString();
    }

    /**
     * Package-private, so nested models become objects directly instead of strings parsed again.
     */
    JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            for (Field f : columns()) {
                Object v = f.get(this);
                // List elements must be JsonModel instances; each becomes a nested object.
                if (v instanceof List) {
                    JSONArray array = new JSONArray();
                    for (Object m : (List<?>) v) {
                        array.put(((JsonModel) m).toJSONObject());
                    }
                    v = array;
                }
                // Null fields are left out, so a later read sees them as missing.
                if (v != null) {
                    o.put(key(f), v);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private List<Field> columns() {
        List<Field> fields = new ArrayList<Field>();
        // Subclass fields come first, then each superclass's fields, stopping before JsonModel
        // itself.
        for (Class<?> c = getClass(); c != JsonModel.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(JsonColumn.class) && !Modifier.isStatic(f.getModifiers())) {
                    // setAccessible lets private and protected columns be read and written.
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static String key(Field f) {
        String name = f.getAnnotation(JsonColumn.class).name();
        // For @JsonColumn(name = "id") on a field userId the key is id; with an empty name it
        // would be userId.
        return name.length() > 0 ? name : f.getName();
    }
}
