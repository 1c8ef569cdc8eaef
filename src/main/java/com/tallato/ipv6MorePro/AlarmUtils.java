/*
 * Schedules the next wake-up broadcast to MyScheduledReceiver through AlarmManager, using the
 * foreground or background probing interval from stored settings depending on
 * HealthGridPopulatorPro.inActivity. It also writes progress lines to a log file, on debuggable
 * builds only. Both methods share the static context taken from ipv6AppPro when the class is
 * initialised.
 */
package com.tallato.ipv6MorePro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.tallato.ipv6lib.storageUtils;
import com.tallato.ipv6lib.timeUtils;

import java.io.IOException;
import java.util.Calendar;

public class AlarmUtils {
    /**
     * Read once at class initialisation; both methods use it for the alarm service, string
     * resources and application flags.
     */
    static Context context = ipv6AppPro.getContext();

    public static void setAlarmForNextRun() {
        // The two branches differ in request code, clock source and which stored interval they
        // read. The distinct request codes 8899 and 9988 keep two separate PendingIntents, so
        // rescheduling one mode replaces only that mode's pending alarm.
        if (HealthGridPopulatorPro.inActivity) {
            //schedule for short from now
            Log.d("IPv6", "Setting alarm for next foreground run");
            logInTheLog("Setting alarm for next foreground run");
            Intent myIntent = new Intent(context, MyScheduledReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 8899, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);//cancel then use FLAG_CANCEL_CURRENT, replace then use  FLAG_UPDATE_CURRENT
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeUtils.currTime());
            // The stored value is in milliseconds and integer division drops the remainder: 90500
            // becomes 90 seconds added to the current time.
            calendar.add(Calendar.SECOND, storageUtils.retrieveInt("foregroundprobingintervalms") / 1000);

            // setWindow lets the alarm fire anywhere in the 1000 ms after the trigger time. Where
            // that method does not exist, the NoSuchMethodError is caught and the inexact set is
            // used instead.
            try {
                //exact
                alarmManager.setWindow(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1000, pendingIntent);
            } catch (NoSuchMethodError e) {
                Log.d("IPv6", "Older SDK, using old method");
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
            logInTheLog("DONE Set alarm for next foreground run " + calendar.getTime());
        }//in activity
        else {//set alarm for next background run, not interactive
            //schedule for long from now
            Log.d("IPv6", "Setting alarm for next background run");
            logInTheLog("Setting alarm for next background run");
            Intent myIntent = new Intent(context, MyScheduledReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 9988, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);//cancel then use FLAG_CANCEL_CURRENT, replace then use  FLAG_UPDATE_CURRENT
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Same millisecond-to-second truncation as the foreground branch, applied here to the
            // background interval.
            calendar.add(Calendar.SECOND, storageUtils.retrieveInt("backgroundprobingintervalms") / 1000);

            try {
                //exact
                alarmManager.setWindow(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1000, pendingIntent);
            } catch (NoSuchMethodError e) {
                Log.d("IPv6", "Older SDK, using old method");
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
            logInTheLog("DONE Set alarm for next background run " + calendar.getTime());
        }//inactivity

    }

    public static void logInTheLog(String s) {
        // Log lines are written only when the app is built debuggable; other builds return without
        // touching storage.
        boolean isdebugbuild = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (isdebugbuild) {
            long currtime = timeUtils.currTime();
            try {
                // The file name comes from the logfile resource formatted with timeUtils.mdy().
                // The message itself is the format string, with the current time string as its
                // argument, and MODE_APPEND adds it to the end of the file. An IOException is
                // printed rather than rethrown, so a logging failure does not stop alarm
                // scheduling.
                storageUtils.writeToFile(String.format(context.getResources().getString(R.string.logfile), timeUtils.mdy()), String.format(s + "\n", timeUtils.timestring(currtime)), Context.MODE_APPEND);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
