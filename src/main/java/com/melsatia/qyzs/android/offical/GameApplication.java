/*
 * Keeps a process-wide list of live activities, filled by lifecycle callbacks registered in
 * onCreate, and offers static helpers to look up, finish or clear them and to exit the process.
 * Activities are appended on creation and removed on destruction or when finished through this
 * class, so the last element is the most recently created activity still tracked. The list is
 * shared by static and instance methods, and getTopActivity and getTopActivityName hold its lock
 * across the size check and the get.
 */
package com.melsatia.qyzs.android.offical;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GameApplication extends Application {
    protected static Context context;
    /**
     * Order is creation order. A synchronized list makes single calls atomic, so compound reads
     * like size-then-get lock it explicitly to keep the index valid.
     */
    private static final List<Activity> mActivitys = Collections.synchronizedList(new LinkedList<Activity>());

    @Override
    public void onCreate() {
        super.onCreate();
        // Static so getContext works without an instance; it returns null until onCreate has run.
        context = getApplicationContext();
        registerActivityListener();
    }

    public static Context getContext() {
        return context;
    }

    public void pushActivity(Activity activity) {
        mActivitys.add(activity);
    }

    public void popActivity(Activity activity) {
        mActivitys.remove(activity);
    }

    public static Activity currentActivity() {
        if (mActivitys == null || mActivitys.isEmpty()) {
            return null;
        }
        // Returns the most recently created tracked activity, which is not necessarily the one in
        // the foreground.
        return mActivitys.get(mActivitys.size() - 1);
    }

    public static void finishCurrentActivity() {
        if (mActivitys == null || mActivitys.isEmpty()) {
            return;
        }
        finishActivity(mActivitys.get(mActivitys.size() - 1));
    }

    public static void finishActivity(Activity activity) {
        if (mActivitys == null || mActivitys.isEmpty() || activity == null) {
            return;
        }
        // Removing first means the later onActivityDestroyed callback finds it gone through
        // contains and does nothing.
        mActivitys.remove(activity);
        activity.finish();
    }

    public static void finishActivity(Class<?> cls) {
        if (mActivitys == null || mActivitys.isEmpty()) {
            return;
        }
        // Iterate over a copy, finishActivity removes entries from the list
        for (Activity activity : new ArrayList<Activity>(mActivitys)) {
            // Exact class equality, so an instance of a subclass of cls is not matched.
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public static Activity findActivity(Class<?> cls) {
        if (mActivitys != null) {
            // Scans from the oldest entry, so with two instances of cls the one created earlier is
            // returned.
            for (Activity activity : mActivitys) {
                if (activity.getClass().equals(cls)) {
                    return activity;
                }
            }
            return null;
        }
        return null;
    }

    public Activity getTopActivity() {
        synchronized (mActivitys) {
            // size here is the last index; an empty list gives -1 and the method returns null.
            int size = mActivitys.size() - 1;
            if (size < 0) {
                return null;
            }
            return mActivitys.get(size);
        }
    }

    public String getTopActivityName() {
        synchronized (mActivitys) {
            int size = mActivitys.size() - 1;
            if (size < 0) {
                return null;
            }
            return mActivitys.get(size).getClass().getName();
        }
    }

    public static void finishAllActivity() {
        if (mActivitys == null) {
            return;
        }
        for (Activity activity : mActivitys) {
            activity.finish();
        }
        // Cleared after finishing every entry, so the destroyed callbacks that follow find nothing
        // left to remove.
        mActivitys.clear();
    }

    public static void appExit() {
        try {
            finishAllActivity();
            // Kills this app's own process once its activities are finished; any exception on the
            // way is swallowed.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception ignored) {
        }
    }

    private void registerActivityListener() {
        // Below API level 14 no callbacks are registered, and the list changes only through direct
        // pushActivity calls.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                GameApplication.this.pushActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Skips activities that are no longer in the list, such as those already removed
                // by finishActivity or finishAllActivity.
                if (GameApplication.mActivitys == null || GameApplication.mActivitys.isEmpty() || !GameApplication.mActivitys.contains(activity)) {
                    return;
                }
                GameApplication.this.popActivity(activity);
            }
        });
    }
}
