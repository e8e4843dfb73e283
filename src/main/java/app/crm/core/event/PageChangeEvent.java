/*
 * A one-method callback type that carries no data; the call itself is the signal.
 */
package app.crm.core.event;

/**
 * Posted (sticky) when the web screen moves on to the next page; the subscriber runs onPageChange.
 */
public interface PageChangeEvent {
    void onPageChange();
}
