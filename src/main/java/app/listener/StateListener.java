/*
 * Receives three lifecycle notifications, none with arguments: start, pause and stop.
 */
package app.listener;

public interface StateListener {

    void onStart();

    void onPause();

    void onStop();
}
