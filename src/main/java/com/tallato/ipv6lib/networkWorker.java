/*
 * Instance-based connectivity helpers; each new instance fetches its own context and
 * ConnectivityManager. Unlike networkUtilities, the wifi and mobile checks also count a network
 * that is still connecting, and they do not exclude failover. The SSID and BSSID lists come back
 * as stored, in configuration order. initializeMonitorJson pulls the "networks" array out of a
 * JSON string resource.
 */
package com.tallato.ipv6lib;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class networkWorker {
	
	/**
	 * These fields are set on each construction, so the context must be available before any
	 * networkWorker is created.
	 */
	Context c = ipv6App.getContext();
	ConnectivityManager cm = (ConnectivityManager)c.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
	
	
	public boolean isWifiConnected(){
		boolean connected = false;
		NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	// isConnectedOrConnecting also returns true during connection setup, so this check is
    	// looser than the one in networkUtilities.
    	if(wifiNetwork != null && wifiNetwork.isConnectedOrConnecting()) {
    		connected = true;
    		Log.i("IPv6", "Active Network is wifi");
    	}
    	return connected;
	}
	
	public boolean isMobileConnected(){
		boolean connected = false;
		NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	if(mobileNetwork != null && mobileNetwork.isConnectedOrConnecting()) {
    		connected = true;
    		Log.i("IPv6", "Active Network is mobile");
    	}
    	return connected;
	}
	
	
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
	
    private List<String> enumerateWifiSSIDs() throws Exception {
    	// Get the service
    	WifiManager wm = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
				
		// Get configured networks
		List<String> wifiSSIDs  = new ArrayList<String>();
		List<WifiConfiguration> wl = wm.getConfiguredNetworks();
		ListIterator<WifiConfiguration> li = wl.listIterator();
		while(li.hasNext()){	
			WifiConfiguration w = li.next();
			// The SSID is added unchanged: quotes are kept, null entries are included and the list
			// is not sorted.
			wifiSSIDs.add(w.SSID);
		}
		
		return wifiSSIDs;
	}
	
    private List<String> enumerateWifiBSSIDs() throws Exception {
    	// Get the service
    	WifiManager wm = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
				
		// Get configured networks
		List<String> wifiBSSIDs  = new ArrayList<String>();
		List<WifiConfiguration> wl = wm.getConfiguredNetworks();
		ListIterator<WifiConfiguration> li = wl.listIterator();
		while(li.hasNext()){	
			WifiConfiguration w = li.next();
			// Each BSSID is added as stored, so a configuration without one contributes a null
			// entry.
			wifiBSSIDs.add(w.BSSID);
		}
				
		return wifiBSSIDs;
	}
	
	private String initializeMonitorJson(){
		// Returns the "networks" array of the monitorjson resource as a string
		String jsonNetworkConfigs = "";
		
		try {
			// Example: a resource of {"networks":[{"a":1}]} produces the string [{"a":1}].
			JSONObject jsonRawType = new JSONObject(c.getResources().getString(R.string.monitorjson));
			JSONArray jsonBigBuff = jsonRawType.getJSONArray("networks");
			jsonNetworkConfigs = jsonBigBuff.toString();
						
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonNetworkConfigs;
	}
	

}
