// Stand-in for xUtils 2.x's com.lidroid.xutils.http.ResponseInfo, written for this project.
package com.lidroid.xutils.http;

/** A successful answer: its body in {@link #result}. */
public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
