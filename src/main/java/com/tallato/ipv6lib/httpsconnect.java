package com.tallato.ipv6lib;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

/**
 * Results of the latest check are kept in static fields, so each call overwrites the previous one.
 * Set url before calling connect.
 */
public class httpsconnect {

	//responseCode returned from a URL based transaction. Successful result will be 200
	public static int responseCode;
	//responseMessage returned from a URL based transaction. Does not indicate success or failure
	public static String responseMessage;
	//responseHeaders map returned from a URL based transaction.
	public static Map<String,List<String>> responseHeaders;
	//URL object of resource to check
	public static URL url;	
	private static int conntimeout = 10000;
	
	public static boolean connect() throws ConnectException, SocketTimeoutException, UnknownHostException,SSLException,IOException{
		
		// -2 means no response was read. If getResponseCode throws, this call leaves -2 and an
		// empty message, and responseHeaders still holds the previous call's map.
		responseCode = -2;
		responseMessage = "";
		HttpsURLConnection sslurlConnection = (HttpsURLConnection) url.openConnection();
		sslurlConnection.setConnectTimeout(conntimeout);		
		// getResponseCode sends the request and blocks until the status line arrives. No read
		// timeout is set here, so the connection's default applies.
		responseCode = sslurlConnection.getResponseCode();
		responseMessage = sslurlConnection.getResponseMessage();
		responseHeaders = sslurlConnection.getHeaderFields();
		sslurlConnection.disconnect();
		
		// Only 200 counts as success. Redirect statuses and other 2xx codes return false.
		return responseCode == 200;
	}
	
	/**
	 * Same as connect(), but both timeouts are in milliseconds and supplied by the caller. The
	 * parameter hides the 10 s field.
	 */
	public static boolean connect(int conntimeout, int readtimeout) throws ConnectException, SocketTimeoutException, UnknownHostException,SSLException,IOException{
		
		responseCode = -2;
		responseMessage = "";
		HttpsURLConnection sslurlConnection = (HttpsURLConnection) url.openConnection();
		sslurlConnection.setConnectTimeout(conntimeout);	
		sslurlConnection.setReadTimeout(readtimeout);
		responseCode = sslurlConnection.getResponseCode();
		responseMessage = sslurlConnection.getResponseMessage();
		responseHeaders = sslurlConnection.getHeaderFields();
		sslurlConnection.disconnect();
		
		return responseCode == 200;
	}
}
