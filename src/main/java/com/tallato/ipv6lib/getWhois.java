package com.tallato.ipv6lib;

import android.app.Activity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
* Simple Whois class that returns a String, not a string array
*/
public class getWhois extends Activity{
	String result; 	
	
	public getWhois(){
		result = "";
	}
	
	/**
	* Take a query and return a result
	* 
	*/
	public String query( String server,  String search ) throws Exception {
		// Whois servers listen on TCP port 43; the query is one line ending in a newline.
		Socket s = new Socket(server,43);
		// The socket is closed also when writing or reading throws.
		try {
			s.setSoTimeout(Integer.parseInt((ipv6App.getContext().getResources().getString(R.string.whoissockettimeoutms))));
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			
			byte buf[] = (search + "\n").getBytes();
			out.write(buf);
			
			result = "";		
			while( true ) {
				// Reads until the server closes; each byte becomes one char.
				int i = in.read();
				if( i == -1 )
					break;
				char c = (char)i;
				result = result + c;
			}
		} finally {
			s.close();
		}
		return result;
	}
	
}
