/*
 * Keeps the one open spinner dialog in the shared instance. show closes any earlier dialog before
 * building a title-less one around a ProgressBar, and dismiss clears the field so later calls do
 * nothing.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * One app-wide loading spinner that the user cannot dismiss; show replaces any one still open.
 */
public class LoadingDialog {

    private static final LoadingDialog instance = new LoadingDialog();

    private Dialog dialog;

    public static LoadingDialog getInstance() {
        return instance;
    }

    /**
     * The context must be an activity.
     */
    public void show(Context context) {
        dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        // Back presses and outside taps cannot close it; only dismiss does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
