/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.search.core.SearchResult, written for this
 * project: the base of the search results, with the error the callers check.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        /**
         * The SDK's ERRORNO has further codes, such as NETWORK_ERROR.
         */
        NO_ERROR, RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
