package com.tallato.ipv6lib;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/*
 * This class connects to UDP servers.
 * The static variables remoteaddress, remoteport and sendbuf have to be set before calling connect().
 */

public class udpconnect {
	
	public static InetAddress remoteaddress;
	public static int remoteport;
	public static byte[] sendbuf;
	
	private static DatagramSocket ds;
	private static DatagramPacket sendpack;
	private static DatagramPacket recvpack;
	
	public static byte[] connect() 
	throws SocketTimeoutException, PortUnreachableException, IOException {
		
		byte[] recvbuf;
				
		try {
			ds = new DatagramSocket();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		
		// Replies land in a 512-byte buffer, and anything longer is cut off. The whole buffer is
		// returned, so bytes past the reply stay zero.
		recvbuf = new byte[512];
		sendpack = new DatagramPacket(sendbuf, sendbuf.length);
		sendpack.setData(sendbuf);		
		recvpack = new DatagramPacket(recvbuf, 512);
				
		// The socket is closed whether or not an exception ends the exchange.
		try {
			// receive waits up to 10000 ms, then throws SocketTimeoutException.
			ds.setSoTimeout(10000);
			// A connected socket accepts datagrams only from this peer, and can report an
			// unreachable port as PortUnreachableException.
			ds.connect(remoteaddress,remoteport);
			ds.send(sendpack);
			Log.i("IPv6_Utility", "SENT to " + remoteaddress.getHostAddress()+":"+remoteport);
			
			ds.receive(recvpack);
			Log.i("IPv6_Utility","RECVD");
			recvbuf = recvpack.getData();
		} finally {
			ds.close();
		}
		
		return recvbuf;
	}
}
