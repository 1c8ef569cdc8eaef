/*
 * Formats and measures wall-clock time for display: time elapsed since a Timestamp as text or
 * whole seconds, the current time in milliseconds, and underscore-joined date strings from the
 * local calendar.
 */
package com.tallato.ipv6lib;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class timeUtils {
	
	/**
	 * Read once when the class is loaded, so ipv6App.getContext() must already return a context by
	 * then.
	 */
	static Context c = ipv6App.getContext();
	Resources res = c.getResources();
	
	public static String elapsedTime(Timestamp tIn) {
		
		String et;
		long millis, secs, mins, hrs;
		
		millis = System.currentTimeMillis() - tIn.getTime();
		
		// For example, 3,725,000 ms gives 3725 secs, then 62 mins with 5 secs left, then 1 hr with
		// 2 mins left, shown as "1 Hrs 2 Mins Ago"; seconds are shown only under a minute.
		secs = millis / 1000;
		mins = secs / 60;
		secs = secs % 60;
		hrs = mins / 60;
		mins = mins % 60;
		
		if( (hrs == 0) && 
			(mins == 0))
		{
			et = secs + " Secs Ago";
		}
		
		else if(hrs == 0)
		{
			et = mins + " Mins Ago";
		}
		
		else
		{
			et = hrs + " Hrs " + mins + " Mins Ago";
		}		
		
		return et;
	}
	
	public static long elapsedSecs(Timestamp tIn) {
		
		long secs = (System.currentTimeMillis() - tIn.getTime())
						/ 1000;
		
		return secs;
	}
	
	public static long currTime() {
		
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		Log.d("IPv6", "Current time is: " + ts.toLocaleString());
		
		return ts.getTime();
	}
	
	public static String timestring(Long t) {
		
		Timestamp ts = new Timestamp(t);
		return ts.toLocaleString();
	}
	
	public static String mdy() {
		String s = "";
		
		GregorianCalendar cal = new GregorianCalendar();
		// Calendar.MONTH counts from zero, hence the +1; fields are not zero-padded.
		s += String.valueOf(cal.get(Calendar.MONTH) + 1);
		s += "_";
		s += String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		s += "_";
		s += String.valueOf(cal.get(Calendar.YEAR));
		
		return s;
	}
	
	public static String mdyhms() {
		String tNow = mdy() + "_";
		
		GregorianCalendar cal = new GregorianCalendar();
		tNow += String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + "_";
		tNow += String.valueOf(cal.get(Calendar.MINUTE)) + "_";
		tNow += String.valueOf(cal.get(Calendar.SECOND));
		
		return tNow;
	}
	
}
