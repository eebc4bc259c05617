package com.hjq.permissions;

import android.Manifest;

/**
 * Stand-in for XXPermissions' permission names: the groups the app requests together.
 */
public final class Permission {

    private Permission() {
    }

    public static final class Group {

        public static final String[] STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        private Group() {
        }
    }
}
