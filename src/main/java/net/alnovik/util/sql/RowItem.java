/*
 * A mutable key/value pair of strings; the no-argument constructor leaves both fields null.
 */
package net.alnovik.util.sql;

/** 模型的一个字段值
 */
public class RowItem {
    public String key;
    public String value;

    public RowItem() {
    }

    public RowItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
