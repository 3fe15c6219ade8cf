/*
 * Wraps a possibly null value; isEmpty and isNotEmpty are exact opposites, and get returns null
 * when the wrapper is empty instead of throwing.
 */
package com.ellelor.findme.model;

import android.support.annotation.Nullable;

public class Optional<M> {

    private final M optional;

    public Optional(@Nullable M optional) {
        this.optional = optional;
    }

    public M get() {
        return optional;
    }

    public boolean isEmpty() {
        return optional == null;
    }

    public boolean isNotEmpty() {
        return optional != null;
    }
}
