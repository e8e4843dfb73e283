/*
 * Keeps at most one server running across the JVM. restart stops the one an earlier test left,
 * starts a new one and records how to stop it. await pumps the main looper while polling a
 * condition, so the server's answers reach the app's callbacks.
 */
package com.meltatec.crm;

import android.net.Uri;

import com.meltatec.crm.server.Backend;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Starts the backend stand-in with fresh data on the loopback port of the app's server_url setting,
 * inside the Robolectric sandbox, so a test reads the same SmsGateway the server writes.
 */
public final class TestBackend {

    /** Test classes with other shadows run in another sandbox: the running server is kept JVM-wide. */
    private static final String RUNNING = "crm.test.backend";

    private TestBackend() {
    }

    public static synchronized Backend restart() {
        // Stored as a plain Runnable because each sandbox loads its own Backend class. Runnable
        // comes from the JDK and is the same type in every sandbox, so the instanceof check still
        // matches.
        Object running = System.getProperties().get(RUNNING);
        if (running instanceof Runnable) {
            ((Runnable) running).run();
        }
        Backend backend = Backend.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
        System.getProperties().put(RUNNING, (Runnable) backend::stop);
        return backend;
    }

    /**
     * Requests answer on the main looper: runs it until done holds or millis pass, and tells
     * whether done holds.
     */
    public static boolean await(long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        // Each round runs pending main-looper work, checks done, then sleeps 20 ms so background
        // threads can progress.
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last pass after the deadline, so an answer that arrived during the final sleep still
        // counts.
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }
}
