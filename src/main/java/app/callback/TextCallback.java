/*
 * Receives an operation's outcome: completion with no data, or failure with a message.
 */
package app.callback;

public interface TextCallback {
    void onComplete();

    void onFailure(String message);
}
