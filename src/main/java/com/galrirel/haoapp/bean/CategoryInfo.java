/*
 * Plain holder for two lists: categories with id, name and cat_pid strings, and attributes pairing
 * a name with a field.
 */
package com.galrirel.haoapp.bean;

import java.util.List;

public class CategoryInfo {

    public List<Category> categoryList;

    public List<Attribute> attributeList;


    public static class Category {

        public String cat_id;

        public String cat_name;

        public String cat_pid;
    }

    public static class Attribute {

        public String attribute_name;

        public String attribute_field;

    }
}
