// Stand-in for xUtils 2.x's com.lidroid.xutils.exception.HttpException, written for this project.
package com.lidroid.xutils.exception;

/** Why a request failed: a connection error, or an answer outside 2xx. */
public class HttpException extends Exception {
    /**
     * This stub keeps only a message and cause; the xUtils class also carries an exception code.
     */
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
