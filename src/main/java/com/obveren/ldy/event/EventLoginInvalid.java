/*
 * Immutable event holding one boolean flag, set once in the constructor and read by subscribers
 * through isInvalid.
 */
package com.obveren.ldy.event;

/**
 * Posted when the server refuses the token; true clears the stored login.
 */
public class EventLoginInvalid {

    private final boolean invalid;

    public EventLoginInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    public boolean isInvalid() {
        return invalid;
    }
}
