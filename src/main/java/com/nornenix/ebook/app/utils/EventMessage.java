/*
 * Carries a string tag, an optional typed payload and optional extra arguments between EventBus
 * senders and receivers.
 */
package com.nornenix.ebook.app.utils;

/**
 * The EventBus payload. Type, action and key are one field under three names.
 */
public class EventMessage<T> {
    /**
     * Backs getType, getAction and getKey alike, so setting any one of them overwrites the other
     * two.
     */
    private String type;
    private T data;
    private Object[] params;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return type;
    }

    public void setAction(String action) {
        this.type = action;
    }

    public String getKey() {
        return type;
    }

    public void setKey(String key) {
        this.type = key;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Object[] getParams() {
        return params;
    }

    /**
     * Varargs: setParams("a", 1) stores a two-element array, and a call with no arguments stores
     * an empty array.
     */
    public void setParams(Object... params) {
        this.params = params;
    }
}
