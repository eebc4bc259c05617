/*
 * Checks and requests runtime permissions and reports one outcome, PERMISSION_GRANTED or
 * PERMISSION_DENIED, through a Consumer. On API 23 and up, request hands off to request2, which
 * answers at once if everything is granted and otherwise adds a view-less
 * PermissionRequestFragment that asks the system and calls back when the answer arrives. Below API
 * 23 permissions are fixed at install, so the current grant state is reported directly.
 */
package com.talravia.webrtc.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Permissions {

    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static boolean has(Context context, String permission) {
        // Checks the permission against this process's own pid and uid.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when every listed permission is granted; an empty list gives true.
     */
    public static boolean has(Context context, String... permissions) {
        List<String> notGrantedList = new ArrayList<>();
        for (String permission : permissions) {
            if (Permissions.checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                notGrantedList.add(permission);
            }
        }
        return notGrantedList.size() == 0;
    }

    public static void request(Activity activity, String permission, Consumer<Integer> consumer) {
        // API 23 is the first release with runtime permission prompts.
        if (Build.VERSION.SDK_INT >= 23) {
            request2(activity, permission, consumer);
        } else if (has(activity, permission)) {
            consumer.accept(PackageManager.PERMISSION_GRANTED);
        } else {
            consumer.accept(PackageManager.PERMISSION_DENIED);
        }
    }

    public static void request(Activity activity, String[] permissions, Consumer<Integer> consumer) {
        if (Build.VERSION.SDK_INT >= 23) {
            request2(activity, permissions, consumer);
        } else if (has(activity, permissions)) {
            consumer.accept(PackageManager.PERMISSION_GRANTED);
        } else {
            consumer.accept(PackageManager.PERMISSION_DENIED);
        }
    }


    public static void request2(Activity activity, final String permission, Consumer<Integer> consumer) {
        FragmentManager fm = activity.getFragmentManager();
        if (has(activity, permission)) {
            consumer.accept(PackageManager.PERMISSION_GRANTED);
        } else {
            // The fragment carries the request; adding it with no tag and no view only drives its
            // lifecycle, and commitAllowingStateLoss lets this run even after the activity has
            // saved its state.
            PermissionRequestFragment fragment = new PermissionRequestFragment(new String[]{permission}, consumer);
            fm.beginTransaction().add(fragment, null).commitAllowingStateLoss();
        }
    }

    public static void request2(Activity activity, final String[] permission, Consumer<Integer> consumer) {
        FragmentManager fm = activity.getFragmentManager();
        if (has(activity, permission)) {
            consumer.accept(PackageManager.PERMISSION_GRANTED);
        } else {
            PermissionRequestFragment fragment = new PermissionRequestFragment(permission, consumer);
            fm.beginTransaction().add(fragment, null).commitAllowingStateLoss();
        }
    }

    public static class PermissionRequestFragment extends Fragment {

        public final String[] mPermissions;
        public final Consumer<Integer> mCallback;

        @SuppressLint("ValidFragment")
        public PermissionRequestFragment(String[] permission, Consumer<Integer> callback) {
            super();
            mPermissions = permission;
            mCallback = callback;
        }

        /**
         * No-argument form the framework uses when it recreates the fragment; with null fields it
         * neither asks again nor calls back.
         */
        public PermissionRequestFragment() {
            mPermissions = null;
            mCallback = null;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mPermissions != null) {
                // Request code 0 is enough because each fragment handles only its own request.
                requestPermissions(mPermissions, 0);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Removes itself once the answer arrives so no leftover fragment stays attached.
            getFragmentManager().beginTransaction().remove(this).commit();
            // An empty result array, as when the prompt is interrupted, means the callback is not
            // invoked; otherwise a single denied entry makes the whole outcome PERMISSION_DENIED.
            if (mCallback != null && grantResults.length != 0) {
                boolean granted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED)
                    {
                        granted = false;
                        break;
                    }
                }
                mCallback.accept(granted ?
                        PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            }
        }
    }
}
