/*
 * Turns a look name into an ActionBar display-options bit mask; the activity argument is never
 * read, so the result depends on the name alone.
 */
package com.velreNo.MaherZain2016;

import android.app.Activity;

import com.actionbarsherlock.app.ActionBar;

/** The action-bar look that ThemeUtils.applyActionBar applies to a screen. */
final class ActivityThemer {

    /**
     * ActionBar display options of a named look: "classic" shows the home icon beside the title,
     * any other look the title alone.
     */
    int getSettings(Activity activity, String look) {
        return "classic".equals(look) ? ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE
                : ActionBar.DISPLAY_SHOW_TITLE;
    }
}
