/*
 * Keeps a process-wide map of activities so they can be finished together. Each key is the class
 * name followed by the hex hash code. push registers an activity and prunes destroyed ones.
 * finishAllExcept finishes every running entry whose class is not excluded.
 */
package com.talravia.jtchat.base.util;

import android.app.Activity;

import androidx.collection.ArrayMap;

public final class ActivityStack {
    /**
     * volatile makes the double-checked lazy creation in getInstance publish a fully built
     * instance to other threads.
     */
    public volatile static ActivityStack instance;
    public ArrayMap<String, Activity> activities;
    public String lastKey;

    public ActivityStack() {
        activities = new ArrayMap<>();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    public static String keyOf(Object obj) {
        // Pushing the same activity twice, while its hash code is unchanged, yields the same key
        // and replaces the entry rather than duplicating it.
        return obj.getClass().getName() + Integer.toHexString(obj.hashCode());
    }

    /**
     * An entry is removed when finishAllExcept finishes that activity, or at the next push once
     * the activity is destroyed.
     */
    public void push(Activity f) {
        // removeIf on the values view deletes the matching keys from the map as well.
        activities.values().removeIf(Activity::isDestroyed);
        lastKey = keyOf(f);
        activities.put(keyOf(f), f);
    }

    public void finishAll() {
        // The cast selects the varargs form with an array holding one null element. No class
        // equals null, so nothing is excluded.
        finishAllExcept((Class<? extends Activity>) null);
    }

    @SafeVarargs
    public final void finishAllExcept(Class<? extends Activity>... excluded) {
        // Copies the keys first, so entries can be removed inside the loop without disturbing the
        // iteration.
        String[] items = activities.keySet().toArray(new String[0]);
        for (String key : items) {
            Activity f = activities.get(key);
            // Entries that are already finishing or destroyed are skipped and left in the map.
            if (f != null && !f.isFinishing() && !f.isDestroyed()) {
                boolean isIgnoring = false;
                if (excluded != null) {
                    for (Class<? extends Activity> cls : excluded) {
                        // Only an exact class match is excluded, so a subclass of an excluded
                        // class is still finished.
                        if (f.getClass() == cls) {
                            isIgnoring = true;
                        }
                    }
                }
                if (!isIgnoring) {
                    f.finish();
                    activities.remove(key);
                }
            }
        }
    }
}
