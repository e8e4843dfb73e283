/*
 * Small working replacement for RxPermissions (com.tbruyelle.rxpermissions2), which the Maven registry does
 * not serve; written from the app's calls. Permissions already granted are emitted at once; the others go
 * through the platform's permission request, made by a headless fragment whose onRequestPermissionsResult
 * emits the outcome.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Emits one Permission per name asked, then completes. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(emitter -> request(permissions, new Results() {
            @Override
            public void each(Permission permission) {
                emitter.onNext(permission);
            }

            @Override
            public void done() {
                emitter.onComplete();
            }
        }));
    }

    /**
     * Emits one Permission for all the names asked: granted when all are granted, with a rationale when
     * any denied one still has one.
     */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.create(emitter -> {
            final List<Permission> results = new ArrayList<>();
            request(permissions, new Results() {
                @Override
                public void each(Permission permission) {
                    results.add(permission);
                }

                @Override
                public void done() {
                    List<String> names = new ArrayList<>();
                    boolean granted = true;
                    boolean rationale = false;
                    for (Permission permission : results) {
                        names.add(permission.name);
                        granted &= permission.granted;
                        rationale |= permission.shouldShowRequestPermissionRationale;
                    }
                    emitter.onNext(new Permission(TextUtils.join(", ", names), granted, rationale));
                    emitter.onComplete();
                }
            });
        });
    }

    /** Already granted permissions are handed over at once, the others once the user has answered. */
    private void request(String[] permissions, Results results) {
        List<String> asked = new ArrayList<>();
        for (String name : permissions) {
            if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                results.each(new Permission(name, true, false));
            } else {
                // Unlike RxPermissions, which reports a permission revoked by policy as denied
                // without asking, this asks the platform for every permission not yet granted.
                asked.add(name);
            }
        }
        if (asked.isEmpty()) {
            results.done();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.asked = asked;
        fragment.results = results;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        fragment.requestPermissions(asked.toArray(new String[0]), RequestFragment.REQUEST_CODE);
    }

    interface Results {
        void each(Permission permission);

        void done();
    }

    /** Headless fragment that asks the platform and hands back what the user chose. */
    public static class RequestFragment extends Fragment {

        static final int REQUEST_CODE = 42;

        List<String> asked;
        Results results;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE || results == null) {
                return;
            }
            // An interrupted request answers with no results: what it does not grant counts as denied
            List<String> answered = Arrays.asList(permissions);
            for (String name : asked) {
                int i = answered.indexOf(name);
                boolean isGranted = i >= 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                results.each(new Permission(name, isGranted, !isGranted && shouldShowRequestPermissionRationale(name)));
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            results.done();
        }
    }
}
