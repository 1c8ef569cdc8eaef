/*
 * Static helpers that read connection state through the platform ConnectivityManager and
 * WifiManager, using a Context fetched once when the class loads. The wifi and mobile checks count
 * a network only if it is connected and not marked as failover. getActiveSsid reads the SSID only
 * after the wifi check passes. enumerateWifiSSIDs returns configured network names with quotes
 * stripped, sorted without regard to case. connChangedRecently subtracts a stored timestamp from
 * the current time and compares the result against a stored buffer.
 */
package com.tallato.ipv6lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import org.jsoup.helper.StringUtil;

/*
 * Retrieves and processes information regarding connectivity status (wifi, mobile)
 */
public class networkUtilities {
	
	/**
	 * Both fields are set once, when the class is first loaded, so a usable context must already
	 * exist by then. Every static method shares cm.
	 */
	static Context c = ipv6App.getContext();
	static ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
	
	public static boolean isWifiConnected(){
		boolean connected = false;
		NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	// A network that is connected only as a failover is treated as not connected, so the wifi
    	// check can be false even while wifi carries traffic.
    	if(wifiNetwork != null && wifiNetwork.isConnected() && !wifiNetwork.isFailover()) {
    		connected = true;
    		Log.i("IPv6", "Active Network is wifi");
    	}
    	return connected;
	}
	
	public static boolean isMobileConnected(){
		boolean connected = false;
		NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	if(mobileNetwork != null && mobileNetwork.isConnected() && !mobileNetwork.isFailover()) {
    		connected = true;
    		Log.i("IPv6", "Active Network is mobile");
    	}
    	return connected;
	}
	
	public static String getActiveSsid(){
		
		String ssid = null;
		// Returns null when wifi is not connected or the SSID is blank. Unlike enumerateWifiSSIDs,
		// this method leaves any quotes from WifiInfo in place.
		if(isWifiConnected()){
			WifiManager wm = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wm.getConnectionInfo();
			// SSID is gotten directly from WifiInfo
			if(wi != null && !StringUtil.isBlank(wi.getSSID())){
				ssid = wi.getSSID();
			}

		}
		return ssid;
	}
	
	/**
	 * Writes each known network's detailed state, availability and connecting flag to the log, and
	 * returns nothing.
	 */
	private void enumerateAllNetworks(){
		int numberOfNetworks = cm.getAllNetworkInfo().length;
		NetworkInfo[] ni = cm.getAllNetworkInfo();
		Log.i("IPv6", "Number of Networks:" + Integer.toString(numberOfNetworks));
		
		for(int i = 0; i < numberOfNetworks; i++){
			Log.i("IPv6", ni[i].toString());
			NetworkInfo.DetailedState ds = ni[i].getDetailedState();
			Log.i("IPv6", "Detailed State: " + ds.toString());
			Log.i("IPv6", "Available: " + ni[i].isAvailable());
			Log.i("IPv6", "Connected or Connecting: " + ni[i].isConnectedOrConnecting());
		}	
	}
	
    public static List<String> enumerateWifiSSIDs() throws Exception {
    	// Get the service
    	WifiManager wm = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
				
		// Get configured networks, with the surrounding quotes stripped from each SSID
		List<String> wifiSSIDs  = new ArrayList<String>();
		List<WifiConfiguration> wl = wm.getConfiguredNetworks();
		ListIterator<WifiConfiguration> li = wl.listIterator();
		while(li.hasNext()){	
			WifiConfiguration w = li.next();
			// Strips the surrounding quotes, e.g. "\"home\"" gives home; an SSID stored without
			// quotes, such as a hex SSID, is kept as it is, and a network with no SSID is skipped.
			if (w.SSID == null) continue;
			String parsedSSID = w.SSID.replaceAll("^\"|\"$", "");
			wifiSSIDs.add(parsedSSID);
		}
		
		// Before return alphabetize
		MyComparator sortmagic = new MyComparator();
		// Case-insensitive sorting orders ["beta", "Alpha", "gamma"] as ["Alpha", "beta",
		// "gamma"]. Collections.sort is stable, so names that differ only in case keep their
		// configured order.
		Collections.sort(wifiSSIDs, sortmagic);
		
		return wifiSSIDs;
	}
    
    /**
     * Orders strings with compareToIgnoreCase. The caller never passes null, because networks
     * without an SSID are skipped before sorting.
     */
    static class MyComparator implements Comparator<String> {

		public int compare(String strA, String strB) {

			return strA.compareToIgnoreCase(strB);

		}

	}
    
    // Determines whether connectivity changed within the stored settling buffer
    public static boolean connChangedRecently(){
    	boolean result = true;
    	Log.d("IPv6", "connChangeTimestamp retrieved inside connChangedRecently: " + storageUtils.retrieveLong("connChangeTimestamp"));
    	// Example: a current time of 10000 and a stored timestamp of 4000 give 6000.
    	long timeSinceLastConnChange = (timeUtils.currTime() - storageUtils.retrieveLong("connChangeTimestamp"));
    	Log.d("IPv6", "Time since last connectivity change: " + timeSinceLastConnChange);
    	// The bound is inclusive. With 6000 elapsed, a buffer of 6000 returns true and a buffer of
    	// 5000 returns false.
    	if(timeSinceLastConnChange <= storageUtils.retrieveLong("postConnChangeSettlingBuffer")){
    		Log.d("IPv6", "Connectivity Changed Recently!");
    		result = true;
    	}
    	else{
    		Log.d("IPv6", "Connection DID NOT Change Recently!");
    		result = false;
    	}
    	return result;
    }
}
