package com.galrirel.haoapp.baidu;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * HTTP GET helper (used by MapImageView for the static map picture).
 */
public enum HttpClientImp {
    /**
     * The single instance of the enum holds no per-request state.
     */
    INSTANCE;

    private static final int TIMEOUT_MS = 10000;

    /**
     * GETs url with params as its query string and the given headers (either may be null); returns
     * the response body, which the caller closes. Throws IOException on a failed connection or an
     * error status.
     */
    public InputStream getForStream(String url, Map<String, String> headers, List<NameValuePair> params)
            throws IOException {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (NameValuePair p : params) {
                // Names and values are form-encoded in UTF-8, so a space becomes '+'. A null value
                // throws from URLEncoder.
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(p.getName(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
        }
        // Adds '&' when url already has a query: "p?a=1" with b=2 gives "p?a=1&b=2".
        String full = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
        // Connecting and reading each have their own 10-second limit.
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        // This call sends the request; any status below 400, redirects included, counts as
        // success.
        int code = conn.getResponseCode();
        if (code >= 400) {
            conn.disconnect();
            // The message holds url without the added query.
            throw new IOException("HTTP " + code + " for " + url);
        }
        // The connection is not disconnected here; closing the stream is up to the caller.
        return conn.getInputStream();
    }
}
