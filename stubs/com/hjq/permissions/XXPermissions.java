package com.hjq.permissions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for XXPermissions: checks through the platform's permission state and requests
 * through an invisible PermissionFragment. The overlay permission (SYSTEM_ALERT_WINDOW) is not a
 * runtime permission: it is checked with Settings.canDrawOverlays and asked for on its settings
 * screen.
 */
public final class XXPermissions {

    private final FragmentActivity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(FragmentActivity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public XXPermissions permission(List<String> permissions) {
        this.permissions.addAll(permissions);
        return this;
    }

    /** Answers at once when everything is already granted, otherwise asks the user first. */
    public void request(OnPermission call) {
        if (isHasPermission(activity, permissions)) {
            call.hasPermission(new ArrayList<>(permissions), true);
            return;
        }
        PermissionFragment.request(activity, new ArrayList<>(permissions), call);
    }

    public static boolean isHasPermission(Context context, String... permissions) {
        return isHasPermission(context, Arrays.asList(permissions));
    }

    public static boolean isHasPermission(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    static boolean isGranted(Context context, String permission) {
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            return Settings.canDrawOverlays(context);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens this app's page in the system settings, where the user can grant permissions. */
    public static void gotoPermissionSettings(Context context) {
        gotoPermissionSettings(context, false);
    }

    public static void gotoPermissionSettings(Context context, boolean newTask) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        if (newTask || !(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
