// Stand-in for xUtils 2.x's com.lidroid.xutils.http.RequestParams, written for this project.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of one request: query-string pairs go on the URL, body pairs into the form
 * body (String values) or a multipart body (when any value is a File).
 */
public class RequestParams {
    private final List<Object[]> queryParams = new ArrayList<Object[]>();
    private final List<Object[]> bodyParams = new ArrayList<Object[]>();

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new Object[] { name, value });
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[] { name, value });
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[] { name, file });
    }

    /** Pairs of {name, String value}. */
    public List<Object[]> getQueryParams() {
        return queryParams;
    }

    /** Pairs of {name, String or File value}. */
    public List<Object[]> getBodyParams() {
        return bodyParams;
    }

    public boolean hasFiles() {
        for (Object[] p : bodyParams) {
            if (p[1] instanceof File) {
                return true;
            }
        }
        return false;
    }
}
