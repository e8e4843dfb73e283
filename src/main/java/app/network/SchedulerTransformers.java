/*
 * Gives Observable chains one shared transformer. It subscribes on the IO scheduler, so the
 * upstream work runs off the main thread, and it observes on the Android main thread, so
 * downstream operators and subscribers may touch views.
 */
package app.network;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a request on the IO threads and hands its answer to the main thread.
 */
public final class SchedulerTransformers {

    private SchedulerTransformers() {
    }

    public static <T> ObservableTransformer<T, T> applySchedulers(Object owner) {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
