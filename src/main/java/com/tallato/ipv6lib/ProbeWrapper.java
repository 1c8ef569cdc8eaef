/*
 * Runs one up/down check for a Target and picks the probe from the scheme of its URI, compared
 * ignoring case. HTTP and HTTPS store the URL on httpconnect or httpsconnect and connect with
 * connect and read timeouts read from string resources. TCP and REACH build a probe object with a
 * timeout resource and test the target's host, plus its port for TCP. Caught connection failures
 * and unrecognised schemes give false.
 */
package com.tallato.ipv6lib;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class ProbeWrapper {


	/**
	 * Taken from ipv6App when each instance is created and used only to read timeout values from
	 * resources.
	 */
	Context c = ipv6App.getContext();
	private Target targetToProbe;

	public ProbeWrapper (Target givenTarget)
	{
		targetToProbe = givenTarget;
		Log.i("IPv6", "ProbeWrapper Constructor invoked for "+
				givenTarget.toString()+" at ");
	}
	
	public String determineMethod(){
		return targetToProbe.getProbeMethod();
	}
	
	public Boolean testIt(){
		//wrapper function for the HTTP, HTTPS, TCP or reachability probe
		//determine probe method based on the URI prefix and call the corresponding class
		String probeMethod = determineMethod();
		Boolean result;
		//determine the probe type
		if (probeMethod.equalsIgnoreCase("HTTP")) {
			Log.d("IPv6", "THIS IS AN HTTP TARGET");
			//test it via HTTP Probe
			try {
				// connect takes no URL argument and reads httpconnect.url, so this assignment has
				// to come before the connect call.
				httpconnect.url = new URL(targetToProbe.getUri());
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// A malformed URI fails the probe without any connection attempt.
				return false;
			}
			try {
				// The first integer is the connect timeout and the second the read timeout, both
				// parsed from string resources.
				result = httpconnect.connect(Integer.parseInt(
						c.getResources().
						getString(R.string.httpprobeconntmout)), 
						Integer.parseInt(c.getResources().
								getString(R.string.httpprobereadtmout))
						);
			}  catch (ConnectException e) {
				// ConnectException, SocketTimeoutException and UnknownHostException are
				// IOException subclasses, and every branch ends the same way: a printed stack
				// trace and false.
				e.printStackTrace();
				result = false;
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				result = false;
			} catch (UnknownHostException e) {
				e.printStackTrace();
				result = false;
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
		} else if (probeMethod.equalsIgnoreCase("HTTPS")) {
			//test it via HTTPS Probe
			try {
				// Same steps as the HTTP branch, but through httpsconnect.
				httpsconnect.url = new URL(targetToProbe.getUri());
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return false;
			}
			try {
				result = httpsconnect.connect(Integer.parseInt(
						c.getResources().
						getString(R.string.httpprobeconntmout)), 
						Integer.parseInt(c.getResources().
								getString(R.string.httpprobereadtmout))
						);
			}  catch (ConnectException e) {
				e.printStackTrace();
				result = false;
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				result = false;
			} catch (UnknownHostException e) {
				e.printStackTrace();
				result = false;
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}	
		} else if (probeMethod.equalsIgnoreCase("TCP")) {
			//test it via TCP Probe
			tcpProbe tt = new tcpProbe(Integer.parseInt(
					c.getResources().
					getString(R.string.tcptimeoutms)));
			// getPort falls back to the defaultTCPport resource when the URI carries no usable
			// port.
			result = tt.testIt(targetToProbe.getHost(),targetToProbe.getPort() );
		} else if (probeMethod.equalsIgnoreCase("REACH")){
			//test it via the reachability probe to the given host
			reachabilityProbe rt = new reachabilityProbe(Integer.parseInt(
					c.getResources().
					getString(R.string.reachabilitytimeoutms)));
			// For a bracketed IPv6 URI this is the address inside the brackets.
			String host = targetToProbe.getHost();
			try {
				result = rt.testIt(host);
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
		} else { result = false; }
		// Any scheme other than the four checked, e.g. "ftp", arrives here as false.
		return result;
	}

}
