// Stand-in for xUtils 2.x's com.lidroid.xutils.http.client.HttpRequest (its HttpMethod enum), written for this project.
package com.lidroid.xutils.http.client;

public final class HttpRequest {
    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
