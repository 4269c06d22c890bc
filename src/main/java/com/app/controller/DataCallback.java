/*
 * Base callback whose overloads pass down: the byte form drops the bytes, the error-code form
 * drops the code, and the single-argument form does nothing.
 */
package com.app.controller;

/**
 * 作用：面向接口的Callback
 */

public class DataCallback<T> {
    private boolean isAsync = false;
    public DataCallback() {
    }

    public DataCallback(boolean isAsync) {
        this.isAsync = isAsync;
    }

    public boolean isAsync() {
        return isAsync;
    }

    public void dataCallback(int errcode, T data) {
        dataCallback(data);
    }

    public void dataCallback(int errcode,T data,byte[] byteData){
        dataCallback(errcode,data);
    }

    /**
     * Empty by default, so a subclass that overrides none of the overloads ignores every result.
     */
    public void dataCallback(T data) {

    }
}
