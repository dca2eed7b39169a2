// Stand-in for xUtils 2.x's com.lidroid.xutils.HttpUtils,
// written for this project.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends a request with HttpURLConnection on a background thread and hands the outcome to the
 * callback on the main thread. Query-string params go on the URL; body params form a
 * form-urlencoded body, or a multipart/form-data body when a file is among them.
 */
public class HttpUtils {
    /**
     * Requests run on an unbounded pool of threads here, whereas xUtils 2.x runs them on a fixed
     * pool of three threads by default.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });

    /** Requests sent and not yet handed to the main looper; tests wait for it to reach 0. */
    private static final AtomicInteger PENDING = new AtomicInteger();

    public static int pending() {
        return PENDING.get();
    }

    private int connectTimeout = 15000;
    private int readTimeout = 15000;

    public HttpUtils configTimeout(int timeout) {
        connectTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        readTimeout = timeout;
        return this;
    }

    /**
     * Returns nothing here, while xUtils 2.x returns an HttpHandler through which the request can
     * be cancelled.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, RequestParams params,
            final RequestCallBack<String> callBack) {
        final RequestParams p = params != null ? params : new RequestParams();
        final Handler main = new Handler(Looper.getMainLooper());
        callBack.onStart();
        PENDING.incrementAndGet();
        EXECUTOR.execute(() -> {
            HttpURLConnection conn = null;
            try {
                // Each request is tried once and never answered from a cache here; xUtils 2.x
                // retries failed requests and by default caches GET responses.
                conn = (HttpURLConnection) new URL(withQuery(url, p.getQueryParams())).openConnection();
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(readTimeout);
                conn.setRequestMethod(method.name());
                if (method == HttpRequest.HttpMethod.POST) {
                    final long sent = writeBody(conn, p);
                    // Upload progress is reported once, after the whole body has been written,
                    // rather than in steps as the transfer goes on, as xUtils 2.x does.
                    main.post(() -> callBack.onLoading(sent, sent, true));
                }
                final int status = conn.getResponseCode();
                boolean ok = status >= 200 && status < 300;
                InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
                byte[] body = in != null ? readAll(in) : new byte[0];
                final String text = new String(body, charset(conn.getContentType()));
                if (ok) {
                    final long total = body.length;
                    main.post(() -> {
                        callBack.onLoading(total, total, false);
                        callBack.onSuccess(new ResponseInfo<String>(text));
                    });
                } else {
                    final String msg = text.isEmpty() ? "HTTP " + status : text;
                    main.post(() -> callBack.onFailure(new HttpException("HTTP " + status, null), msg));
                }
            } catch (final IOException | RuntimeException e) {
                main.post(() -> callBack.onFailure(new HttpException(String.valueOf(e), e), String.valueOf(e.getMessage())));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                PENDING.decrementAndGet();
            }
        });
    }

    private static String withQuery(String url, List<Object[]> query) throws IOException {
        if (query.isEmpty()) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + urlEncoded(query);
    }

    private static String urlEncoded(List<Object[]> pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Object[] pair : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(String.valueOf(pair[0]), "UTF-8")).append('=');
            if (pair[1] != null) {
                sb.append(URLEncoder.encode(String.valueOf(pair[1]), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /** Writes the POST body and returns its length in bytes. */
    private static long writeBody(HttpURLConnection conn, RequestParams p) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (p.hasFiles()) {
            String boundary = "----xutils" + Long.toHexString(System.nanoTime());
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (Object[] pair : p.getBodyParams()) {
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair[0] + "\"";
                if (pair[1] instanceof File) {
                    File f = (File) pair[1];
                    body.write((head + "; filename=\"" + f.getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    try (InputStream in = new FileInputStream(f)) {
                        body.write(readAll(in));
                    }
                } else {
                    body.write((head + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
                            + (pair[1] == null ? "" : pair[1])).getBytes("UTF-8"));
                }
                body.write("\r\n".getBytes("UTF-8"));
            }
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } else {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            body.write(urlEncoded(p.getBodyParams()).getBytes("UTF-8"));
        }
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(body.size());
        try (OutputStream out = conn.getOutputStream()) {
            body.writeTo(out);
        }
        return body.size();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring(8).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }
}
