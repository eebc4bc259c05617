/*
 * Saves SharedPreferences edits through apply when Editor has that method, found once by
 * reflection. Otherwise it falls back to the synchronous commit.
 */
package com.talravia.jtchat.base.util;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EditorCompat {
    /**
     * Resolved once when the class loads, and null when Editor has no public apply method.
     */
    public static final Method applyMethod = findApplyMethod();

    private static Method findApplyMethod() {
        try {
            Class<?> cls = SharedPreferences.Editor.class;
            return cls.getMethod("apply", new Class[0]);
        } catch (NoSuchMethodException unused) {
            return null;
        }
    }

    public static void applyEditor(SharedPreferences.Editor editor) {
        try {
            if (applyMethod != null) {
                applyMethod.invoke(editor, new Object[0]);
                return;
            }
        } catch (IllegalArgumentException unused) {
        } catch (IllegalAccessException unused2) {
        } catch (InvocationTargetException unused3) {
        }
        // Reached when apply is missing or its reflective call threw one of the three caught
        // exceptions. commit then writes synchronously.
        editor.commit();
    }
}
