package com.hjq.permissions;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XXPermissions' invisible request fragment: shows the overlay settings screen first
 * when the overlay permission is asked for, then the platform's runtime permission dialog for the
 * rest, reports the outcome to the callback and removes itself.
 */
public final class PermissionFragment extends Fragment {

    private static final int OVERLAY_CODE = 1;
    private static final int RUNTIME_CODE = 2;

    private List<String> permissions;
    private OnPermission call;

    static void request(FragmentActivity activity, List<String> permissions, OnPermission call) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.call = call;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system without its request: nothing left to ask.
        if (call == null) {
            remove();
            return;
        }
        if (permissions.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)
                && !Settings.canDrawOverlays(requireContext())) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + requireContext().getPackageName())), OVERLAY_CODE);
        } else {
            requestRuntime();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAY_CODE) {
            requestRuntime();
        }
    }

    private void requestRuntime() {
        List<String> runtime = new ArrayList<>(permissions);
        runtime.remove(Manifest.permission.SYSTEM_ALERT_WINDOW);
        if (runtime.isEmpty()) {
            finish();
        } else {
            requestPermissions(runtime.toArray(new String[0]), RUNTIME_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RUNTIME_CODE) {
            finish();
        }
    }

    /** As XXPermissions does: denied ones first, then the granted ones (all = none denied). */
    private void finish() {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : permissions) {
            if (XXPermissions.isGranted(requireContext(), permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                never |= !Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission);
            }
        }
        OnPermission callback = call;
        remove();
        if (denied.isEmpty()) {
            callback.hasPermission(granted, true);
            return;
        }
        callback.noPermission(denied, never);
        if (!granted.isEmpty()) {
            callback.hasPermission(granted, false);
        }
    }

    private void remove() {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
