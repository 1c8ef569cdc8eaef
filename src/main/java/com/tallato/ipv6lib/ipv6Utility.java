package com.tallato.ipv6lib;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TabHost;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Hosts the tabs and keeps app-wide settings in static fields. They are loaded in onCreate and
 * written back in onStop, so the other tabs see them only after this activity has been created.
 */
public class ipv6Utility extends TabActivity {
	
	public static int PingTTL;
	public static int PingCount;
	public static int PingSize;
	public static String DNSserver;
	public static String WhoisServer;
	public static int WhoisDepth;
	public static int TraceHops;
	
	/**
	 * Sizes are parsed from string resources when the class loads. A non-numeric value makes class
	 * initialisation fail.
	 */
	static final int MAXHISTORY = Integer.parseInt(ipv6App.getContext().getResources().getString(R.string.historylistsize));
	public static String[] histArray = new String[MAXHISTORY];
	static final int SUPPORTEDQUERYTYPES =Integer.parseInt(ipv6App.getContext().getResources().getString(R.string.supportedquerytypes));
	
	//app data to persist between application invocations, written when the activity stops
	public static final String PREFS_NAME = "PrefsFile";
	
	//packed list of historical items used by persistent storage methods
	static String histString = "";
	public static String[] SupportedQueryTypeArray = new String[SUPPORTEDQUERYTYPES];
	public static String SupportedQueryTypeString = "";
	public static int SupportedQueryTypeIndex;
	public static String[] supportedQryTypes;
	public static String[] PingTrcSourcesArray = new String[ipv6Utility.MAXRTRS];
	static String PingTrcSourcesString = "";
	public static int PingTrcSourceIndex;
	public static String[] YesNoArray = new String[2];
	public static boolean preferIPv6Addr;
	public static String PingTrcSource;
	static final int MAXRTRS = 32;
	public static int lastVerCode;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//Start app with soft keyboard hidden
        Resources res = getResources();
    
    	//Get last runs persistent data and populate 
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Each key read here must match the key written in onStop. SupportedQryTypePersistent is
        // not written there, so it always takes the resource default.
        histString = settings.getString("histPersistentString", res.getString(R.string.sampleHistStr));//returns latest string or default if no previous settings
        // History is packed with spaces, so an item containing a space comes back as separate
        // items. The result holds at most MAXHISTORY entries and may hold fewer.
        histArray = StringToArray(histString, " ", MAXHISTORY);
        SupportedQueryTypeString = settings.getString("SupportedQryTypePersistent", res.getString(R.string.defaultSupportedQueryTypes));
        SupportedQueryTypeArray = StringToArray(SupportedQueryTypeString, " ", SUPPORTEDQUERYTYPES);
        SupportedQueryTypeIndex = settings.getInt("SupportedQueryTypeIndexPersistent", Integer.parseInt(res.getString(R.string.defaultQueryTypeIndex)));
        PingTrcSourcesString = settings.getString("PingTrcSourcesPersistent", res.getString(R.string.defaultPingTrcSources));
        // The separator is escaped because StringToArray treats it as a regex. onStop packs with a
        // literal "|".
        PingTrcSourcesArray = StringToArray(PingTrcSourcesString, "\\|", MAXRTRS);
        PingTrcSourceIndex = settings.getInt("PingTrcSourceIndexPersistent", Integer.parseInt(res.getString(R.string.defaultPingTrcSourceIndex)));
        PingTTL = settings.getInt("PingTTLPersistent", Integer.parseInt(res.getString(R.string.defaultPingTTL)));
        PingCount = settings.getInt("PingCountPersistent", Integer.parseInt(res.getString(R.string.defaultPingCount)));
        PingSize = settings.getInt("PingSizePersistent", Integer.parseInt(res.getString(R.string.defaultPingSize)));
        DNSserver = settings.getString("DNSserverPersistent", res.getString(R.string.defaultDNSserver));
        WhoisServer = settings.getString("WhoisServerPersistent", res.getString(R.string.defaultWhoisServer));
        WhoisDepth = settings.getInt("WhoisDepthPersistent", Integer.parseInt(res.getString(R.string.defaultWhoisDepth)));
        TraceHops = settings.getInt("TraceHopsPersistent", Integer.parseInt(res.getString(R.string.defaultTraceHops)));
        preferIPv6Addr = settings.getBoolean("preferIPv6AddrPersistent", Boolean.parseBoolean(res.getString(R.string.defaultPreferIPv6Addr)));
        YesNoArray = StringToArray(res.getString(R.string.YesNoString), " ", 2);
        
        // Set before the tabs below are created, so lookups made from those tabs follow the saved
        // preference.
        System.setProperty("java.net.preferIPv6Addresses", String.valueOf(preferIPv6Addr));
        
        lastVerCode = settings.getInt("lastVerCode", Integer.parseInt(res.getString(R.string.lastVerCode)));
        
