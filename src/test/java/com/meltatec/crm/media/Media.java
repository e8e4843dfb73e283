/*
 * Helpers the media tests share. login restarts TestBackend and stores an access token got with
 * the password grant, as the app's own login does; picture draws and writes a JPEG; await runs
 * TestBackend.await for up to 10 s and then asserts, putting the latest toast into the failure
 * message.
 */
package com.meltatec.crm.media;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.meltatec.crm.TestBackend;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.network.NetworkConfig;
import app.util.PrefKeys;
import app.util.PrefsUtils;

/** What the media tests share: a logged-in member, a picture as a camera or gallery gives one, waiting. */
final class Media {

    private Media() {
    }

    /** Fresh backend; zhangsan (member M0001 of ORG001) logged in, as LoginActivity stores the token. */
    static void login() {
        TestBackend.restart();
        Map<String, Object> form = new HashMap<>();
        form.put("grant_type", "password");
        form.put("username", "local:zhangsan");
        form.put("password", "abc123456");
        // blockingFirst blocks until the token answer arrives; it must follow restart so the
        // request reaches the fresh backend.
        PrefsUtils.put(PrefKeys.accessTokenKey,
                NetworkConfig.getInstance().apiService.requestToken("zh_CN", form).blockingFirst().access_token);
    }

    /** A JPEG of width x height: a grey disc on white. */
    static File picture(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        // Radius is a third of the shorter side: 1200 x 1600 gives a disc of radius 400 centred at
        // (600, 800).
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 3f, paint);
        // Creates missing cache folders; its result is not checked, so a failure shows up as an
        // exception from the stream.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Runs the main looper until the condition holds (network and compression answer there). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        TestBackend.await(10_000, condition);
        // TestBackend.await's result is not used; checking the condition again makes a timeout
        // fail with the last toast in the message.
        assertTrue("last toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }
}
