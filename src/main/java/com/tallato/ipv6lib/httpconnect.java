/*
 * Makes one HTTP request to the static url and exposes the status code, message and headers
 * through static fields. Callers set url, call connect, then read the fields. Because all state is
 * static, requests must not overlap.
 */
package com.tallato.ipv6lib;

import android.util.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

public class httpconnect {

	public static Map<String, List<String>> responseHeaders;
	private static HttpURLConnection urlConnection;	
	public static int responseCode;
	public static String responseMessage;
	public static URL url;
	
	public static boolean connect() throws ConnectException, SocketTimeoutException, IOException, UnknownHostException {
		// -2 marks "no response yet". If openConnection or getResponseCode throws, the value
		// remains -2 for the caller.
		responseCode = -2;
		responseMessage = "";		
		urlConnection = (HttpURLConnection) url.openConnection();
		responseCode = urlConnection.getResponseCode();
		responseMessage = urlConnection.getResponseMessage();
		responseHeaders = urlConnection.getHeaderFields();
		urlConnection.disconnect();
		// Returns true only for status 200, and getResponseCode gives -1 when the reply isn't
		// valid HTTP.
		return (responseCode == 200);
	}

	public static boolean connect(int conntimeout, int readtimeout) throws ConnectException, SocketTimeoutException, IOException, UnknownHostException {
		responseCode = -2;
		responseMessage = "";		
		urlConnection = (HttpURLConnection) url.openConnection();
		// Both timeouts are in milliseconds.
		urlConnection.setConnectTimeout(conntimeout);
		urlConnection.setReadTimeout(readtimeout);
		responseCode = urlConnection.getResponseCode();
		responseMessage = urlConnection.getResponseMessage();
		responseHeaders = urlConnection.getHeaderFields();
		Log.d("IPv6", "GOT RESPONSE CODE!" + responseCode);
		Log.d("IPv6", "GOT RESPONSE MESSAGE!" + responseMessage);
		Log.d("IPv6", "GOT HEADERS!" + responseHeaders);
		urlConnection.disconnect();
		return (responseCode == 200);
	}
	
}
