/*
 * Shows toasts from any thread: each show method ends in showToast, which posts to a main-looper
 * Handler so toasts are built and shown on the main thread. Only the last toast is kept in
 * currentToast and is cancelled before the next is shown, so rapid calls replace rather than
 * queue. Resource-id variants fall back to showing the id number when lookup fails, and null
 * messages appear as "null".
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.meltatec.crm.MyApplication;
import com.meltatec.crm.networks.Profile;

import app.EnvConfig;

public final class ToastUtils {
    /**
     * Created in the static block below, before any show method can run.
     */
    public static final Handler mainHandler;
    public static Toast currentToast;

    public static Toast getCurrentToast() {
        return currentToast;
    }

    public static Toast setCurrentToast(Toast toast) {
        currentToast = toast;

        return currentToast;
    }

    public static void showLong(CharSequence msg) {
        showToast(msg == null ? "null" : msg, Toast.LENGTH_LONG);
    }

    public static void showLong(int resId) {
        showText(resId, Toast.LENGTH_LONG);
    }

    /**
     * Any exception during lookup, such as a missing id, is caught and the toast shows the id
     * digits instead, e.g. resId 42 shows "42".
     */
    public static void showText(final int resId, final int duration) {
        try {
            Resources resource = MyApplication.getAppContext().getResources();
            CharSequence msg = resource.getText(resId);
            showToast(msg, duration);
        } catch (Exception e) {
            showToast(String.valueOf(resId), duration);
        }
    }

    public static void showFormatted(int resId, int duration, Object... args) {
        try {
            Resources resource = MyApplication.getAppContext().getResources();
            CharSequence msg = resource.getText(resId);
            // A format mismatch in String.format throws inside the try, so it also falls back to
            // showing the id number.
            showToast(String.format(msg.toString(), args), duration);
        } catch (Exception e) {
            showToast(String.valueOf(resId), duration);
        }
    }

    public static void showShortFormatted(int resId, Object... args) {
        showFormatted(resId, Toast.LENGTH_SHORT, args);
    }

    public static void showLongFormatted(int resId, Object... args) {
        showFormatted(resId, Toast.LENGTH_LONG, args);
    }

    public static void showToast(final CharSequence msg, final int duration) {
        mainHandler.post(new Runnable() {
            @Override
            @SuppressLint("ShowToast")
            public void run() {
                // Cancel then replace runs on the main thread, so no two posted runs interleave
                // between these steps.
                cancelCurrentToast();
                setCurrentToast(Toast.makeText(MyApplication.getAppContext(), msg, duration));
                getCurrentToast().show();
            }
        });
    }

    public static void showFormatted(String msg, int duration, Object... args) {
        if (msg != null) {
            // A bad pattern throws IllegalFormatException to the caller here, since unlike the
            // resource variant nothing catches it.
            String formattedMsg = String.format(msg, args);
            if (formattedMsg != null) {
                msg = formattedMsg;
            }
        }

        if (msg == null) {
            msg = "null";
        }

        showToast(msg, duration);
    }

    public static void showLongFormatted(String formatedMsg, Object... args) {
        showFormatted(formatedMsg, Toast.LENGTH_LONG, args);
    }

    static {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void cancelCurrentToast() {
        if (getCurrentToast() != null) {
            getCurrentToast().cancel();
        }
    }

    public static void showShort(CharSequence msg) {
        showToast(msg == null ? "null" : msg, Toast.LENGTH_SHORT);
    }

    public static void showShort(int resId) {
        showText(resId, Toast.LENGTH_SHORT);
    }

    public static void showShortFormatted(String formatedMsg, Object... args) {
        showFormatted(formatedMsg, Toast.LENGTH_SHORT, args);
    }

    /**
     * 调试的时候可用该方法，非调试模式直接不会弹出任何东西
     */
    public static void debugShow(String format, Object... args) {
        // Compares against Profile.prod, so every other environment, not only debug, shows the
        // toast.
        if (EnvConfig.env != Profile.prod) {
            showFormatted(format, Toast.LENGTH_SHORT, args);
        }
    }
}
