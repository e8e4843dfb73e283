package com.meltatec.crm;

import android.net.Uri;

import com.meltatec.crm.server.Backend;

import org.robolectric.RuntimeEnvironment;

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
        Object running = System.getProperties().get(RUNNING);
        if (running instanceof Runnable) {
            ((Runnable) running).run();
        }
        Backend backend = Backend.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
        System.getProperties().put(RUNNING, (Runnable) backend::stop);
        return backend;
    }
}
