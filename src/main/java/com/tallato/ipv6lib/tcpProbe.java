/*
 * Checks whether a TCP connection to a named host and port can be opened within the timeout given
 * at construction, reporting the outcome as true or false instead of throwing; each call resolves
 * the name through IPfromName and uses a new socket.
 */
package com.tallato.ipv6lib;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class tcpProbe {
	
	private int timeout;
	
	public boolean testIt(String trgt, int prt) {
		
		boolean result = false;
		InetAddress address;
		Socket ts = new Socket();
		
		IPfromName resolver = new IPfromName();
		
		try {
			
			address = resolver.resolveIt(trgt);
			
			InetSocketAddress sa = new InetSocketAddress(address, prt);
			// Waits at most timeout milliseconds, where zero means no limit; a refused,
			// unreachable or timed-out attempt throws into the catches below, so result stays
			// false.
			ts.connect(sa,timeout);
			
			if(ts.isConnected()) {
				result = true;
				ts.close();
			}
		} 
		
		catch (UnknownHostException e) {
			
			result = false;
			e.printStackTrace();
		} 
		
		catch (ConnectException e) {
			
			result = false;
			e.printStackTrace();
		} 
		
		catch (SocketTimeoutException e) {
			
			result = false;
			e.printStackTrace();
		} 
		
		catch (IOException e) {
			
			result = false;
			e.printStackTrace();
		}
		
		finally {
			
			// Closes the socket if it was connected, including after the close on success, since
			// Socket.close on a closed socket has no effect.
			if(ts.isConnected()) {
				
				try {
					ts.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
	
	public tcpProbe(int tmout) {
		
		timeout = tmout;
	}
	
}
