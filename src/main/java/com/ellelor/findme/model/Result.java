/*
 * Holds an int state, a message and data; the fields have no setters, and optional wraps data,
 * null included, in a new Optional on each call.
 */
package com.ellelor.findme.model;

public class Result<T> {

    int state;

    String message;

    T data;

    public T data() {
        return data;
    }

    public String message() {
        return message;
    }

    public Optional<T> optional() {
        return new Optional<>(data);
    }

    public int state() {
        return state;
    }
}
