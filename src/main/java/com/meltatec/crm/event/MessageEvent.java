/*
 * Event carrying a single int code, fixed at construction.
 */
package com.meltatec.crm.event;

/**
 * The app's one EventBus event; code 200 tells the login screen the password was reset.
 */
public class MessageEvent {
    public final int code;

    public MessageEvent(int code) {
        this.code = code;
    }
}
