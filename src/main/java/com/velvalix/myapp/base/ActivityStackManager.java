package com.velvalix.myapp.base;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the weak references of the open activities; removal is by the same reference object.
 */
public class ActivityStackManager {
    private static final ActivityStackManager instance = new ActivityStackManager();
    private final List<WeakReference<Activity>> stack = new ArrayList<>();

    public static ActivityStackManager getInstance() {
        return instance;
    }

    public void addActivity(WeakReference<Activity> activity) {
        stack.add(activity);
    }

    public void removeActivity(WeakReference<Activity> activity) {
        stack.remove(activity);
    }
}
