/*
 * Opens one TCP connection to the static remoteaddress and remoteport with a five-second limit and
 * then closes it; both fields must be set before connect(), and any failure reaches the caller as
 * an exception.
 */
package com.tallato.ipv6lib;

import android.util.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class tcpconnect {
	
	public static InetAddress remoteaddress;
	public static int remoteport;
	
	private static Socket ts;
	private static InetSocketAddress sa;
	private static int conntimeout = 5000;
	
	public static void connect() 
	throws SocketTimeoutException, ConnectException, IOException {
		
			ts = new Socket();
			sa = new InetSocketAddress(remoteaddress,remoteport);
			Log.i("IPv6_Utility","starting tcpconnect.connect()");
			
			ts.connect(sa,conntimeout);
			ts.close();
	}
}
