/*
 * Starts activities by wrapping an Intent in an IntentRequest and passing it to the static
 * AnalyticsTracker.handleRequest. launchByName resolves a class name relative to the app package:
 * an Activity subclass is launched, and any other class is instantiated and its runIntent methods
 * are called with the activity.
 */
package com.velreNo.MaherZain2016;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void launch(Activity activity, Intent intent) {
        // The instance returned here is not kept; the request goes through the static
        // handleRequest.
        AnalyticsTracker.getInstance();
        AnalyticsTracker.handleRequest(activity, new IntentRequest(activity, intent));
    }

    public static void launchByName(Activity activity, String className, String activityName) {
        String packageName = activity.getPackageName();
        // For example, package "a.b" and className "Player" give "a.b.Player".
        String fullClassName = packageName + "." + className;
        try {
            Class targetClass = Class.forName(fullClassName);
        if (Activity.class.isAssignableFrom(targetClass)) {
            Intent intent = new Intent(activity, targetClass);
            // FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an existing instance of the target in
            // the task and close the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AnalyticsTracker.getInstance();
            AnalyticsTracker.handleRequest(activity, new IntentRequest(activity, intent));
        } else {
            // Needs an accessible no-argument constructor; if creation fails, the call ends with
            // nothing run.
            Object targetObject = targetClass.newInstance();
            // Only methods declared on the class itself are searched, and every match, including
            // each overload, is invoked.
            for (Method method : targetClass.getDeclaredMethods()) {
                if (method.getName().equals("runIntent")) {
                    try {
                        // An exception thrown inside runIntent arrives wrapped in
                        // InvocationTargetException and is dropped, so the loop goes on to the
                        // next match.
                        method.invoke(targetObject, activity);
                    } catch (InvocationTargetException e) {
                    }
                }
            }
        }
    } catch (ClassNotFoundException e) {
        // An unknown class ends the call with nothing launched.
        String message = "Unknown class '" + fullClassName + "' for '" + activityName + "' activity.";
    } catch (InstantiationException | IllegalAccessException ignored) {
        // Ignore these exceptions
    }
}
}
