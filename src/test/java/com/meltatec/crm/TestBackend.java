package com.meltatec.crm;

import android.net.Uri;

import com.meltatec.crm.server.Backend;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the backend stand-in with fresh data on the loopback port of the app's server_url setting,
 * inside the Robolectric sandbox, so a test reads the same SmsGateway the server writes.
 */
public final class TestBackend {

    private static Backend backend;

    private TestBackend() {
    }

    public static synchronized Backend restart() {
        if (backend != null) {
            backend.stop();
        }
        backend = Backend.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
        return backend;
    }
}
