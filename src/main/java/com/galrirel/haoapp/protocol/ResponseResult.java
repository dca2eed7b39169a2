/*
 * Serializable holder for a server response's code and message. It has a no-argument constructor
 * and setters so that it can be filled field by field.
 */
package com.galrirel.haoapp.protocol;

import java.io.Serializable;

/**
 * The server's answer envelope: code ("0" for success) and message; subclasses add data.
 */
public class ResponseResult implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable for as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String code;
    private String message;

    public ResponseResult() {
    }

    public ResponseResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
