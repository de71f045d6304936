/*
 * Immutable event holding one int code chosen by the poster; subscribers read it through getWhich
 * to pick what to reload.
 */
package com.obveren.ldy.event;

/**
 * Posted to reload data: 3001 the missions, 3000 the transport records, 3002 a transport on its way.
 */
public class EventRefresh {

    private final int which;

    public EventRefresh(int which) {
        this.which = which;
    }

    public int getWhich() {
        return which;
    }
}
