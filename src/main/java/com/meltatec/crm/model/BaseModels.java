/*
 * Generic wrapper that responses are parsed into; the public fields and the getters read the same
 * values.
 */
package com.meltatec.crm.model;

/**
 * The backend's common answer: a code (200 is success), a message and the data.
 */
public class BaseModels<T> {
    public int code;
    public String message;
    /**
     * T is the payload type that each caller picks.
     */
    public T datas;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getDatas() {
        return datas;
    }
}
