package com.framework.permission;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

/**
 * Retained fragment that keeps RxJava subjects for permission requests and delivers each grant
 * result to the matching subject.
 */
public final class PermissionFragment extends Fragment {
    // Contains all the current permission requests.
    // Once granted or denied, they are removed from it.
    Map<String, PublishSubject<PermissionResult>> pendingRequests = new HashMap<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it pendingRequests, across configuration changes, so
        // results still reach their subjects.
        setRetainInstance(true);
    }

    /**
     * The subject of a request for the permission that still waits for its result, or null.
     */
    public final PublishSubject<PermissionResult> pendingRequest(String permission) {
        return pendingRequests.get(permission);
    }

    /**
     * Registers a request for the permission; its result arrives on the returned subject.
     */
    public final PublishSubject<PermissionResult> newRequest(String permission) {
        PublishSubject<PermissionResult> subject = PublishSubject.create();
        pendingRequests.put(permission, subject);
        return subject;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only results for this fragment's own request code are handled
        if (requestCode != 42)
            return;

        // Rationale flags are indexed like permissions and read when each result is built.
        boolean[] shouldShowRequestPermissionRationale = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            shouldShowRequestPermissionRationale[i] = shouldShowRequestPermissionRationale(permissions[i]);
        }

        for (int i = 0, permissionsLength = permissions.length; i < permissionsLength; i++) {
            String permission = permissions[i];
            new StringBuilder()
                    .append("onRequestPermissionsResult  ")
                    .append(permission);

            PublishSubject<PermissionResult> subject = pendingRequests.get(permission);
            // The loop stops at the first permission with no pending request, and later
            // permissions in the same result are not delivered.
            if (subject == null) {
                break;
            }
            // Removed before signalling, so each request is delivered once and a repeated
            // permission finds no subject.
            pendingRequests.remove(permission);
            // Assumes grantResults has the same length and order as permissions.
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            subject.onNext(new PermissionResult(permission, granted, shouldShowRequestPermissionRationale[i]));
            subject.onComplete();
        }
    }
}
