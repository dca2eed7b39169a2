/*
 * Stand-in for the Baidu map SDK interface
 * com.baidu.mapapi.search.sug.OnGetSuggestionResultListener, written for this project.
 */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
