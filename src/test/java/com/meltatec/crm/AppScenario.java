/*
 * Drives the app under Robolectric one screen at a time. Each pass builds the activity named by
 * the previous intent, runs its main-looper work, prints its view tree, and taps the confirm
 * button of any dialog still showing. It then takes the next activity that screen started. The
 * loop ends when a screen starts nothing or after five screens, and the last activity built is the
 * one drawn to the PNG.
 */
package com.meltatec.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a *Test: surefire skips it; RunApp runs it. Starts the backend stand-in, then launches the LAUNCHER activity as a home screen
 * would, prints each screen (view ids and texts), accepts the agreement dialog, follows the screens
 * the app opens, and saves the last one as a PNG where native graphics runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppScenario {
    @Test
    public void launch() throws Exception {
        TestBackend.restart();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // Capped at five passes so screens that keep starting one another cannot keep the run
        // going.
        for (int screens = 0; intent != null && screens < 5; screens++) {
            System.out.println("== " + intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Runs work the screen posted to the main looper, so it has happened before the tree
            // is printed and the dialog is checked.
            ShadowLooper.idleMainLooper();
            dump(activity.getWindow().getDecorView(), "");
            // Only the most recent dialog is examined, and only while it still shows. A dialog
            // without button_confirm is printed but left open.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("-- dialog");
                dump(dialog.getWindow().getDecorView(), "");
                View confirm = dialog.findViewById(R.id.button_confirm);
                if (confirm != null) {
                    System.out.println("-- tap " + ((TextView) confirm).getText());
                    confirm.performClick();
                    ShadowLooper.idleMainLooper();
                }
            }
            // getNextStartedActivity consumes the intent, and null ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // RunApp sets this property. Under LEGACY graphics drawing produces no pixels, so no file
        // is written.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("no screenshot: native graphics unavailable on " + System.getProperty("os.arch"));
            return;
        }
        String out = System.getProperty("app.screenshot", "target/screenshot.png");
        View content = activity.findViewById(android.R.id.content);
        // Both sides are at least 1 because createBitmap rejects a zero width or height, as a view
        // that was never laid out would have.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, content.getWidth()), Math.max(1, content.getHeight()),
                Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bmp));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot " + bmp.getWidth() + "x" + bmp.getHeight() + " -> " + new File(out).getAbsolutePath());
    }

    private static void dump(View v, String indent) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Only positive ids are looked up by name, and a failed lookup prints nothing.
        String id = v.getId() != View.NO_ID && v.getId() > 0 ? safeName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View v) {
        // getResourceEntryName throws for ids that have no resource entry, such as ones generated
        // at run time. Those views print without a name.
        try { return " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return ""; }
    }
}
