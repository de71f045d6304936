/*
 * Immutable event carrying one int code; PersonalFragment posts it with 1000 after a logout
 * succeeds.
 */
package com.obveren.ldy.event;

/**
 * Posted to close screens; 1000 closes the open screens when the login is no longer valid.
 */
public class EventClose {

    private final int which;

    public EventClose(int which) {
        this.which = which;
    }

    public int getWhich() {
        return which;
    }
}
