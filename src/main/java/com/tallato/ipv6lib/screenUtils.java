/*
 * Locks an activity to its current orientation and later releases the lock. The orientation is
 * read from the application context: landscape locks to landscape, and any other value locks to
 * portrait. Unlocking sets the orientation back to unspecified, so the system chooses again.
 */
package com.tallato.ipv6lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class screenUtils {
    static Context c = ipv6App.getContext();

    public static void lockOrientation(Activity a) {
        if (c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    public static void unlockOrientation(Activity a) {
        a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
