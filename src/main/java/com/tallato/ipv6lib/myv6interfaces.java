package com.tallato.ipv6lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lists interface addresses and adds a button for each distinct local address found in the
 * /proc/net socket tables.
 */
public class myv6interfaces extends parentActivity {
	
	private String interfaceDisplay = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.myv6_view);
        
        displayIFs();
	}
	
	/**
	 * With no active network getActiveNetworkInfo returns null. The resulting NullPointerException
	 * is caught and the method returns false.
	 */
	public static boolean isDataConnectionOn(Context mContext) 
	{ 
	    boolean connected = false; 
	    ConnectivityManager cm = (ConnectivityManager) mContext 
	            .getSystemService(Context.CONNECTIVITY_SERVICE); 
	    try { 
	            if (cm.getActiveNetworkInfo().isConnected()) { 
	                connected = true; 
	            } 
	        } catch (NullPointerException e) { 
	            //no active network 
	        } 
	    return connected; 
	}
	
	/**
	 * Tries up to 3 times, sleeping 3 s after each failure. The third failure exits the process.
	 * Runs on the calling thread, which is the UI thread when called from onCreate.
	 */
	private void enumerateIFs(){

		interfaceDisplay = "";
		Enumeration<NetworkInterface> activeIFs;
		int attempts = 0;
		
	    while (true) {
	    	try {
	    		activeIFs = NetworkInterface.getNetworkInterfaces();
	    	} catch (SocketException e){
	    		attempts++;
	    		e.printStackTrace();
	    		
	    		try {
	    			Thread.sleep(3000);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
	    		if (attempts == 3) {
	    			Log.e("IPV6", "Failed to get interfaces after 3 attempts. Program will now exit.");
	    			System.exit(0);
	    		}
	    		continue;
	    	}
	    	
	    	// A NullPointerException here only shows a toast, and the socket-table list is still
	    	// built.
	    	try {
	    		populateIFlist(activeIFs);
	    	} catch (NullPointerException e) {
	    		Toast.makeText(this, getResources().getString(R.string.nullIFserror), Toast.LENGTH_SHORT).show();
	    		e.printStackTrace();
	    	}
	    	populateIPlist();
	    	break;
	    }
	}
	

	private void populateIFlist(Enumeration<NetworkInterface> aifs) {
		// Holds 16 rows. A 17th row in if_inet6 throws, the catch below handles it, and reading
		// stops there.
		String[] IFs = new String[16];//interface names
		String[] IPs = new String[16];//interface addresses
		Pattern p1 = Pattern.compile("\\s+");//split expr for data from /proc/net/if_inet6
		int i=0;
		/*try read from /proc/net/if_inet6 to get some ifnames and map v6 addresses to them.
		 * column 0 holds the address as 32 hex digits, column 5 the interface name
		*/          
		try {
			FileInputStream fstream = new FileInputStream("/proc/net/if_inet6");
			// Get the object of DataInputStream
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			//Read File Line By Line  
			while ((strLine = br.readLine()) != null)   {
				//split line into components
				String[] lineArray = p1.split(strLine);
				IFs[i] = lineArray[5];//ifname
				// Puts a colon after every four hex digits. For example,
				// "fe800000000000000000000000000001" becomes
				// "fe80:0000:0000:0000:0000:0000:0000:0001".
				IPs[i] = lineArray[0].substring(0, 4) + ":" + lineArray[0].substring(4, 8) + ":" + lineArray[0].substring(8, 12) + ":" + lineArray[0].substring(12, 16)
				+ ":" + lineArray[0].substring(16, 20) + ":" + lineArray[0].substring(20, 24) + ":" + lineArray[0].substring(24, 28) + ":" + lineArray[0].substring(28, 32);
				
				i++;
			}
			//Close the input stream  
			in.close();
		}catch (Exception e) {
			//file may not exist on this system
		}
    
		interfaceDisplay = interfaceDisplay.concat(getString(R.string.activeIFslabel) + "\n");
		
		while (aifs.hasMoreElements()) {
	        NetworkInterface ni = aifs.nextElement();
	        interfaceDisplay = interfaceDisplay.concat("\nInterface\t\t\t-\t" + ni.getDisplayName() + "\n");
	        
	        Enumeration<InetAddress> iadds = ni.getInetAddresses();
	        while (iadds.hasMoreElements()){
	        	int ta; //address validation result
	        	InetAddress ia = iadds.nextElement();
	        	// Strips the scope suffix, so "fe80::1%wlan0" is shown as "fe80::1".
	        	interfaceDisplay = interfaceDisplay.concat("\tAddress\t\t-\t" + ia.getHostAddress().replaceAll("%[0-9a-zA-Z]*", "") + "\n");
	        	ta = tools.validateAddress(ia.getHostAddress());
	        	interfaceDisplay = interfaceDisplay.concat("\t" + extractAddressType(tools.typeOfAddress(ta,ia.getHostAddress())) + "\n");
	        }
		}
	}
	
	private void populateIPlist() {
        /*parse /proc/net/(t/udp)6 & (t/udp) to get list of v6 and IPv4 sockets which are bound and display
		 * to screen.
		 * Details arrangement like this
		 * col      cols1:2        col3                    col4            col 5 
		 * sl  local_address                         remote_address half st tx_queue rx_queue
		 * 1: 00000000000000000000000001000000:0140 00000000000000000000000000000000:0000 0A
		 * 2: 00000000000000000000000000000000:0017 00000000000000000000000000000000:0000 0A
		 * cols6:7 col 8        col9      col10   col11                 col12
		 *         timeout inode ref pointer  retransmission timeout  drops
		 * 00000000:00000000 00:00000000 00000000   110        0 2155 1 c2cc90a0 0"
		*/          
		String[] filesToRead = {"/proc/net/tcp6", "/proc/net/udp6", "/proc/net/tcp", "/proc/net/udp"};
		String[] displayIPs = extractIPsFrmFile(filesToRead);
        
		interfaceDisplay = interfaceDisplay.concat("\n" + getString(R.string.otherIPslabel) + "\n");
		View v = findViewById(R.id.foundIPs);// view where the found ip buttons get posted.
        v.setContentDescription("IPs Found In The Device Connection Tables");
        final ViewGroup vg = (ViewGroup) v;
        vg.removeAllViews();
        // Stops at the first empty slot, because extractIPsFrmFile fills its slots in order.
        for (int j = 0; (j < displayIPs.length) && (!(displayIPs[j]).equals("")); j++) {
        	
        	// An 8-digit entry comes from /proc/net/tcp or udp and is one little-endian 32-bit
        	// word, so the bytes are read back to front. For example, "0100007F" becomes
        	// 127.0.0.1.
        	if (displayIPs[j].length() == 8) {//ipv4...
        		String fmtAddress = String.valueOf(Integer.parseInt(displayIPs[j].substring(6,8), 16)) + "." +
        			String.valueOf(Integer.parseInt(displayIPs[j].substring(4,6), 16))+ "." +
        			String.valueOf(Integer.parseInt(displayIPs[j].substring(2,4), 16)) + "." +
        			String.valueOf(Integer.parseInt(displayIPs[j].substring(0,2), 16));
        		addButton(fmtAddress);
        		
        	} else if	(displayIPs[j].length() == 32) {
        		String fmtAddress = displayIPs[j].substring(0, 4) + ":" + displayIPs[j].substring(4, 8) + ":" + displayIPs[j].substring(8, 12) + ":" + displayIPs[j].substring(12, 16)
				+ ":" + displayIPs[j].substring(16, 20) + ":" + displayIPs[j].substring(20, 24) + ":" + displayIPs[j].substring(24, 28) + ":" + displayIPs[j].substring(28, 32);
        		
        		byte[] i6b = IPAddressUtil.textToNumericFormatV6(fmtAddress);
        		
	        	if	(IPAddressUtil.textToNumericFormatV6(fmtAddress).length==4){//IPv4 network byte order
	        		 fmtAddress =  undoUnixIPv4LittleEndianMess(displayIPs[j]);
	        		 addButton(fmtAddress);
	        		 
	        		} else			 
	        		 if (tools.isIPv4Compatible(i6b)) {
	        			 addButton(tools.shortenIPv6(undoUnixIPv4LittleEndianMess(displayIPs[j])));
	        			 
	        		 } else if (tools.isIPv4Translated(i6b)) {
	        			 addButton(tools.shortenIPv6(undoUnixIPv4LittleEndianMess(displayIPs[j])));
	        			 
	        		} else {//pure v6
			        	 addButton(tools.shortenIPv6(convertLittleEndianToNetworkByteOrder(displayIPs[j])));
			        }	        	
        	}
        }
	}

	/**
	 * Data lines begin with padding, so the split yields an empty first field and local
	 * address:port sits at index 2. The header's "local_address" has no colon and fails the match.
	 */
	private String[] extractIPsFrmFile(String[] files){
		Pattern p1 = Pattern.compile("\\s+");//split expr for data from /proc file
		Pattern p2 = Pattern.compile(":");
		// Up to 20 distinct addresses fit. An empty string marks an unused slot. A 21st new
		// address throws, and the catch ends reading of that file.
		String[] myIPs = new String[]{"","","","","","","","","","","","","","","","","","","",""};
		int i = 0;
		
		for (int f = 0; f < files.length; f++){
			try {//try read from files
				FileInputStream fstream = new FileInputStream(files[f]);
				DataInputStream in = new DataInputStream(fstream);// Get the object of DataInputStream
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine;
				//Read File Line By Line  
				while ((strLine = br.readLine()) != null)   {
					String[] lineArray = p1.split(strLine);//split line into components
					String ip_port = lineArray[2];
					if (ip_port.matches("\\S+:\\S+")) {
						String ip = p2.split(ip_port)[0];
						boolean alreadySeen = false;
						for (int j =0; j < myIPs.length; j++){
							if (ip.equals(myIPs[j]) && !myIPs[j].equals("")) {
								alreadySeen = true;
								break;
							}
						};
						if (!alreadySeen && !(ip.equals(null))) {
							myIPs[i] = ip;
							i++;
						}
					}
				}
				in.close();//Close the input stream
			}catch (Exception e) {
				//file may not exist on this system
			}
		}
		return myIPs;
		
	}
	
	/**
	 * The text is set before enumerating so the previous listing stays visible while enumeration
	 * runs.
	 */
	public void displayIFs() {
		TextView t = (TextView) findViewById(R.id.infospace);
		t.setText(interfaceDisplay);
		enumerateIFs();
		t.setText(interfaceDisplay);
	}
	
	public void refreshIFs(View view) {
		displayIFs();
	}
	
	/**
	 * Returns text from the first "Type" up to the end of that line, since '.' does not match line
	 * terminators.
	 */
	private String extractAddressType(String inType) {
		//This method extracts link-local, loopback, global, etc. from the long method return string
		//Best done with regex
		String LINK_BEGIN = "Type.*";
		
		Pattern p = Pattern.compile(LINK_BEGIN);
	    Matcher m = p.matcher(inType); 
	    return	m.find() ? m.group() : "Type\t-\tCould Not Determine\n";
	    
	}
	/**
	 * The first six groups are copied unchanged and the last 32 bits are read byte-reversed. For
	 * example, an input ending "0100007F" gives groups "7F00:0001", which is 127.0.0.1.
	 */
	private static String undoUnixIPv4LittleEndianMess(String in){
		/*When proc/net info does not recognised an address as IPv4 compatible or translated,
		 *  Unix returns address in pairs of Little Endian bytes and group bits as for IPv6. We must therefore grab
		 * bytes in the bottom two pairs of bytes and reverse both to display a proper IPv4 address.
		 */
		
		String out = in.substring(0, 4) + ":" + in.substring(4, 8) + ":" + in.substring(8, 12) + ":" + in.substring(12, 16)
		+ ":" + in.substring(16, 20) + ":" + in.substring(20, 24) + ":" 
		+ in.substring(30, 32) + in.substring(28, 30) + ":" + in.substring(26, 28) + in.substring(24, 26);
		
		return out;
	}
	
	/**
	 * For example, a first word of "000080FE" becomes "FE80:0000".
	 */
	private static String convertLittleEndianToNetworkByteOrder(String in) {
		// transmute hex string from parsed data in info file to address in network byte order 
		// each 32 bit word is stored little endian, so its four bytes are reversed
		String out = in.substring(6, 8) + in.substring(4, 6) + ":" + in.substring(2, 4) + in.substring(0, 2) + ":" + in.substring(14, 16) + in.substring(12, 14)
	    + ":" + in.substring(10, 12) + in.substring(8, 10) + ":" + in.substring(22, 24) + in.substring(20, 22) + ":" + in.substring(18, 20) + in.substring(16, 18)
	    + ":" + in.substring(30, 32) + in.substring(28, 30) + ":" + in.substring(26, 28) + in.substring(24, 26);
		 
		return out;
	}

	private void addButton(String in) {
		LinearLayout container = (LinearLayout) findViewById(R.id.foundIPs);
	    Button b = new Button(this); // next we define a button and the properties of the button
	    b.setText(in);
	    // The tag carries the address text so that displayIPInfo can read it back from the clicked
	    // view.
	    b.setTag(in);
	    b.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {displayIPInfo(v);}
		    }); // show details of the address when the button is clicked
	    container.addView(b);		// here a new button is added to the LinearLayout
	}
	
	/**
	 * Always returns null and is called only for the dialog it shows.
	 */
	public View.OnClickListener displayIPInfo(final View bv) {
		AlertDialog ipInfoDialog = new AlertDialog.Builder(this).create();
		String IP = (String) bv.getTag();
		ipInfoDialog.setTitle("About " + IP);
		ipInfoDialog.setCanceledOnTouchOutside(true);
		ipInfoDialog.setCancelable(true);
		ipInfoDialog.setMessage(tools.typeOfAddress(tools.validateAddress(IP),IP)+tools.getBinaryRep(tools.validateAddress(IP),IP));
		// The handler is empty because AlertDialog dismisses itself when the button is clicked.
		ipInfoDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			} }); 
		ipInfoDialog.show();
		
		return null;
	}

}
