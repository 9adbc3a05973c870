/*
 * Keeps a single process-wide instance that tracks open activities in a list and starts new
 * screens. Activities register with addActivity and leave with removeActivity, and a second
 * registration of the same activity is ignored. Both launch methods catch every exception and only
 * print it, so a failed start never reaches the caller.
 */
package com.nornenix.ebook.app.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts screens and keeps the stack of open ones. Launch errors are printed and swallowed.
 */
public class AppNavigator {
    private static final AppNavigator instance = new AppNavigator();
    private final List<Activity> activities = new ArrayList<>();

    public static AppNavigator getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // contains compares with equals, so an activity registered twice is kept once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void startActivity(Context context, Intent intent) {
        try {
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting from a context that is not an
            // Activity, such as the application. The flag is added to the caller's own Intent
            // object.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