        // The order of the addTab calls fixes the order of the tabs.
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  				//Reusable TabSpec for each tab
        Intent intent;  					// Reusable Intent for each tab

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, addressgenerator.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("Generate").setIndicator("Generate", res.getDrawable(R.layout.generate_tab))
                      .setContent(intent);
        tabHost.addTab(spec);

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, tools.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("Tools").setIndicator("Tools", res.getDrawable(R.layout.tools_tab))
                      .setContent(intent);
        tabHost.addTab(spec);
        
      //Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, connect.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("Connect").setIndicator("Connect", res.getDrawable(R.layout.connect_tab))
                      .setContent(intent);
        tabHost.addTab(spec);

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, myv6interfaces.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("My v6").setIndicator("My v6", res.getDrawable(R.layout.myv6_tab))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        //Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, typesOfv6.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("Reference").setIndicator("Reference", res.getDrawable(R.layout.types_tab))
                      .setContent(intent);
        tabHost.addTab(spec);
        
      //Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, v6news.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("News").setIndicator("News", res.getDrawable(R.layout.news_tab))
                      .setContent(intent);
        tabHost.addTab(spec);
    }
	
	@Override
	protected void onStop() {
		// Runs every time the activity stops, not only on exit. commit writes synchronously before
		// returning.
		super.onStop();
		/* This gets called when the application looses focus or is exited
		 * so the app stores some useful data here. */
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Uses the same separators that onCreate parses with, a space for history and "|" for
        // sources.
        editor.putString("histPersistentString", ArrayToString(histArray, " ", MAXHISTORY));
        editor.putString("PingTrcSourcesPersistent", ArrayToString(PingTrcSourcesArray, "|", MAXRTRS));
        editor.putInt("PingTrcSourceIndexPersistent", PingTrcSourceIndex);
        editor.putInt("PingTTLPersistent", PingTTL);
        editor.putInt("PingCountPersistent", PingCount);
        editor.putInt("PingSizePersistent", PingSize);
        editor.putString("DNSserverPersistent", DNSserver);
        editor.putInt("SupportedQueryTypeIndexPersistent", SupportedQueryTypeIndex);
        editor.putString("WhoisServerPersistent", WhoisServer);
        editor.putInt("WhoisDepthPersistent", WhoisDepth);
        editor.putInt("TraceHopsPersistent", TraceHops);
        editor.putBoolean("preferIPv6AddrPersistent", preferIPv6Addr);
        
        editor.putInt("lastVerCode", lastVerCode);
        
        // Commit all the changes values that have accumulated in "editor"	
        editor.commit();
	}
	
	/**
	 * Splits in on the separator regex and keeps at most num parts. For example, "a b c" with " "
	 * and num 2 gives {"a","b"}. An empty input gives one empty element, and trailing empty parts
	 * are dropped by Pattern.split.
	 */
	public static String[] StringToArray(String in, String separator, int num){
		//use separator when defining an array from a String
        Pattern p1 = Pattern.compile(separator);//example " "
		String[] tmp = p1.split(in);
		int returnLength = 0;
		// Together with the next line this sets returnLength = min(tmp.length, num).
		if (tmp.length<=num) returnLength = tmp.length;
        if (num < tmp.length) returnLength = num;
        
        String[] out = new String [returnLength];
        for (int i = 0; i < returnLength; i++) {
        	out[i] = tmp[i];
        }
       
        return out;
	}
	
	/**
	 * The separator is literal here, unlike StringToArray. It is left off only after index
	 * arrayIn.length-1. For example, {"a","b"} with num 2 gives "a b", while {"a","b","c"} with
	 * num 2 gives "a b ". An array shorter than num gives just its own elements.
	 */
	public static String ArrayToString(String[] arrayIn, String separator, int num){
		//use this separator to form a string from an array. Paying no heed to empty elements
		
		String buff = "";
		for (int i = 0; i < num && i < arrayIn.length; i++){
			if (i == arrayIn.length-1){
				buff = buff.concat(arrayIn[i]);//no trailing separator on of string
			} else {
				buff = buff.concat(arrayIn[i] + separator); //add separator if not at end of array
			}
		}
		return buff;
	}
	
	/**
	 * Returns a new array, one slot longer than in but at most MAXHISTORY slots, with in moved
	 * down one place. For example, {"a","b","c"} with MAXHISTORY 3 gives {"","a","b"}, and
	 * {"a","b"} gives {"","a","b"}.
	 */
	private static String[] shiftQueue(String[] in){
		//need to scroll the contents of the queue to add a new entry at the top
		
		String[] tmp = new String[Math.min(in.length + 1, MAXHISTORY)]; //one more slot, up to the size of histArray
		tmp[0] = ""; //first element is blank
		
		//shift new array values down from queue keeping to max array size
		for (int i = 0; i < (tmp.length-1); i++){
			tmp[i + 1] = in[i];
		}
		
		return tmp;
	}
	
	public static void addHistoryItem(String item){
		//use this utility to add an item to the string item list removing old items as queue grows
		if (!item.equals("") && !isInHistory(item)){
			histArray = shiftQueue(histArray);
			histArray[0] = item;
		}
	}
	
	private static boolean isInHistory(String item){
		List<String> list = Arrays.asList(histArray);
		return list.contains(item);
	}

}
