/*
 * Static helpers for the screens: find an activity's theme, apply it and its action-bar
 * background, set action-bar display options, and handle the About item. applyTheme has to run
 * before views are inflated for them to follow the theme, and it calls applyActionBarTheme itself.
 */
package com.velreNo.MaherZain2016;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/** The screens' theme and action bar, and the menu items that every screen shares. */
final class ThemeUtils {
    private ThemeUtils() {
    }

    /** The activity's theme from the manifest, or the application's when it names none. */
    static int getThemeId(Context context) {
        if (context instanceof Activity) {
            try {
                // getThemeResource already falls back to the application theme when the activity
                // declares none.
                return context.getPackageManager()
                        .getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
            } catch (PackageManager.NameNotFoundException e) {
                // falls back to the application's theme
            }
        }
        // Reached only for a non-activity context or an unknown component.
        return context.getApplicationInfo().theme;
    }

    /** Display options from ActivityThemer.getSettings, and the up affordance on or off. */
    static void applyActionBar(ActionBar actionBar, boolean homeAsUp, int displayOptions) {
        actionBar.setDisplayOptions(displayOptions);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** Views inflated from now on (rows, dialogs) follow the theme, and so does the action bar. */
    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
        // 0 means no theme, so setTheme is skipped; the action-bar call checks the same.
        if (themeId > 0) {
            activity.setTheme(themeId);
        }
        applyActionBarTheme(actionBar, themeId);
    }

    /** Gives the action bar the background of the theme's action-bar style. */
    static void applyActionBarTheme(ActionBar actionBar, int themeId) {
        if (actionBar == null || themeId <= 0) {
            return;
        }
        Context context = actionBar.getThemedContext();
        // Two steps: the theme gives the action-bar style resource, and that style gives the
        // background drawable.
        TypedArray theme = context.obtainStyledAttributes(themeId, new int[] {android.R.attr.actionBarStyle});
        int style = theme.getResourceId(0, 0);
        // Each TypedArray is recycled right after its value is read, before the next lookup.
        theme.recycle();
        if (style != 0) {
            TypedArray bar = context.obtainStyledAttributes(style, new int[] {android.R.attr.background});
            Drawable background = bar.getDrawable(0);
            bar.recycle();
            // A style without a background leaves the current one in place.
            if (background != null) {
                actionBar.setBackgroundDrawable(background);
            }
        }
    }

    /** The name that the share text falls back to when nothing is playing. */
    static String getAppName(Context context, int themeId) {
        return context.getString(R.string.app_name);
    }

    /** The items that the screens leave unhandled: About shows dialog 0. False for any other item. */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            // showDialog(0) relies on the activity building dialog id 0 in its onCreateDialog.
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
