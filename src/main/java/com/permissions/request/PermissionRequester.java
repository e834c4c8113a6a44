package com.permissions.request;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.framework.permission.PermissionFragment;
import com.framework.permission.PermissionResult;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user for runtime permissions through a retained PermissionFragment added to the
 * activity, and reports whether all of them are granted.
 */
public final class PermissionRequester {
    private static final String TAG = PermissionRequester.class.getName();
    /**
     * The request code PermissionFragment answers to.
     */
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    /**
     * Emits once, on subscription and after the user answered: true when every permission is
     * granted. Permissions already granted are not asked again, nor are those still waiting for an
     * answer.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            final PermissionFragment fragment = fragment();
            final List<Observable<PermissionResult>> results = new ArrayList<>();
            final List<String> toAsk = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                    results.add(Observable.just(new PermissionResult(permission, true, false)));
                    continue;
                }
                PublishSubject<PermissionResult> subject = fragment.pendingRequest(permission);
                if (subject == null) {
                    subject = fragment.newRequest(permission);
                    toAsk.add(permission);
                }
                results.add(subject);
            }
            if (!toAsk.isEmpty()) {
                fragment.requestPermissions(toAsk.toArray(new String[0]), REQUEST_CODE);
            }
            return Observable.merge(results)
                    .all(result -> result.granted)
                    .toObservable();
        });
    }

    private PermissionFragment fragment() {
        final FragmentManager manager = activity.getFragmentManager();
        PermissionFragment fragment = (PermissionFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment;
    }
}
