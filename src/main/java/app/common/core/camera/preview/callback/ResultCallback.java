/*
 * A one-method callback that hands back a camera action's result as text.
 */
package app.common.core.camera.preview.callback;

/**
 * Reports the outcome of a camera action: "true" when it succeeded.
 */
public interface ResultCallback {
    void onResult(String data);
}
