/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.search.sug.SuggestionSearchOption, written
 * for this project from the app's callers.
 */
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {
    String keyword;
    String city;

    public SuggestionSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SuggestionSearchOption city(String city) {
        this.city = city;
        return this;
    }
}
