/*
 * Sends one query line to a WHOIS server on TCP port 43 and returns the whole reply, read until
 * the server closes the connection.
 */
package com.tallato.ipv6lib;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class myWhoisClient {
	
	public static String getWhois(String whoisServer, String queryString) throws Exception {
		Socket s;

	    s = new Socket(whoisServer, 43);
	    String result="";
	    // The socket is closed also when writing or reading throws.
	    try {
	    	// A read that waits over 5000 ms throws SocketTimeoutException, so the caller gets no
	    	// partial reply.
	    	s.setSoTimeout(5000);
	    	InputStream in = s.getInputStream();
	    	OutputStream out = s.getOutputStream();
	    	byte buf[] = (queryString + "\n").getBytes();
	    	out.write(buf);
	    	while (true) {
	    		int c = in.read();
	    		if (c == -1) break;
	    		result=result+(char) c;
	    	}
	    } finally {
	    	s.close();
	    }
	    return result;
	 }

}
