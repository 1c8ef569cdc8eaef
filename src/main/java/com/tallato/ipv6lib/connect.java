/*
 * Checks whether a host answers and whether a port accepts traffic over TCP, UDP, HTTP or HTTPS,
 * and shows the outcome as text. connectwrapper reads the protocol, address and port from the
 * screen and checks the port. It then starts one AsyncTask that resolves the address, probes it
 * off the main thread, writes the inherited Result and calls displayResult when it finishes. HTTP
 * and HTTPS first run the TCP probe, and that task's onPostExecute starts the web request only
 * when the port accepted the connection. The tasks talk to each other only through the static
 * fields below, so only one check should run at a time.
 */
package com.tallato.ipv6lib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class connect extends userInputActivity {
	
	/**
	 * Port as text. It is checked in connectwrapper and, when left blank, replaced by the HTTP or
	 * HTTPS default port from resources before any task reads it.
	 */
	static String port = "";
	private static String proto = "";
	/**
	 * Reset by connectwrapper on every run. VALIDIP becomes true only after InetAddress.getByName
	 * succeeds in a task.
	 */
	private static boolean VALIDIP = false, VALIDPORT = false;
	/**
	 * TCP outcome. Both true means the connection was accepted. UP alone means the connection was
	 * refused, so the host is up. Neither means the result is inconclusive.
	 */
	private static boolean UP = false, OPEN = false;
	private static InetAddress addressObject = null;
	/**
	 * Set when HTTPconn or HTTPSconn cannot build the URL. It makes the web task skip the request
	 * and keep the malformed-URL message already placed in Result. Only connectwrapper clears it.
	 */
	private static boolean MALFORMEDURL = false;
	private static URL url = null;
	/**
	 * Holds the status line and every response header as one text block before it is copied into
	 * Result.
	 */
	private static String responseH = "";

	/**
	 * The dialog of the task started most recently. Each onPreExecute replaces it, and onDestroy
	 * dismisses it so no dialog window outlives the activity.
	 */
	private ProgressDialog pDialog;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's setup runs with
		// connect_view already in place.
		setContentView(R.layout.connect_view);
		super.onCreate(savedInstanceState);
		
		// Pre-fills the address with the first history entry.
		inputAddress = ipv6Utility.histArray[0];
		updateAutoComplete();		
		
		TextView t2 = (TextView) findViewById(R.id.infospace);
		t2.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				clear(v);
				// Returning false leaves the long click unconsumed after the info area is cleared.
				return false;
			}
		});
		
	}
	
    protected void onDestroy() {
        super.onDestroy();
        // Null until the first task has run.
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }
	
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}
    
	public void connectwrapper(View view) {
		// Resets all shared state, because the static fields keep their values from the previous
		// check.
		VALIDPORT = false; //set defaults
		VALIDIP = false;
		UP = false;
		OPEN = false;
		MALFORMEDURL = false;
		proto = "";
		inputAddress = "";
		restOfTheUrl = "";
		
		Spinner s = (Spinner) findViewById(R.id.protocolSpinner);
		proto = s.getSelectedItem().toString();
		readAddress();
		readPort();
		
		// A typed port is valid only when it falls between the minPort and maxPort resources,
		// inclusive. If the port is blank or only whitespace, the next two branches fill in a
		// default for HTTP or HTTPS. With TCP or UDP, a blank port falls through to the error
		// toast, and no task starts.
		if (port.length() > 0 && !port.matches("\\s+") && (Integer.parseInt(port)) >= Integer.parseInt(getResources().getString(R.string.minPort)) && (Integer.parseInt(port)) <= Integer.parseInt(getResources().getString(R.string.maxPort))) {
			VALIDPORT = true;
		} else if (((port.length() == 0) || (port.matches("\\s+"))) && proto.equals("HTTP")) { //port unspecified, proto is HTTP
			port = getResources().getString(R.string.defaultHTTPport)
;
			VALIDPORT = true;
		} else if (((port.length() == 0) || (port.matches("\\s+"))) && proto.equals("HTTPS")) { //port unspecified, proto is HTTPS
			port = getResources().getString(R.string.defaultHTTPSport);
			VALIDPORT = true;
		} else {
			// The badPortError resource is formatted with the minimum and maximum port values.
			Toast.makeText(this, String.format(getResources().getString(R.string.badPortError), getResources().getString(R.string.minPort), getResources().getString(R.string.maxPort)), Toast.LENGTH_SHORT).show();
		}		

		if (VALIDPORT) {
			if (proto.equals("TCP")){
				TCPconn();
			} else if (proto.equals("UDP")) {
				UDPconn();
			} else if (proto.equals("HTTP")) {
				// proto is set to "TCP" only while TCPconn runs. execute calls onPreExecute
				// synchronously, so the dialog reads "TCP". proto is restored before the task's
				// onPostExecute runs on the main thread, so that method sees "HTTP" and chains to
				// HTTPconn.
				proto = "TCP";
				TCPconn();
				proto = "HTTP";
			} else if (proto.equals("HTTPS")) {
				proto = "TCP";
				TCPconn();
				proto = "HTTPS";
			}
		}
	}
	
	public void UDPconn(){
    	// UDP gives no handshake, so the host is judged by ICMP replies. Up to three random high
    	// ports are probed first. A port-unreachable reply proves the host is up, and only then is
    	// the requested port probed.
    	class UDPConnTask extends AsyncTask<Void, Void, Void>{

    		protected void onPreExecute(){ //This runs on main thread
    			pDialog = new ProgressDialog(connect.this);
    			pDialog.setMessage("Connecting to " + inputAddress + " over " + proto + " port " + port);
    			pDialog.setTitle(proto + " connect");
    			// Dismissing the dialog and cancelling the task stop onPostExecute from showing a
    			// result. Back-button dismissal goes through the cancel listener below.
    			pDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					cancel(true);
    					pDialog.dismiss();
    					cancel(true);
    				}
    			});
    			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				public void onCancel(DialogInterface dialog) {
    					cancel(true);
    				}
    			});
    			pDialog.show();
    		}
			
			/**
			 * The task can be cancelled between execute and this point, in which case it returns
			 * at once and no Result is written.
			 */
			protected Void doInBackground(Void... params) { //This runs in background thread
				if (isCancelled()) {
					return null;
				}
				

				try {
					// Both host names and literal addresses are resolved here, off the main
					// thread. If resolution fails, VALIDIP stays false and the code falls to the
					// unknown-host result.
					addressObject = InetAddress.getByName(inputAddress);
					VALIDIP = true;
				} catch (UnknownHostException e3) {
					VALIDIP = false;
					e3.printStackTrace();
				}
				
                boolean UNREACHABLE = false;
				Random r = new Random();
				byte[] buf;
				// probe random high ports first; an ICMP port unreachable reply shows the destination is up
				for (int i = 1; i <= 3 && ((UNREACHABLE == false) && VALIDIP == true); i++) {            		
                    buf = new byte[0];
                    udpconnect.remoteaddress = addressObject;
                    // Chooses a port from 49152 to 65534, since nextInt(16383) returns 0 to 16382.
                    // Such a port is unlikely to have a listener, so it tends to draw an
                    // unreachable reply.
                    udpconnect.remoteport = (49152 + r.nextInt(16383));
                    udpconnect.sendbuf = buf;
                    try { 
                    	// udpconnect is set up through its static fields, with an empty payload,
                    	// before each call.
                    	udpconnect.connect();
                	} catch (SocketTimeoutException e) { //INCONCLUSIVE. ADD TIMED OUT LOGIC HERE.
            			Log.i(getResources().getString(R.string.app_name), "DEST IS DOWN OR ICMP RESPONSES ARE BLOCKED OR NO ROUTE OR ITS OPEN/FILTERED/FIREWALLED");
                		e.printStackTrace();
                	} catch (PortUnreachableException e1) { 
                		Log.i(getResources().getString(R.string.app_name), "UNREACHABLE");
                		UNREACHABLE = true;
                		e1.printStackTrace();
        		 	} catch (IOException e2) {
                  		Log.i(getResources().getString(R.string.app_name), "IOEXCEPTION");
                		e2.printStackTrace();
        		 	}
                }
                
                // Once the host is known to be up, the requested port is probed. A reply means
                // open, and its bytes are shown as text. Port-unreachable means closed. A timeout
                // means open or filtered.
                if (UNREACHABLE) { //to determine if port is open
                	buf = new byte[0];
                	udpconnect.remoteaddress = addressObject;
                	udpconnect.remoteport = Integer.parseInt(port);
                	udpconnect.sendbuf = buf;
                	try { 
                		buf = udpconnect.connect();
                		String recvd = new String(buf);
                		Result = "IP\t:\t" + addressObject.getHostAddress() + "\nPort\t:\t" + port + " " + proto + "\nResult\t:\tDestination is up. Port is open" + "\nResponse\t:\n" + recvd;
                	} catch (SocketTimeoutException e) { //INCONCLUSIVE. ADD TIMED OUT LOGIC HERE.
                		Log.i(getResources().getString(R.string.app_name), "DEST IS DOWN OR ICMP RESPONSES ARE BLOCKED OR NO ROUTE OR ITS OPEN/FILTERED/FIREWALLED");
                		Result = "IP\t:\t" + addressObject.getHostAddress() + "\nPort\t:\t" + port + " " + proto + "\nResult\t:\tPort is possibly open OR filtered/firewalled";
                		e.printStackTrace();
                	} catch (PortUnreachableException e) { 
                		Log.i(getResources().getString(R.string.app_name), "UNREACHABLE");
                		Result = "IP\t:\t" + addressObject.getHostAddress() + "\nPort\t:\t" + port + " " + proto + "\nResult\t:\tDestination is up. Port is closed";
                		e.printStackTrace();
        		 	} catch (IOException e) {
                  		Log.i(getResources().getString(R.string.app_name), "IOEXCEPTION");
                  		Result = "IP\t:\t" + addressObject.getHostAddress() + "\nPort\t:\t" + port + " " + proto + "\nResult\t:\tIO error on UDP socket";
                		e.printStackTrace();
        		 	}
                } else if (VALIDIP) { //inconclusive. Unknownhost exception not thrown. doesn't know if port is open
                	Result = "IP\t:\t" + addressObject.getHostAddress() + "\nPort\t:\t" + port + " " + proto + "\nResult\t:\tDestination down OR no route OR ICMP responses blocked by the network. Cannot determine UDP port status reliably";
                } else {
                	Result = "Port\t:\t" + port + " " + proto + "\nResult\t:\t" + getResources().getString(R.string.unknownhosterror1);
                }
                return null;
			}
			
            protected void onPostExecute(Void v) {
            	// All done!
            	if (pDialog!= null) {
                    pDialog.dismiss();
                }
            	// A cancelled task still dismisses its dialog and refreshes autocomplete, but it
            	// shows no result.
            	if (!isCancelled()) {
            		displayResult();
            	}
            	updateAutoComplete();
            }			
		}	
		UDPConnTask u = new UDPConnTask();
		u.execute();
	}
	
	public void TCPconn() {
		// The TCP probe is used directly for TCP and as the first step for HTTP and HTTPS.
		class TCPConnTask extends AsyncTask<Void, Void, Void>{
			
    		protected void onPreExecute(){ //This runs on main thread
    			pDialog = new ProgressDialog(connect.this);
    			pDialog.setMessage("Connecting to " + inputAddress + " over " + proto + " port " + port);
    			pDialog.setTitle(proto + " connect");
    			pDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					pDialog.dismiss();
    					cancel(true);
    				}
    			});
    			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				public void onCancel(DialogInterface dialog) {
    					cancel(true);
    				}
    			});
    			pDialog.show();
    		}
			
			protected Void doInBackground(Void... params) { //This runs in background thread
				if (isCancelled()) {
					return null;
				}
				
				try {
					addressObject = InetAddress.getByName(inputAddress);
					VALIDIP = true;
				} catch (UnknownHostException e3) {
					VALIDIP = false;
					e3.printStackTrace();
				}
				
				if (VALIDIP) {
					// tcpconnect is set up through its static fields, and the port string was
					// already validated as numeric in connectwrapper.
					tcpconnect.remoteaddress = addressObject;
					tcpconnect.remoteport = Integer.parseInt(port);
					try {
						tcpconnect.connect();
						UP = true;
						// connect returned without throwing, so the connection was accepted.
						OPEN = true;
					} catch (SocketTimeoutException e) {
						e.printStackTrace(); //INCONCLUSIVE. Dest is down or stealth mode
					} catch (ConnectException e2) {
						// The outcome is read from the exception message. "refused" means the host
						// replied and the port is closed. Any other message leaves UP false, so
						// the result is inconclusive.
						if (e2.getMessage().contains("unreachable")) {
							UP = false; //network unreachable
						} else if (e2.getMessage().contains("refused")) {
							UP = true; //connection refused
						}
						e2.printStackTrace();
					} catch (IOException e3) {
						e3.printStackTrace();
					} 
					// Example: accepted, then UP and OPEN, then "up, open". Refused, then UP only,
					// then "up, closed". Timeout, then neither, then inconclusive.
					if (UP && OPEN) {
						Result = "IP\t:\t" + addressObject.getHostAddress() + "\nPort\t:\t" + port + " " + proto + "\nResult\t:\tDestination is up. Port is open";
					} else if (UP && !OPEN) { 
						Result = "IP\t:\t" + addressObject.getHostAddress() + "\nPort\t:\t" + port + " " + proto + "\nResult\t:\tDestination is up. Port is closed";
					} else {
						Result = "IP\t:\t" + addressObject.getHostAddress() + "\nPort\t:\t" + port + " " + proto + "\nResult\t:\tDestination down OR stealth OR no route OR port firewalled/filtered. Cannot determine TCP port status reliably"; 
					}
				} else {
					Result = "Port\t:\t" + port + " " + proto + "\nResult\t:\t" + getResources().getString(R.string.unknownhosterror1);		
				}					
				return null;
			}
			
            protected void onPostExecute(Void v) {
                // All done!
            	if (pDialog!= null) {
                    pDialog.dismiss();
                }
            	// The autocomplete refresh runs even for a cancelled task.
            	updateAutoComplete();   
            	if (!isCancelled()) {
            		displayResult();
            		// The web request runs only when TCP accepted the connection. proto here has
            		// already been restored to HTTP or HTTPS by connectwrapper.
            		if (UP && OPEN) {
            			if (proto.equals("HTTP")) {
            				HTTPconn();
            			}
            			
            			if (proto.equals("HTTPS")) {
            				HTTPSconn();
            			}
            		}
            	}
            }			
		}
		
		TCPConnTask t = new TCPConnTask();
		t.execute();
	}

	public void HTTPconn() {
		String modifiedInputAddress = inputAddress;
		// The address is put in square brackets when tools.validateAddress returns 6 or 46.
		if (tools.validateAddress(inputAddress) == 6 || tools.validateAddress(inputAddress) == 46) {
			modifiedInputAddress = "[" + inputAddress + "]";
		}			
		if (!port.equals("80")) {
			modifiedInputAddress = modifiedInputAddress + ":" + port;  
		}

		// The URL is built on the main thread before the task starts. If it fails, Result already
		// holds the message that onPostExecute will show.
		try {
			url = new URL("http://" + modifiedInputAddress + restOfTheUrl);
		} catch (MalformedURLException e) { //for malformed URL
			Result = "URL : " + "http://" + modifiedInputAddress + restOfTheUrl + "\nMalformed URL. Please enter proper URL. Do not enter 'http://'. To specify a port number with an IPv6 address, enclose address in square brackets like this [IPv6_Address]:Port_number";
			MALFORMEDURL = true;
			e.printStackTrace();
		} 
		
		class HTTPConnTask extends AsyncTask<Void, Void, Void>{
			protected void onPreExecute() {
    			pDialog = new ProgressDialog(connect.this);
    			pDialog.setMessage("Connecting to " + url);
    			pDialog.setTitle(proto + " connect");
    			pDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					cancel(true);
    					pDialog.dismiss();
    				}
    			});
    			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				public void onCancel(DialogInterface dialog) {
    					cancel(true);
    				}
    			});
    			pDialog.show();
    		}
			
			protected Void doInBackground(Void... params) {
				if (isCancelled() || MALFORMEDURL) {
					return null;
				}				

					// httpconnect takes the URL through a static field and uses the connect
					// overload without timeouts.
					httpconnect.url = url;
					try {
						httpconnect.connect();
					} catch (ConnectException e) {
						Result = "URL : " + url.toString() + "\nResponse : " + String.valueOf(httpconnect.responseCode) + " " + httpconnect.responseMessage + "\nCould not connect to URL";
					} catch (SocketTimeoutException e) {
						Result = "URL : " + url.toString() + "\nResponse : " + String.valueOf(httpconnect.responseCode) + " " + httpconnect.responseMessage + "\nTimed out connecting to URL";						
					} catch (UnknownHostException e) {
						Result = "URL : " + url.toString() + "\nResponse : " + String.valueOf(httpconnect.responseCode) + " " + httpconnect.responseMessage + "\n" + getResources().getString(R.string.unknownhosterror1);					
					} catch (IOException e) {
						Result = "URL : " + url.toString() + "\nResponse : " + String.valueOf(httpconnect.responseCode) + " " + httpconnect.responseMessage + "\nError connecting to URL";						
						e.printStackTrace();
					}
					
					// httpconnect sets responseCode to -2 before it opens the connection. The
					// value stays -2 when an exception came first, so the message from the catch
					// block is kept. A positive code lists the status and the headers. Any other
					// value, such as -1, gives a generic error.
					if (httpconnect.responseCode > 0) {
						responseH = "URL : " + url.toString() + "\nResponse : " + String.valueOf(httpconnect.responseCode) + " " + httpconnect.responseMessage;
						responseH = responseH + "\n\nResponse headers :\n";
						// Each header prints as "name : value1 value2 " on its own line. Example:
						// Content-Type with one value gives "Content-Type : text/html \n".
						for(Map.Entry<String, List<String>> entry : httpconnect.responseHeaders.entrySet()) {
						    String key = entry.getKey();
						    responseH = responseH.concat(key + " : ");
						    List<String> values = entry.getValue();
						    for(int i = 0; i < values.size(); i++) {
						    	responseH = responseH.concat(values.get(i) + " ");
						    }
						    responseH = responseH.concat("\n");
						}
						Result = responseH;
					} else if (httpconnect.responseCode != -2) {
						Result = "URL : " + url.toString() + "\nResponse : " + String.valueOf(httpconnect.responseCode) + " " + httpconnect.responseMessage + "\nError connecting to URL";						
					}
					return null;				
			}
			
            protected void onPostExecute(Void v) {
                // All done!
            	if (pDialog!= null) {
                    pDialog.dismiss();
                }
            	if (!isCancelled()) {
            		displayResult();
            	}
            	updateAutoComplete();   
            }			
		}
		
		HTTPConnTask h = new HTTPConnTask();
		h.execute();	
	}

	public void HTTPSconn() {
		String modifiedInputAddress = inputAddress;
		// The address and port are built as in HTTPconn, except that 443 is the port left out of
		// the URL.
		if (tools.validateAddress(inputAddress) == 6 || tools.validateAddress(inputAddress) == 46) {
			modifiedInputAddress = "[" + inputAddress + "]";
		}			
		if (!port.equals("443")) {
			modifiedInputAddress = modifiedInputAddress + ":" + port;  
		}
		
		try {
			url = new URL("https://" + modifiedInputAddress + restOfTheUrl);
		} catch (MalformedURLException e) { //for malformed URL
			Result = "URL : " + "https://" + modifiedInputAddress + restOfTheUrl + "\nMalformed URL. Please enter proper URL. Do not enter 'https://'. To specify a port number with an IPv6 address, enclose address in square brackets like this [IPv6_Address]:Port_number";
			MALFORMEDURL = true;
			e.printStackTrace();
		}
		
		class HTTPSConnTask extends AsyncTask<Void, Void, Void>{
			protected void onPreExecute() {
    			pDialog = new ProgressDialog(connect.this);
    			pDialog.setMessage("Connecting to " + url);
    			pDialog.setTitle(proto + " connect");
    			pDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					cancel(true);
    					pDialog.dismiss();
    				}
    			});
    			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				public void onCancel(DialogInterface dialog) {
    					cancel(true);
    				}
    			});
    			pDialog.show();
    		}
			
			protected Void doInBackground(Void... params) {
				if (isCancelled() || MALFORMEDURL) {
					return null;
				}			

					httpsconnect.url = url;
					try {
						httpsconnect.connect();
					} catch (ConnectException e) {
						Result = "URL : " + url.toString() + "\nResponse : " + String.valueOf(httpsconnect.responseCode) + " " + httpsconnect.responseMessage + "\nCould not connect to URL";
					} catch (SocketTimeoutException e) {
						Result = "URL : " + url.toString() + "\nResponse : " + String.valueOf(httpsconnect.responseCode) + " " + httpsconnect.responseMessage + "\nTimed out connecting to URL";						
					} catch (UnknownHostException e) {
						Result = "URL : " + url.toString() + "\nResponse : " + String.valueOf(httpsconnect.responseCode) + " " + httpsconnect.responseMessage + "\n" + getResources().getString(R.string.unknownhosterror1);
					} catch (IOException e) {
						// Only the HTTPS path adds the exception message and cause, so the text
						// shows why the TLS or connection step failed.
						Result = "URL : " + url.toString() + "\nResponse : " + String.valueOf(httpsconnect.responseCode) + " " + httpsconnect.responseMessage + "\nError connecting to URL. " + e.getMessage() + e.getCause();						
						e.printStackTrace();
					}
					
					// The -2 sentinel from httpsconnect has the same meaning as in the HTTP task.
					if (httpsconnect.responseCode > 0) {
						responseH = "URL : " + url.toString() + "\nResponse : " + String.valueOf(httpsconnect.responseCode) + " " + httpsconnect.responseMessage;						
						responseH = responseH + "\n\nResponse headers :\n";
						for(Map.Entry<String, List<String>> entry : httpsconnect.responseHeaders.entrySet()) {
						    String key = entry.getKey();
						    responseH = responseH.concat(key + " : ");
						    List<String> values = entry.getValue();
						    for(int i = 0; i < values.size(); i++) {
						    	responseH = responseH.concat(values.get(i) + " ");
						    }
						    responseH = responseH.concat("\n");
						}
						Result = responseH;
					} else if (httpsconnect.responseCode != -2) {
						Result = "URL : " + url.toString() + "\nResponse : " + String.valueOf(httpsconnect.responseCode) + " " + httpsconnect.responseMessage + "\nError connecting to URL";						
					}
					return null;				
			}
			
            protected void onPostExecute(Void v) {
                // All done!
            	if (pDialog!= null) {
                    pDialog.dismiss();
                }
            	if (!isCancelled()) {
            		displayResult();
            	}
            	updateAutoComplete();   
            }			
		}
		
		HTTPSConnTask h = new HTTPSConnTask();
		h.execute();
	}
	
}
