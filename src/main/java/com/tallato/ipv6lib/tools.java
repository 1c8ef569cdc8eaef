/*
 * Analyzes a typed IP address or host name and runs network tools on it from an Android activity:
 * it classifies the address and shows its bits, pings and traces from the device, runs a remote
 * ping or traceroute through a web form, and does DNS and whois lookups. The handlers read the
 * target with the inherited readAddress. Then they either work on the calling thread or start an
 * AsyncTask. Each task's onPreExecute replaces the shared pDialog, its doInBackground fills the
 * inherited Result or a field, and its onPostExecute dismisses the dialog and either toasts Error
 * or shows the output. The ping process is kept in p so cancel handlers and onDestroy can kill it.
 * Whois lookups chain: a finished WhoisTask may parse a referral and start the next task, sharing
 * whoisSrv, prevWhoisSrv, currDepth and whoisLookupResult.
 */
package com.tallato.ipv6lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Hex;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class tools extends userInputActivity {
	/**
	 * Form URL for the remote ping and traceroute, loaded from a string resource in onCreate and
	 * posted to by useProvider through GetWebPagePost.
	 */
	private static String pingTraceProvider = "";
	private static String realPingTraceProvider = "";
	/**
	 * The ping or ping6 process run by cmdlinePing. It is a field so that dialog cancel handlers,
	 * background loops and onDestroy can destroy it, which ends its output streams and lets the
	 * reading loop return.
	 */
	private Process p;
	/**
	 * Command name sent to the remote provider and shown in its progress dialog; useProvider sets
	 * it to ping or traceroute.
	 */
	private String chosenCommand = "ping";
	/**
	 * Text built by getInfo from typeOfAddress and getBinaryRep; whois clears it, and WhoisTask
	 * shows it above the accumulated replies.
	 */
	private String addressDescr="";
	/**
	 * Raw reply of the server asked last; WhoisTask clears it before each query and
	 * whoisSubsequent scans it for a referral.
	 */
	private String whoisOut="";
	/**
	 * All whois replies so far, newest first, as built by formatWhoisResult.
	 */
	private String whoisLookupResult="";
	/**
	 * Server for the current query; prevWhoisSrv holds the one asked before it, so a reply from a
	 * server equal to its predecessor is neither shown nor followed.
	 */
	private String whoisSrv="";
	private String prevWhoisSrv ="";
	/**
	 * Number of referrals followed since whois started; WhoisTask compares it with
	 * ipv6Utility.WhoisDepth to bound the chain.
	 */
	private int currDepth=0;
	/**
	 * Host found in the last ping output of a trace step, written by TraceTask's background loop
	 * and read by onProgressUpdate.
	 */
	private String hostThatReplied="";
	/**
	 * Set by extractHost when a ping reply comes from the target itself; traceLocal clears it and
	 * TraceTask's loop stops once it is true.
	 */
	private boolean REACHED = false;
	/**
	 * One progress dialog shared by all tasks: each task's onPreExecute replaces it, so onDestroy
	 * and the cancel handlers only reach the latest one.
	 */
	private ProgressDialog pDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tools_view);
        super.onCreate(savedInstanceState);
        
        // Use last input address for convenience.
        inputAddress = ipv6Utility.histArray[0];
	updateAutoComplete();
        pingTraceProvider = getResources().getString(R.string.pingTraceProvider);
        realPingTraceProvider = getResources().getString(R.string.realPingTraceProvider);

	// Make the textview contents long clickable to clear them.
	TextView t2;
	t2=(TextView) findViewById(R.id.infospace);
	// Returning false leaves the long click unconsumed, so the view's default long-click handling
	// can still run after clear.
	t2.setOnLongClickListener(new View.OnLongClickListener() {
	    public boolean onLongClick(View v) {
			clear(v);
			return false;
	    }
	});
    }
    
    // Destroy any dialogs that might be left dangling open or any
    // processes that should not live beyond this activity's job.
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(pDialog!=null) pDialog.dismiss();
        if(p!=null) p.destroy();
    }

    public void openSettingsMenu(View v) {
        openOptionsMenu();
    }
    
    // Inflate the menu. 
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);
        return true;
    }
    
    /* Can call this with the URL to be fetched and extracted content from */
    public void GetWebPagePost(String url)
    {
    	// A new task is built on each call because an AsyncTask instance can be executed only
    	// once; the other task wrappers below follow the same pattern.
    	new GetWebPagePost().execute(url);
    }
    
    /*  Finds and extracts the text of the lg_return div, e.g.
     * <div id="lg_return" class="lg_return">64 bytes from 2001:4860:0:2001::68: icmp_seq=1 ttl=55 time=137 ms<br/>64 bytes from 2001:4860:0:2001::68: icmp_seq=2 ttl=55 time=234 ms<br/>64 bytes from 2001:4860:0:2001::68: icmp_seq=3 ttl=55 time=145 ms<br/></div>
     * from the provider's html
     */
    
    private void parseResult (String pageContent)
    {
    	Document html;
    	html = Jsoup.parse(pageContent);

	    Elements list = html.select("div[id$=lg_return");
	    
	    // When no element matches, Result gets a message naming the provider instead of any page
	    // text.
	    if (!list.isEmpty())
	    {
		    	try {
		    		// Text comes from the first matching div, whose lines are separated by <br/>
		    		// tags. If that throws, the trace is printed and Result keeps its earlier value.
		    		Element r = list.first();
		    		Result = r.text();
		    	}
		    	catch (Exception e) {e.printStackTrace();}
     }
	    else 
        {	
        	Result = "Could not parse result from "+ getResources().getString(R.string.pingTraceProvider) 
        	+ "\nCheck Internet connection";
	    }	
    }
    
    // Prepare the inputs and fire off the request to the ping/trace provider
    public void useProvider(String command) 
    {
        // Use the target address specified
    	chosenCommand = command;
    
    	// readAddress fills the inherited inputAddress, which GetWebPagePost posts as the ip
    	// field; only blank input is rejected here, so host names and malformed text also reach
    	// the provider.
    	readAddress();
    	// Proceed only if the target address is non-blank
    	
    	if(!inputAddress.equals("")) {
    		GetWebPagePost( pingTraceProvider );
    	}
    	else 
    		Toast.makeText(this, getResources().getString(R.string.blankInputError), Toast.LENGTH_SHORT).show();
    }
    
    public void ReachableOrPingable(String target) 
    {
    	new ReachableOrPingable().execute(target);
    }
    /**
     * Runs the reachability check and command-line ping in ReachableOrPingable off the UI thread;
     * the result appears through displayResult when the task finishes.
     */
    public void pingLocal()
    {
    	readAddress();
    
    	ReachableOrPingable(inputAddress);
    }
    
    /**
     * Checks reachability on the calling thread, waiting up to the timeout from the
     * reachabilitytimeoutms resource, and reports through toasts.
     */
    public void pingIt()
    {
    	readAddress();
    	int ta;
    	byte[] i6b;
    	byte[] i4b;
    	Inet6Address i6i = null;
    	Inet4Address i4i = null;
    	int timeout=Integer.parseInt(ipv6App.getContext().getResources().getString(R.string.reachabilitytimeoutms));
    	boolean pingable=false;
    	
    	ta = validateAddress( inputAddress );
	    
    	// Only cases 6 and 4 can set pingable; for 46 and 0 it stays false, so a non-empty input
    	// ends with the not-reachable toast.
    	switch (ta)
	    {
	    case -1:
	    	Toast.makeText(this, getResources().getString(R.string.blankInputError), Toast.LENGTH_SHORT).show();
	    	pingable=false;
	    	break;
	    case 6:
	    	// Converting the literal to its sixteen bytes lets getByAddress build the address
	    	// without any name lookup.
	    	i6b = IPAddressUtil.textToNumericFormatV6(inputAddress);
            try {
				i6i = (Inet6Address) Inet6Address.getByAddress(i6b);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
            try {
                // If isReachable passes, this device has an
            	// API-accessible ping/traceroute program. 
				if( i6i.isReachable(timeout) )
				    pingable=true;
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	break;
	    case 4:
	    	i4b = IPAddressUtil.textToNumericFormatV4(inputAddress);
            try {
				i4i = (Inet4Address) Inet4Address.getByAddress(i4b);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
            try {
                // If isReachable passes, this device has an
            	// API-accessible ping/traceroute program. 
				if (i4i.isReachable(timeout))
				    pingable = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
            
	    	break;
	    case 46:
	    	Toast.makeText(this, chosenCommand + " to this type of address: Unimplemented", Toast.LENGTH_SHORT).show(); 
	    	break;
	    case 0: 
		if (!isValidDNSname(inputAddress))
		{
		    Toast.makeText(this, getResources().getString(R.string.blankInputError), Toast.LENGTH_SHORT).show();
		    inputAddress = "";
		}
		break;
	    default:
	    }
	    
    	if (pingable) { 
		    	Toast.makeText(this, inputAddress + " Is Reachable!", Toast.LENGTH_SHORT).show();
    			cmdlinePing(inputAddress, ipv6Utility.PingCount, ipv6Utility.PingTTL, ipv6Utility.PingSize);
    	}
    	else if(!inputAddress.equals("")) {
		    	Toast.makeText(this, inputAddress + " Is Not Reachable!", Toast.LENGTH_SHORT).show(); 
    	}
    }

    private boolean isValidDNSname(String in)
    {
        // Should do some sanity check.
        return true;
    }
    
	/**
	 * Runs the system ping or ping6 once with count pc, TTL pt and payload size ps, and returns
	 * its standard output followed by its standard error, each line ending in a newline. A message
	 * is returned instead when a host name cannot be resolved or ping6 is not expected at this SDK
	 * level. An empty or partial string comes back when starting or reading the process fails.
	 */
	private String cmdlinePing (String ip, int pc, int pt, int ps)
	{
	    String out="";
	    String pingCommand="ping ";

		String pingOptions=" -c "+pc+" -t "+pt+" -s "+ps+" ";		

		// If hostname is given, resolve it.
		if ( validateAddress(ip) == 0) {
			// Resolving first hands the command a numeric address, and the checks below choose
			// between ping and ping6 from that address.
			try {
				InetAddress iptemp = new IPfromName().resolveIt(ip);
				ip = iptemp.getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
				// The message resource is formatted with the name that failed and returned in
				// place of ping output.
				out=String.format(getResources().getString(R.string.unknownhosterror2),ip);
				return out;
			}
		}

		// IPv6 targets need ping6, which is only assumed present from the
		// configured SDK level on.
	    try {

	    	// Code 46 counts as IPv6 because the target was written in IPv6 notation even though
	    	// it maps an IPv4 address.
	    	if( validateAddress(ip) == 6 || validateAddress(ip) == 46 ) {
		    	int buildVersionSDK = android.os.Build.VERSION.SDK_INT;
		           // Compares the running SDK level with the value of the ping6availabilitysdk
		           // resource; any exception in this block, including one from parsing that
		           // resource, is caught below and ping6 is chosen.
		           if( buildVersionSDK < Integer.parseInt(getResources().getString(R.string.ping6availabilitysdk)) ) {
		        	   // Ping6 unavailable
		        	   out = String.format(getResources().getString(R.string.ping6notavailable),
		        			   getResources().getString(R.string.ping6availabilityrelease), android.os.Build.VERSION.RELEASE );
		        	   return out;
		           }
		           else pingCommand="ping6 ";  // Ping6 should be available.
	    	}
	    } catch (NullPointerException e) {
	    	Log.d("IPv6","Might Be A Rooted Device. Assuming you have ping6.");
	    	pingCommand="ping6 ";
	    	e.printStackTrace(); 
            
	    } catch (Exception e1) {
	    	Log.d("IPv6","Version null? Might Be A Rooted Device. Assuming you have ping6.");
	    	pingCommand="ping6 ";
	    	e1.printStackTrace();
	    }
	    
        String s;
        // Build ping command from options and run it.
		try {
	    	Log.d("IPv6", "TraceTask cmdlinePing 1");
            // Passing an argument array runs the program directly without a shell, so the address
            // stays a single argument; trim drops the space kept in pingCommand. Assigning p
            // before reading lets a cancel handler destroy the process while this thread waits in
            // readLine.
            p = Runtime.getRuntime().exec(new String[] { pingCommand.trim(),
                    "-c", String.valueOf(pc), "-t", String.valueOf(pt), "-s", String.valueOf(ps), ip }); 

            // Standard output is read to its end before standard error is read; both go into out,
            // so error text follows any reply lines.
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
            BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			
			// Read command standard output
            while ((s = stdInput.readLine()) != null) {
                out=out.concat( s+"\n" );
        	    Log.d("IPv6", "TraceTask cmdlinePing 2");
            }
            
            // Read command errors
            while ((s = stdError.readLine()) != null) {
				out=out.concat( s+"\n" );
        	    Log.d("IPv6", "TraceTask cmdlinePing 3");
            }

            // Once both streams hit their end, the three streams are closed and the process
            // destroyed; p still refers to the ended process afterwards.
            p.getInputStream().close();
            p.getOutputStream().close();
            p.getErrorStream().close();

            p.destroy();

          	Log.d("IPv6", "TraceTask cmdlinePing 4");
        } catch (IOException e) {
	       	// An IOException, including the one exec throws when the program cannot be started, is
	       	// logged and the output read so far is returned.
	       	Log.d("IPv6", "TraceTask cmdlinePing 5");
        	e.printStackTrace();
        }
        Log.d("IPv6", "TraceTask cmdlinePing 6");
	return out;
	}	
	
    /**
     * REACHED is cleared before each trace; otherwise a previous trace that reached its target
     * would end the new loop before its first hop.
     */
    public void traceLocal() {

    	readAddress();
    	REACHED=false;
    	TraceTask(inputAddress);
        }

    /**
     * The parameter shadows the inherited inputAddress field: its value becomes target[0] in
     * doInBackground, while the task's dialog and header text read the field.
     */
    public void TraceTask(String inputAddress)
    {
    	new TraceTask().execute(inputAddress);
    }
    
    // Picks the replying host out of one ping's output; marks REACHED when the target answered.
    private String extractHost(String in) {
    	Pattern p1;
    	Pattern p2;
    	String s;

    	// The output is cut into lines and each line into whitespace-separated tokens; the first
    	// line that starts with From or with a byte count decides the result.
    	p1 = Pattern.compile("\n", Pattern.CASE_INSENSITIVE);
    	p2 = Pattern.compile("\\s+", Pattern.CASE_INSENSITIVE);
    	String[] lines = p1.split(in);
    	
    	for (int j=0; j < lines.length; j++) {
    	    String[] tokens = p2.split(lines[j]);
    	    if ( tokens[0].matches("[Ff][Rr][Oo][Mm]") ) {
    	    	if (tokens.length==8) {
    	    		s=tokens[1]+" "+tokens[2];
    	    	}
    	    	else 
    	    		s=tokens[1];
    	    	return s;
    	    }
    	    else if (  tokens[0].matches("\\d+")   && tokens[1].matches("[Bb][Yy][Tt][Ee][Ss]") &&  tokens[2].matches("[Ff][Rr][Oo][Mm]")    ) 

     	    {
     	    	if (tokens.length==7) {
     	    		REACHED=true;
     	    		s="REACHED "+inputAddress+" "+tokens[3]+" "+tokens[4];
     	    	}
     	    	else {
     	    		REACHED=true;
     	    		s="REACHED "+inputAddress+" "+tokens[3];
     	    	}
     	    	return s;
     	    }
     	}
    	// " * " marks a hop where no line started with From or a byte count, as when the ping got
    	// no answer.
    	s=" * ";
    	return s;
    }
 
    public void dnsLookup(View view) {
    	readAddress();
    	
    	// Proceed only if the target address is non-blank
    	if(!inputAddress.equals("")) 
    	{
        	// The record type and DNS server are read from ipv6Utility settings when the task
        	// runs.
        	resolverTask(inputAddress);
    	}  
    	    
    }
    public void resolverTask(String qry)
    {
    	new resolverTask().execute(qry);
    }    
    
    // Main method to call for analyzing typed address
    public void getInfo(View view) {
    	
        TextView t;
        // The view first shows the description from the previous call; it is replaced at the end
        // of this method.
        t=(TextView) findViewById(R.id.infospace);
        t.setText(addressDescr);
        readAddress();
        int addressVersion = validateAddress( inputAddress );
        
        switch (addressVersion)
        {
        // For blank input addressDescr keeps its previous value, which is shown again below.
        case -1:
        	Toast.makeText(this, "Enter an IP address", Toast.LENGTH_SHORT).show();
        	break;
        // Codes 4, 6 and 46 build the same text: typeOfAddress gives the labelled description and
        // getBinaryRep appends the bit pattern.
        case 4:
        	addressDescr = typeOfAddress( addressVersion, inputAddress ) + getBinaryRep(addressVersion , inputAddress);
            break;
        case 6:
        	addressDescr = typeOfAddress( addressVersion, inputAddress ) + getBinaryRep(addressVersion , inputAddress);
            break;
        case 46:
        	addressDescr = typeOfAddress( addressVersion, inputAddress ) + getBinaryRep(addressVersion , inputAddress);
            break;
        // A host name or malformed text clears the description and points the user to the tools
        // that take names.
        case 0:
        	addressDescr = "";
        	Toast.makeText(this, "\""+inputAddress+"\" Is Invalid IPv6 or IPv4 Format", 100*1000).show();
        	Toast.makeText(this, "Try Ping/Trace/Dig/Whois", Toast.LENGTH_SHORT).show();
        }
        
        // Check if anything is printed at all
        TextView t1;
        t1=(TextView) findViewById(R.id.infospace);
	if (addressDescr!="") addressDescr=addressDescr.concat("\n");
        t1.setText(addressDescr);
    }
    
    // returns -1 for empty, 6 for ipv6, 46 for ipv4-mapped ipv6, 4 for ipv4 or 0 for anything else
     public static int validateAddress(String iA)
    {
	int i=0;
	
    	// A null argument throws NullPointerException from equals.
    	if ( iA.equals("") ) { i=-1; }
    	else
    	{
    	    // An IPv6 literal gives code 6 when the parser returns sixteen bytes and 46 when it
    	    // returns four, the form it uses for an IPv4-mapped address.
    	    if ( IPAddressUtil.isIPv6LiteralAddress(iA) ) // String
    	    {
    		if ( IPAddressUtil.textToNumericFormatV6(iA).length==16 ) // Byte []
    		{
    			i=6;
    		}
    		else if ( IPAddressUtil.textToNumericFormatV6(iA).length==4) // byte []
    		{
    			i=46;
    		}
    	    }
    	    else if ( IPAddressUtil.isIPv4LiteralAddress(iA) ) // String
    	    {
    			i=4;
    	    }
    	}
    	return i; 
    }
    
    //Returns a description of the address
    public static String typeOfAddress(int ta, String iadd)
    {
    	String descr="";
    	byte[] i6b;
    	byte[] i4b;
    	Inet6Address i6i = null;
    	Inet4Address i4i = null;
    	
    	// Only codes 6, 46 and 4 are handled; any other code returns an empty string.
    	switch (ta)
    	{
    	case 6:
    		i6b = IPAddressUtil.textToNumericFormatV6(iadd); // Convert to b[]
            try {
				i6i = (Inet6Address) Inet6Address.getByAddress(i6b); // Make inet object
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			
            // Every flag is checked in turn and each matching label is appended, so one address
            // can carry several: 2001:db8::1 starts with bytes 20 01 0d b8 and gets "IPv6
            // Documentation-Prefix Global-Unicast".
            descr = "Your Input\t-\t"+iadd+"\nShort Form\t-\t"+i6i.getHostAddress()+"\nType\t\t\t-\tIPv6";
            if (i6i.isSiteLocalAddress()) descr=descr.concat(" Site-Local");
            if (i6i.isAnyLocalAddress()) descr=descr.concat(" Unspecified-Wildcard");
            if (i6i.isLinkLocalAddress()) descr=descr.concat(" Link-Local");
            if (i6i.isLoopbackAddress()) descr=descr.concat(" Loopback");
            if (i6i.isMCGlobal()) descr=descr.concat(" Global-Multicast");
            if (i6i.isMCLinkLocal()) descr=descr.concat(" Link-Local-Multicast");
            if (i6i.isMCNodeLocal()) descr=descr.concat(" Node-Local-Multicast");
            if (i6i.isMCSiteLocal()) descr=descr.concat(" Site-Local-Multicast");
            if (i6i.isMCOrgLocal()) descr=descr.concat(" Organization-Local-Multicast");
            if (i6i.isMulticastAddress()) descr=descr.concat(" Multicast");
            if (isTeredoAddress(i6b)) descr=descr.concat(" Teredo");
            if (is6to4Address(i6b)) descr=descr.concat(" 6to4");
            if (is6in4Address(i6b)) descr=descr.concat(" 6in4");
            if (isDocPrefixAddress(i6b)) descr=descr.concat(" Documentation-Prefix");
            if (isUnicastAddress(i6b)) descr=descr.concat(" Global-Unicast");
	    if (isNAT64Address(i6b)) descr=descr.concat(" NAT64");
	    if (isULAddress(i6b)) descr=descr.concat(" Unique-Local-Unicast");
            // The interface-ID test ignores the prefix, so the ISATAP label needs the prefix to be
            // 6to4, link-local, site-local or global unicast too; the embedded IPv4 address then
            // follows on a new line.
            if (isISATAPAddress(i6b)) {
            	if ( is6to4Address(i6b) || i6i.isLinkLocalAddress() || i6i.isSiteLocalAddress() ||  isUnicastAddress(i6b) ) {
            		descr=descr.concat(" ISATAP\n"+extractEmbeddedV4FrmV6(i6b,"Embed")); //$NON-NLS-1$
            	}
            }
            if (isIPv4Translated(i6b)) {
            	descr=descr.concat(" IPv4-Translated\n"+ extractEmbeddedV4FrmV6(i6b,"Xlated"));  //$NON-NLS-1$	
            }
            // Loopback is excluded first, so ::1, whose first twelve bytes are zero, is not
            // reported as IPv4-Compatible.
            if ( i6i.isLoopbackAddress() == false && isIPv4Compatible(i6b) ) 
            	descr=descr.concat(" IPv4-Compatible\n")+ extractEmbeddedV4FrmV6(i6b,"Compat");   //$NON-NLS-1$
    		break;
    	case 46:
    		// For code 46 the V6 parser returns the four IPv4 bytes, which getByAddress turns into
    		// an Inet4Address.
    		i4b = IPAddressUtil.textToNumericFormatV6(iadd);
            try {
				i4i = (Inet4Address) Inet4Address.getByAddress(i4b);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
            descr = "Your Input\t-\t"+iadd+"\nType\t\t\t-\tIPv6 IPv4-Mapped\nMapped v4\t-\t"+i4i.getHostAddress();
            
    		break;
    	case 4:	
    		i4b = IPAddressUtil.textToNumericFormatV4(iadd);
            try {
				i4i = (Inet4Address) Inet4Address.getByAddress(i4b);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}

            boolean specialType = false;
            descr = "Your Input\t-\t"+iadd+"\nShort Form\t-\t"+i4i.getHostAddress()+"\nType\t\t\t-\tIPv4";
            if (i4i.isAnyLocalAddress()) {descr=descr.concat(" Local-Wildcard-Any"); specialType = true; }
            if (i4i.isLinkLocalAddress()) {descr=descr.concat(" Link-Local"); specialType = true; }
            if (i4i.isLoopbackAddress()) {descr=descr.concat(" Loopback"); specialType = true; }
            if (i4i.isMCGlobal()) {descr=descr.concat(" Global-Multicast"); specialType = true; }
            if (i4i.isMCLinkLocal()) {descr=descr.concat(" Link-Local-Multicast"); specialType = true; }
            if (i4i.isMCNodeLocal()) {descr=descr.concat(" Node-Local-Multicast"); specialType = true; }
             if (i4i.isMCOrgLocal()) {descr=descr.concat(" Organization-Local-Multicast"); specialType = true; }
            if (i4i.isMCSiteLocal()) {descr=descr.concat(" Site-Local-Multicast"); specialType = true; }
            if (i4i.isMulticastAddress()) {descr=descr.concat(" Multicast"); specialType = true; }
            if (i4i.isSiteLocalAddress()) {descr=descr.concat(" Site-Local-Private"); specialType = true; }
            
            if (specialType == false) {descr=descr.concat(" Global-Unicast");}
    		break;
    	}
    	return descr;
    }
    
    public static String getBinaryRep(int ver, String iadd)
    {
    	String binDescr="";
    	byte[] i6b;
    	byte[] i4b;
    	
       	switch (ver)
    	{
    	case 6:
    		i6b = IPAddressUtil.textToNumericFormatV6(iadd);
    		binDescr = binDescr.concat("\nBinary\t\t:\n");
    		for (int i=0; i<16;i++)
    		{
        	 	// Each byte goes through a two-digit hex string, so a negative byte such as (byte)
        	 	// 0xFE becomes 254 instead of a sign-extended int; 254 prints as 11111110, and 10
        	 	// prints as 1010, which %8s with spaces turned to zeros pads to 00001010.
        	 	char [] hexstr = Hex.encodeHex(new byte[] { i6b[i] });

        	 	int k = Integer.valueOf(new String(hexstr),16).intValue();
        	 	String octet = Integer.toBinaryString(k);
    
        	 	// Bytes pair into sixteen-bit groups: an odd index ends a group with " : ", an
        	 	// even index is followed by a space and index 15 by nothing, so 20 01 0d b8 begins
        	 	// "00100000 00000001 : 00001101 10111000 : ".
        	 	if (i==1 || i==3 || i==5 || i==7 || i==9|| i==11|| i==13)  
        	 		binDescr = binDescr.concat( String.format("%8s", octet).replace(' ','0')+" : ");
        	 	else if (i==0 || i==2 || i==4 || i==6 || i==8|| i==10|| i==12|| i==14)
        	 		binDescr = binDescr.concat( String.format("%8s", octet).replace(' ','0')+" ");
        	 	else
        	 	    binDescr = binDescr.concat( String.format("%8s", octet).replace(' ','0'));

    		}    		
    		break;
    	case 46:
    		// Code 46 prints the four bytes the V6 parser returns, joined by " . " like IPv4.
    		i4b = IPAddressUtil.textToNumericFormatV6(iadd);
    		binDescr = binDescr.concat("\nBinary\t\t\t:\t");
    		for (int i=0; i<4;i++)
    		{
        	 	char [] hexstr = Hex.encodeHex(new byte[] { i4b[i] });
        	 	
        	 	int k = Integer.valueOf(new String(hexstr),16).intValue();
        	 	String octet = Integer.toBinaryString(k);
	 		
        	 	if (i<3)
        	 	    binDescr = binDescr.concat( String.format("%8s", octet).replace(' ','0')+" . ");
        	 	else
        	 	    binDescr = binDescr.concat( String.format("%8s", octet).replace(' ','0'));
    		}
    		break;
    	case 4:	
    		i4b = IPAddressUtil.textToNumericFormatV4(iadd);
    		// Same layout as the mapped case; only the header separator differs.
    		binDescr = binDescr.concat("\nBinary\t\t\t-\t");
    		for (int i=0; i<4;i++)
    		{
        	 	char [] hexstr = Hex.encodeHex(new byte[] { i4b[i] });
        	 	
        	 	int k = Integer.valueOf(new String(hexstr),16).intValue();
        	 	String octet = Integer.toBinaryString(k);
	 		
        	 	if (i<3)
        	 	    binDescr = binDescr.concat( String.format("%8s", octet).replace(' ','0')+" . ");
        	 	else
        	 	    binDescr = binDescr.concat( String.format("%8s", octet).replace(' ','0'));
    		}
    		break;
    	}
    	return binDescr;
    }
    
    // Returns the shortened version of an IPv6 address
    public static String shortenIPv6(String inadd)
    {
    	byte[] i6b;
    	Inet6Address i6i = null;
    	
 		// Parsing to bytes and formatting again gives one text form for every way the same address
 		// can be typed.
 		i6b = IPAddressUtil.textToNumericFormatV6(inadd);
        try {
			i6i = (Inet6Address) Inet6Address.getByAddress(i6b);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
        return i6i.getHostAddress();
    }
    
    /**
     * Compares the first four bytes with 20 01 00 00, the 2001:0000::/32 prefix; the remaining
     * bytes are not checked.
     */
    private static boolean isTeredoAddress(byte[] i6bb)
    {
    	byte[] teredoBytes= new byte[] {
    			0x20,	0x01,	0x00,	0x00
    		};
 
    	for (int i=0; i<4 ; i++) {
    		if ( ( i6bb[i] != teredoBytes[i]) ) return false;
    	}
    	return true;
    }
    
    /**
     * Only the first two bytes matter and must be 20 02, the 2002::/16 prefix.
     */
    private static boolean is6to4Address(byte[] i6bb)
    {
    	byte[] i6to4Bytes= new byte[] {
    			0x20,	0x02
    		};
 
    	for (int i=0; i<2 ; i++) {
    		if ( ( i6bb[i] != i6to4Bytes[i]) ) return false;
    	}
    	return true;
    }
    
    /**
     * Matches the 64:ff9b::/32 prefix in the first four bytes; the casts put 0xff and 0x9b into
     * byte range so they compare equal to the signed input bytes.
     */
    private static boolean isNAT64Address(byte[] i6bb)
    {
    	byte[] NAT64Bytes= new byte[] {
    		0x00,	0x64,	(byte) 0xff,	(byte) 0x9b
    		};
 
    	for (int i=0; i<4 ; i++) {
    		if ( ( i6bb[i] != NAT64Bytes[i]) ) return false;
    	}
    	return true;
    }

    private static boolean is6in4Address(byte[] i6bb)
    {
    	return false;
    }
    
    private static boolean isDocPrefixAddress(byte[] i6bb)
    {
    	byte[] DocPrefix= new byte[] {
    			0x20,	0x01,	0x0d,	(byte) 0xB8 // 2001:0DB8
    		};
 
    	for (int i=0; i<4 ; i++) {
    		if ( ( i6bb[i] != DocPrefix[i]) ) return false;
    	}
    	return true;
    }
    
    /**
     * The mask keeps the top three bits of the first byte, which must be 001, so first bytes 0x20
     * to 0x3F pass: 0x2a & 0xE0 = 0x20 passes, while 0xfe & 0xE0 = 0xE0 fails.
     */
    private static boolean isUnicastAddress(byte[] i6bb)
    {
    	final byte UnicastGlobal = 0x20; // 2000::/3 Unicast Global
    	final byte mask = (byte) 0xE0;
    	
    	if ( (i6bb[0] & mask) == UnicastGlobal ) return true;
    		
    	return false;
    }
    
    /**
     * Both operands of & are sign-extended to int, and UniqueLocal is a byte so it extends the
     * same way: a first byte of 0xFD or 0xFC masks to the int form of (byte) 0xFC and matches, any
     * other fails.
     */
    private static boolean isULAddress(byte[] i6bb)
    {
    	final byte UniqueLocal = (byte) 0xFC;    	
    	final byte mask = (byte) 0xFE;
    	if ( (i6bb[0] & mask) == UniqueLocal ) return true;
    	return false;
    }
    
    /**
     * Checks the first twelve bytes under the mask: eight zero bytes, then FF FF, then two zero
     * bytes. The last four bytes hold the IPv4 address and are not compared;
     * extractEmbeddedV4FrmV6 reads them.
     */
    public static boolean isIPv4Translated( byte[] i6bb )
    {
        byte[] IPv4Translated = new byte[] { 
        		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0x00, (byte) 0x00, 0x00, 0x00, 0x00, 0x00 
            };
        
        byte[] mask = new byte[] { 
        		(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
            };
        for (int i=0; i<12 ; i++) {
            if ( ( i6bb[i] & mask[i] ) != IPv4Translated[i]) return false;
        }
        return true;
    }
    
    /**
     * Delegates to Inet6Address.isIPv4CompatibleAddress on the sixteen bytes; typeOfAddress skips
     * this test for loopback.
     */
    public static boolean isIPv4Compatible( byte[] i6bb)
    {
        Inet6Address i6i = null;
 		try {
			i6i = (Inet6Address) Inet6Address.getByAddress(i6bb);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
        return i6i.isIPv4CompatibleAddress();
    }    
    
    /**
     * Zero mask bytes make bytes 0 to 7 always match, so only bytes 8 to 11 count and must read 00
     * 00 5E FE, while bytes 12 to 15 hold the embedded IPv4 address.
     */
    public static boolean isISATAPAddress( byte[] i6bb )
    {
    	byte[] ISATAP= new byte[] {                     // Interface ID 0000:5EFE
            0x0000 , 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, (byte) 0x005E, (byte) 0x00FE, 0x0000, 0x0000, 0x0000, 0x0000 
        	};
        
        byte[] mask = new byte[] { 
                (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0
                };
    	
        for (int i=0; i<12 ; i++) {
            if ( (i6bb[i] & mask[i]) != ISATAP[i]) return false;
        }
        return true;
    }
    
    // Describes the IPv4 address held in the last four bytes of an IPv6 address.
    private static String extractEmbeddedV4FrmV6( byte[] i6bb, String label )
    {
    	Inet4Address i4embedded = null;
    	String embeddedAddress;
	byte[] test = new byte[4];
	
		// Bytes 12 to 15 are copied in order: c0 00 02 01 with label Embed gives "Embed v4", a
		// tab, a colon, a tab and 192.0.2.1.
		test[0]=i6bb[12];
		test[1]=i6bb[13];
		test[2]=i6bb[14];
		test[3]=i6bb[15];
    	
			try {
			    i4embedded = (Inet4Address) Inet4Address.getByAddress(test);
			} catch (UnknownHostException e) {
			    e.printStackTrace();
			}

    	embeddedAddress = label+" v4\t:\t"+i4embedded.getHostAddress()+""; //$NON-NLS-1$
	return embeddedAddress;
    }
    
    public void whois(View view) {
    	readAddress();
    	// Clears the referral state, so a new lookup starts at depth 0 with no earlier replies and
    	// no previous server.
    	whoisLookupResult="";
        whoisSrv="";
        prevWhoisSrv ="";
        whoisOut="";
        addressDescr="";
        currDepth=0;
        
        TextView t;
        t=(TextView) findViewById(R.id.infospace);
	t.setText("");
        // Codes 4, 6 and 46 are literals and get the address description first; a name (0) is
        // still queried, blank input (-1) is not.
        if (validateAddress( inputAddress ) > 0) {
            getInfo (view);
        }
        if (validateAddress( inputAddress ) >= 0) {
            try {
                // The first server comes from ipv6Utility.WhoisServer; later ones come from
                // referrals found by whoisSubsequent.
                whoisSrv = ipv6Utility.WhoisServer;
                WhoisTask( inputAddress );
            } catch (Exception e) {	

                Toast.makeText(this,"Problem invoking lookup! Is your network OK?", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    // Follows a referral to the next whois server named in the last reply.
    public void whoisSubsequent() {
        // Remembering the server just asked lets WhoisTask drop a reply when the referral points
        // back to the same server.
        prevWhoisSrv = whoisSrv;
        whoisSrv = "";
        Pattern p1;
        Pattern p2;
        
        p1 = Pattern.compile("\n");
        p2 = Pattern.compile(":\\s+");
        String[] lineArray = p1.split(whoisOut);
        String nextServerLine = "";
        for (int i=0; i < lineArray.length; i++) {
            // String.matches must fit the whole line, so only "whois: name" or "whois server:
            // name" with one word after the colon qualify, letters in any case; the first such
            // line wins.
            if(lineArray[i].matches("\\s*[wW][hH][oO][Ii][Ss]:\\s*\\S+") 
            		|| lineArray[i].matches("\\s*[wW][hH][oO][Ii][Ss]\\s*[sS][eE][rR][vV][eE][rR]:\\s*\\S+")) { 
                nextServerLine = lineArray[i];
                break;
            }
        }
        // Splitting on a colon plus whitespace turns "  whois: nextserver" into "  whois" and
        // "nextserver". "whois:nextserver" has no space after the colon, stays one piece and
        // leaves whoisSrv empty, which ends the chain.
        String[] wordArray = p2.split(nextServerLine);
        if (wordArray.length >= 2 ) {
            whoisSrv = wordArray[1];
        }
        // Depth counts referrals taken: with WhoisDepth 2, replies at depth 0 and 1 are each
        // followed and the reply at depth 2 is not, so at most three servers are asked.
        if (!whoisSrv.equals("")) {
            try {
                currDepth++;
                WhoisTask(inputAddress);
            } catch (Exception e) {	
                Toast.makeText(this,"Problem invoking lookup! Is your network OK?", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Sends queryString and a newline to port 43 of whoisServer and returns every byte received
     * until the server closes the connection, one char per byte; connect, timeout and read errors
     * go to the caller.
     */
    public String getWhois(String whoisServer, String queryString) throws Exception {
    	
        String result = "";
        char c;
        Socket s = new Socket(whoisServer, 43);
        // The socket is closed also when writing or reading throws.
        try {
            // The timeout from the whoissockettimeoutms resource limits each blocking read; when
            // it expires, read throws SocketTimeoutException, the finally block closes the socket,
            // and WhoisTask reports the failure.
            s.setSoTimeout(Integer.parseInt(ipv6App.getContext().getResources().getString(R.string.whoissockettimeoutms)));
		if (s.isConnected()) {
		        InputStream in = s.getInputStream();
		        OutputStream out = s.getOutputStream();
	
		        byte[] buf = (queryString + "\n").getBytes();
		        out.write(buf);
	
		        for(;;) {
		            int a = in.read();
		            if(a == -1){
		                break; //end of stream
		            }
		            c = (char)a;
		            result = result + c;
		        }
		    } else {
		    	result ="Could Not Open Socket To "+whoisServer+":43";
		    }
        } finally {
            s.close();
        }
        return result;
    }
    
    public void WhoisTask(String query)
    {
    	new WhoisTask().execute(query);
    }
    
    /**
     * Each reply gets a header naming whoisSrv and loses its blank lines, since the multiline
     * pattern removes lines holding only spaces or tabs. It is then put in front of earlier
     * replies, so the last server's answer comes first. The text comes from whoisOut, the same
     * value callers pass as in.
     */
    private void formatWhoisResult(String in) {
    	String resultSoFar = whoisLookupResult;
    	whoisLookupResult= "\n--- "+whoisSrv+ " REPLIED ---\n\n"+whoisOut.replaceAll("(?m)^[ \t]*\r?\n", "")+"\n";
        whoisLookupResult = whoisLookupResult.concat(resultSoFar);
    }

    // Select pinging device
    public void pingDialog (View view) {

    	readAddress();
    	// Proceed only if the target address is non-blank
    	if(!inputAddress.equals("")) 
    	{
    		final String[] pingOpts = { "This device", "HE.net's router" };
    		AlertDialog.Builder builderPingOpts = new AlertDialog.Builder(this);
    		AlertDialog alertDialogPingOpts = builderPingOpts.create();
    		builderPingOpts.setTitle("Ping From?");
    		// Choice 0 runs pingLocal and any other runs useProvider with ping; choosing also
    		// dismisses the dialog.
    		builderPingOpts.setSingleChoiceItems(pingOpts, -1 , new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				if (which == 0) pingLocal(); else useProvider("ping");
    				dialog.dismiss();
    			}
    		});
    		builderPingOpts.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int dummy) {
    				dialog.dismiss();
    			}
    		});
    		alertDialogPingOpts = builderPingOpts.create();
    		// The method ends by starting the local ping.
    		pingLocal();
    	}	
    }
    
    // Select source device
    public void traceDialog (View view) {
    	readAddress();
    	
    	// Proceed only if the target address is non-blank
    	if(!inputAddress.equals("")) 
    	{
    		final String[] traceOpts = { "This device", "HE.net's router" };
    		AlertDialog.Builder builderTraceOpts = new AlertDialog.Builder(this);
    		AlertDialog alertDialogTraceOpts = builderTraceOpts.create();
    		builderTraceOpts.setTitle("Trace From?");
    		// Choice 0 runs traceLocal and any other runs useProvider with traceroute; choosing
    		// also dismisses the dialog.
    		builderTraceOpts.setSingleChoiceItems(traceOpts, -1 , new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				if (which == 0) traceLocal(); else useProvider("traceroute");
    				dialog.dismiss();
    			}
    		});
    		builderTraceOpts.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int dummy) {
    				dialog.dismiss();
    			}
    		});
    		alertDialogTraceOpts = builderTraceOpts.create();
    		// The method ends by starting the local trace.
    		traceLocal();
    	}	
    }
    
    //Async Traceroute local via repeated pings
    private class TraceTask extends AsyncTask<String, Integer, Void> {
  	  private String Error = null;
  	  /**
  	   * Traces by sending one-packet pings with TTL 1, 2, 3 and so on, collecting the host each
  	   * step names, until ipv6Utility.TraceHops steps or a reply from the target. Field
  	   * initializers run when the task is built on the UI thread, so this header records
  	   * inputAddress and TraceHops at that moment.
  	   */
  	  String traceRes="Traceroute from this device to "+inputAddress+"\nMax Hops\t:\t"+ipv6Utility.TraceHops+"\n\n";
  	  String pingRes="";
  	  /**
  	   * Hop counter kept as a field; onProgressUpdate reads it, not the published value.
  	   */
  	  int i=1;
  	     
  	    @Override
  	    protected void onPreExecute() {
	    	Log.d("IPv6", "TraceTask onPreExecute start ");
  	    	pDialog = new ProgressDialog(tools.this);
  	    	pDialog.setMessage("Tracing route to "+inputAddress+" over "+ipv6Utility.TraceHops+" hops...");
  	    	pDialog.setTitle("Local Traceroute");
  	    	pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
  	    	pDialog.setMax(ipv6Utility.TraceHops);
	    	Log.d("IPv6", "TraceTask onPreExecute value of isCancelled() is "+String.valueOf(isCancelled()));

	    	// Cancel marks the task cancelled and destroys the running ping, which ends the
	    	// readLine loop in cmdlinePing so the background loop sees the cancellation at its
	    	// next hop.
	    	pDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
	    		   public void onClick(DialogInterface dialog, int which) {
	    		       TraceTask.this.cancel(true);
	    			   if (p != null) p.destroy();
	    			   pDialog.dismiss();
	    	    	   Log.d("IPv6", "TraceTask onPreExecute Cancel value of isCancelled() is "+String.valueOf(isCancelled()));

	    		   } 
	    		});
		
		// Covers the back key, which cancels the dialog without pressing the button.
		pDialog.setOnCancelListener(new OnCancelListener() {
		    @Override
		    public void onCancel(DialogInterface dialogInterface) {
			TraceTask.this.cancel(true);
			if (p != null) p.destroy();
		    }
		});
	    	pDialog.show();
	    	Log.d("IPv6", "TraceTask onPreExecute end ");
  	    }
	  
  	    protected Void doInBackground(String ... target) {
    		if(!isCancelled()) {
	    		Log.d("IPv6", "TraceTask doInBackground start ");
	    		// Example with TraceHops 30 and a target three hops away: hops 1 and 2 add router
	    		// names, hop 3's reply sets REACHED through extractHost, and the loop stops with
	    		// three lines.
	    		for ( i = 1; i<=ipv6Utility.TraceHops && !REACHED ; i++) {
	      		    Log.d("IPv6", "TraceTask doInBackground FOR LOOP start ");
	      		    
	      		    if (isCancelled())
	      		    {
	      		    	if (p != null) p.destroy();
	      		    	return null;
	      		    }
	      			// One ping, TTL i, one-byte payload; only the TTL changes between steps.
	      			pingRes=cmdlinePing(target[0], 1, i, 1);
	      			hostThatReplied = extractHost(pingRes);
	      			traceRes=traceRes.concat("["+i+"] " + hostThatReplied + "\n\n");
		      		Log.d("IPv6", "TraceTask doInBackground FOR LOOP end ");
		      		if (pDialog!=null) publishProgress(i);
	    		} // for
	    		Log.d("IPv6", "TraceTask doInBackground end ");
	    	}
    		else {
    			if (p != null) p.destroy();
    		}
    		return null;
	    }

	    protected void onProgressUpdate(Integer... progress) {
	    	Log.d("IPv6", "TraceTask onProgressUpdate start ");
	    	if (pDialog!=null && !isCancelled()) {
	    		// Adds one step per hop to the bar, whose maximum is TraceHops.
	    		pDialog.incrementProgressBy(1);
	    		pDialog.setMessage("[Hop "+i+"] " + hostThatReplied);
	    	}
	    	Log.d("IPv6", "TraceTask onProgressUpdate end ");
	    }

  	    @Override
  	    protected void onPostExecute(Void unused) {
	    	Log.d("IPv6", "TraceTask onPostExecute start ");
  	    	if(pDialog!=null) {
  	    		pDialog.dismiss();
  	    	}
  	    	if(Error != null) {
  	    		Toast.makeText(tools.this, Error, Toast.LENGTH_LONG).show();
  	    	} else if (!isCancelled()) {
  	    		// Update the UI
  		    	TextView t;
  		    	// Output is shown only for a run that was not cancelled, replacing what the view
  		    	// held.
  		    	t=(TextView) findViewById(R.id.infospace);
  		    	t.setText("");
  		    	t.setText(traceRes);  				
  	    	}
	    	Log.d("IPv6", "TraceTask onPostExecute end ");
  	    }
    }

  	    
  	    
  	    
    // Helper class for ping/rechablity test
    private class ReachableOrPingable extends AsyncTask<String, Void, Void> {
  	  private String Error = null;

	@Override
	protected void onPreExecute() {
	    	// The dialog stays up until both the API reachability check and the command-line ping
	    	// finish.
	    	pDialog = new ProgressDialog(tools.this);
	    	pDialog.setMessage("Pinging using API and commandline...");
	    	pDialog.setTitle("Local Ping");

	    	pDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int which) {
		    		ReachableOrPingable.this.cancel(true);
		    		if (p != null) p.destroy();
		    		pDialog.dismiss();
		    	}
		    });
		
		    pDialog.setOnCancelListener(new OnCancelListener() {
		    	@Override
		    	public void onCancel(DialogInterface dialogInterface) {
		    		ReachableOrPingable.this.cancel(true);
		    		if (p != null) p.destroy();
		    	}
		    });
	    	pDialog.show();
	}
  	    
  	    



		@Override
		protected Void doInBackground(String... targets) {

	    	int ta;
	    	byte[] i6b;
	    	byte[] i4b;
	    	Inet6Address i6i = null;
	    	Inet4Address i4i = null;
	    	boolean pingable = false;
	    	// A fixed ten seconds for isReachable here, while pingIt reads its timeout from a
	    	// resource.
	    	int timeout = 10*1000; // Milliseconds
	    	
	    	if (isCancelled())
	    	{
	    		if (p != null) p.destroy();
	    	}
	    	else
	    	{
		    	ta = tools.validateAddress( targets[0] );
			    
		    	switch (ta)
			    {
			    // Blank input sets Result to the error text; since targets[0] is empty, neither
			    // final branch runs, and that text is what displayResult shows.
			    case -1:
			    	Result=getResources().getString(R.string.blankInputError);
			    	pingable = false;
			    	break;
			    case 6:
			    	i6b = IPAddressUtil.textToNumericFormatV6(targets[0]);
		            try {
						i6i = (Inet6Address) Inet6Address.getByAddress(i6b);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
		            try {
		                // If isReachable passes, this device has an
		            	// API-accessible ping/traceroute program. 
						if( i6i.isReachable(timeout) )  pingable=true;
					} catch (IOException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						// A SecurityException sets Error to the no-permissions text, which
						// onPostExecute shows as a toast instead of the result.
						Error = getResources().getString(R.string.noPermissions);
						e.printStackTrace();
					}
			    	break;
			    case 4:
			    	i4b = IPAddressUtil.textToNumericFormatV4(targets[0]);
		            try {
						i4i = (Inet4Address) Inet4Address.getByAddress(i4b);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
		            try {
		                // If isReachable passes, this device has an
		            	// API-accessible ping/traceroute program. 
						if (i4i.isReachable(timeout)) pingable = true;
					} catch (IOException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						Error = getResources().getString(R.string.noPermissions);
						e.printStackTrace();
					}          	
			    	break;
			    case 46:
		        	// For code 46 the V6 parser gives four bytes, so getByAddress returns an IPv4
		        	// address and the mapped target is tested over IPv4; any failure sets Error.
		        	byte[] ib = null;
		        	if(IPAddressUtil.isIPv4LiteralAddress(targets[0])) ib = IPAddressUtil.textToNumericFormatV4(targets[0]); 
		        	if(IPAddressUtil.isIPv6LiteralAddress(targets[0])) ib = IPAddressUtil.textToNumericFormatV6(targets[0]);
		        	try{
		        		InetAddress ia = InetAddress.getByAddress( ib  );
		        		if (ia.isReachable(timeout)) pingable = true;
		        	}
		        	catch(Exception e) { Error="Cannot process this type of address"; }
			    	break;
			    case 0: 
			// Make it a host object, as we cannot tell whether address will be numeric or not
			if (tools.this.isValidDNSname(targets[0]))
			{
			    	try {
					// getByName resolves the name here on the background thread, since a host name
					// cannot be tested without a lookup.
					InetAddress ia = InetAddress.getByName(targets[0]);
					if (ia.isReachable(timeout)) pingable = true;
				} catch (UnknownHostException e) {
					Error=String.format(getResources().getString(R.string.unknownhosterror2),targets[0]);
					e.printStackTrace();
				} catch (IOException e) {
					Error = "Could not ping "+targets[0]+".  Is Your network OK?";
					e.printStackTrace();
				} catch (SecurityException e) {
					Error = getResources().getString(R.string.noPermissions);
					e.printStackTrace();
				}
			}
			else { 
				Result=getResources().getString(R.string.blankInputError);
				inputAddress = "";
			}
			break;
			    default:
		        }
			    
		    	// The command-line ping runs whether or not the API check succeeded, and its
		    	// output follows the verdict; a cancel in between skips it.
		    	if (pingable) { 
				    if (isCancelled()) 
				    {
				    	if (p != null) p.destroy();
				    }
				    else 
				    	Result = targets[0] + " Is Reachable via API\n\nCommandline ping result:\n" +cmdlinePing ( targets[0], ipv6Utility.PingCount, ipv6Utility.PingTTL, ipv6Utility.PingSize );
		    	}
		    	else if(!targets[0].equals("")) {
				    if (isCancelled())
				    {
				    	if (p != null) p.destroy();
				    }
				    else
				    	Result = targets[0] + " Is NOT Reachable via API\n\nCommandline ping result:\n" + cmdlinePing ( targets[0], ipv6Utility.PingCount, ipv6Utility.PingTTL, ipv6Utility.PingSize );
		    	} 
	    	}
			return null;
		}
	    
  	    @Override
  	    protected void onPostExecute(Void unused) {
  	    	if(pDialog != null) {
  	    		pDialog.dismiss();
  	    	}
  	    	// Error takes precedence: a toast replaces the display even when Result was filled.
  	    	if(Error != null){
  	    		Toast.makeText(tools.this, Error, Toast.LENGTH_SHORT).show();	    		
  	    	} else if (!isCancelled()) {
          		displayResult();
          		updateAutoComplete();
          	}
  	    }
    	
    }
    
    /**
     * Runs a DNS query through dig.digger with the record type at
     * ipv6Utility.SupportedQueryTypeIndex and, when set, the server ipv6Utility.DNSserver;
     * ParseDigResponse's extracted answer goes to the clipboard and the full reply to
     * displayResult.
     */
    private class resolverTask extends AsyncTask<String, Void, Void> {
  	  private String Error = null;
  	  private String answer="";
  	     
  	    @Override
  	    protected void onPreExecute() {
	    	String dnsserver;
	    	pDialog = new ProgressDialog(tools.this);
	    	// An empty DNSserver means the default server is used, and the dialog says so.
	    	if ( ipv6Utility.DNSserver.equals("") ) dnsserver="default DNS server"; else dnsserver=ipv6Utility.DNSserver;
	    	pDialog.setMessage("Looking up " + ipv6Utility.SupportedQueryTypeArray[ipv6Utility.SupportedQueryTypeIndex] +" record for "+ inputAddress + " using " + dnsserver + " ..."); 
	    	pDialog.setTitle("DNS Lookup");	
	    	pDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
	    		   public void onClick(DialogInterface dialog, int which) {
	    		       resolverTask.this.cancel(true);
	    		    	pDialog.dismiss();
	    		   } 
	    		});
		
		pDialog.setOnCancelListener(new OnCancelListener() {
		    public void onCancel(DialogInterface dialog) {
			resolverTask.this.cancel(true);
		    }
		});
	    	pDialog.show();
  	    }

  	    protected Void doInBackground(String... query) {
       	String typeOfQuery;        	
	          typeOfQuery=ipv6Utility.SupportedQueryTypeArray[ipv6Utility.SupportedQueryTypeIndex];
	          // Four argument lists are prepared: "@server" selects a server and "-x" asks for a
	          // reverse lookup; the checks below pick one, so type PTR with no server uses {"-x",
	          // query}.
	          String[] dnsquery = { "@"+ipv6Utility.DNSserver, query[0], ipv6Utility.SupportedQueryTypeArray[ipv6Utility.SupportedQueryTypeIndex] };
	          String[] dnsquery_ptr = { "@"+ipv6Utility.DNSserver, "-x", query[0] };
	          String[] dnsquery_default_server = { query[0], ipv6Utility.SupportedQueryTypeArray[ipv6Utility.SupportedQueryTypeIndex] };
	          String[] dnsquery_default_server_ptr = { "-x", query[0] };

	    		if(!isCancelled()) {
	        		// SocketTimeoutException and UnknownHostException are subclasses of
	        		// IOException, so they are caught before it. These three become the shown
	        		// Result, while any other exception sets Error and shows a toast.
	        		try
			    {
	        			if (ipv6Utility.DNSserver.equals("")) 
	        			// default dns server 
	        			{ 
	        				if (typeOfQuery.equals("PTR")) 
	        				{  
	        					Result = (dig.digger(dnsquery_default_server_ptr));
	        					answer = ParseDigResponse.extractAnswer(Result,ipv6Utility.SupportedQueryTypeArray[ipv6Utility.SupportedQueryTypeIndex]);	        			
	        					// "\n".concat(Result) binds first, so the text is "Answer(s):", a
	        					// tab, the answer, a newline, then the full reply.
	        					Result = "Answer(s):\t"+answer+"\n".concat(Result);   
	        				}
	        				else
	        				{
	        					Result = (dig.digger(dnsquery_default_server));
	        					answer = ParseDigResponse.extractAnswer(Result,ipv6Utility.SupportedQueryTypeArray[ipv6Utility.SupportedQueryTypeIndex]);	        			
	        					Result = "Answer(s):\t"+answer+"\n".concat(Result);   
	        				}
	        			}
		        		else
	          			// nondefault dns server
	        			{	
	        				if (typeOfQuery.equals("PTR")) {  
	        					Result = (dig.digger(dnsquery_ptr));
	        					answer = ParseDigResponse.extractAnswer(Result,ipv6Utility.SupportedQueryTypeArray[ipv6Utility.SupportedQueryTypeIndex]);	        			
	        					Result = "Answer(s):\t"+answer+"\n".concat(Result);   
	        				}
	        				else {  
	        					Result = (dig.digger(dnsquery));
	        					answer = ParseDigResponse.extractAnswer(Result,ipv6Utility.SupportedQueryTypeArray[ipv6Utility.SupportedQueryTypeIndex]);	        			
	        					Result = "Answer(s):\t"+answer+"\n".concat(Result);   
	        				}
	        			}
			    }
				catch (SocketTimeoutException e1) {
					Result = getResources().getString(R.string.DNSTCPTimeoutResult);
					e1.printStackTrace();
				} catch (UnknownHostException e3) {
					Result = "Error: ".concat(e3.getMessage());
		            e3.printStackTrace();
		        } catch (IOException e2) {
					Result = getResources().getString(R.string.DNSIOError).concat(" ").concat(e2.getMessage());
				    e2.printStackTrace();
		        } catch (Exception e) {
		        	Error = getResources().getString(R.string.DNSError).concat(" ").concat(e.getMessage());
			    	e.printStackTrace();
		        }
	    		}
				return null;
			}

  	    @Override
  	    protected void onPostExecute(Void unused) {
  	    	if(pDialog != null) {
  	    		pDialog.dismiss();
  	    	}
  	    	if(Error != null) {
	    		Toast.makeText(tools.this, Error, Toast.LENGTH_SHORT).show();	    		
	    	} else if (!isCancelled()) {
              	// Only a non-empty answer is copied, so a lookup with no extracted answer leaves
              	// the clipboard as it was.
              	if (!answer.equals("")) {
              			ClipboardManager cb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
              			cb.setText(answer);
              			Toast.makeText(tools.this, "Answer Copied to Clipboard", Toast.LENGTH_SHORT).show();
              	}
	    		displayResult();
	    		updateAutoComplete();	    		
          	}
  	    }
    	
    }
    
    // Helper class for whois lookup
    public class WhoisTask extends AsyncTask<String, Void, Void> {
	  Socket s;
	  private String Error = null;
	  int c = -1;
	  String whoisRes = "";
	     
	    /**
	     * Each task runs one whois query against whoisSrv; its onPostExecute may start the next,
	     * so one lookup can run as several tasks in a row.
	     */
	    @Override
	    protected void onPreExecute() {
	    	pDialog = new ProgressDialog(tools.this);
	    	// Clearing whoisOut first means a server that sends nothing leaves it empty, which
	    	// onPostExecute treats as no reply.
	    	whoisOut="";
	    	pDialog.setMessage("Asking " + whoisSrv +"...");
	    	pDialog.setTitle("Whois");
	    	
	    	pDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
	    		   public void onClick(DialogInterface dialog, int which) {
	    		    	WhoisTask.this.cancel(true);
	    		    	pDialog.dismiss();
	    		   } 
	    		});
		
		pDialog.setOnCancelListener(new OnCancelListener() {
		    public void onCancel(DialogInterface dialog) {
			WhoisTask.this.cancel(true);
			if (p != null) p.destroy();
		    }
		});
	    	pDialog.show();
	    }
	  
	    protected Void doInBackground(String ... qry) {
	    	if(!isCancelled()) {
	    		try {
	    			// whoisSrv is read when the task runs; whoisSubsequent sets it before starting
	    			// this task.
	    			whoisOut=getWhois(whoisSrv, qry[0]);
	    		} catch (Exception e) {
	    		    Error = "Whois lookup at " + whoisSrv + " failed: " + e.getMessage();
	    		    e.printStackTrace();
	    		}
	    	}
	    	return null;
	    }

	    @Override
	    protected void onPostExecute(Void unused) {
	    	if(pDialog != null) {
	    		pDialog.dismiss();
	    	}
	    	if(Error != null) {
	    		Toast.makeText(tools.this, Error, Toast.LENGTH_LONG).show();
	    	} else if ( ! isCancelled()) {
	    		if (!whoisOut.equals("")) {
	        		// Show the reply unless it repeats the previous server's, and follow a referral
	        		// only below the depth limit. This bounds the chain and stops at a server that
	        		// names itself.
	        		if (!prevWhoisSrv.equals(whoisSrv)) {
	        			formatWhoisResult(whoisOut);
	        			if (currDepth < ipv6Utility.WhoisDepth) whoisSubsequent();
	        		}
	        	}
	    		
		    	TextView t2;
		    	t2=(TextView) findViewById(R.id.infospace);
		    	t2.setText("");
		    	// The address description, if any, stays above the replies; the view is rewritten
		    	// after each step of a chain, so replies appear as they arrive.
		    	t2.setText(addressDescr+whoisLookupResult);

		    	updateAutoComplete();
	    		
	    	}
	    }
    }
    
    /**
     * Posts the target and command as a form to the remote provider and keeps the HTML body in
     * Content for parseResult.
     */
    private class GetWebPagePost extends AsyncTask<String, Void, Void> {
  	  private final HttpClient Client = new DefaultHttpClient();
  	  private String Error = null;
  	  private String Content;
  	     
  	    @Override
  	    protected void onPreExecute() {
  	    	pDialog = new ProgressDialog(tools.this);
  	    	pDialog.setMessage("Doing "+chosenCommand + " from "+ipv6Utility.PingTrcSourcesArray[ipv6Utility.PingTrcSourceIndex]+" to "+inputAddress+"...");
  	    	pDialog.setTitle(chosenCommand);
	    	pDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
	    		   public void onClick(DialogInterface dialog, int which) {
	    		       GetWebPagePost.this.cancel(true);
	    		    	pDialog.dismiss();
	    		   } 
	    		});
		
		pDialog.setOnCancelListener(new OnCancelListener() {
		    public void onCancel(DialogInterface dialog) {
			GetWebPagePost.this.cancel(true);
		    }
		});
		
  	    	pDialog.show();
  	    }
  	    
  	    protected Void doInBackground(String... urls) {
  	    	if(!isCancelled())
  	    	{
		        try {
		            HttpPost httppost = new HttpPost(urls[0]);
		            // The Host header is set from the ptpHostHeader resource instead of the one
		            // taken from the URL.
		            httppost.setHeader("Host", getResources().getString(R.string.ptpHostHeader));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
				// routers[] gets the text after the first colon of the chosen source entry, so
				// "label:value" sends "value"; each entry must contain a colon for the index to
				// exist.
				nameValuePairs.add(new BasicNameValuePair("routers[]", ipv6Utility.PingTrcSourcesArray[ipv6Utility.PingTrcSourceIndex].split(":")[1]));
		            nameValuePairs.add(new BasicNameValuePair("command", chosenCommand));
				nameValuePairs.add(new BasicNameValuePair("ip", inputAddress));
				nameValuePairs.add(new BasicNameValuePair("raw", "1"));
		            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		
		            // Execute HTTP Post Request
		            ResponseHandler<String> responseHandler = new BasicResponseHandler();
		            // BasicResponseHandler returns the body for a 2xx status and throws
		            // HttpResponseException, a ClientProtocolException, for other codes, which
		            // lands in the first catch.
		            Content = Client.execute(httppost, responseHandler);
		            
		        } catch (ClientProtocolException e) {
		        	Error = "Error. Is Network OK? " + e.getMessage();
		    	    cancel(true);
		        } catch (IOException e) {
		        	Error = "Error. Is Network OK? " + e.getMessage();
		    	    cancel(true);
		        }
  	    	}
  	    	return null;
    	    }
  	    
  	    @Override
  	    protected void onPostExecute(Void unused) {
  	    	if(pDialog != null)
  	    	{
  	    		pDialog.dismiss();
  	    	}
  	    	if(Error != null) {
  	    		Toast.makeText(tools.this, Error, Toast.LENGTH_LONG).show();
  	    	} else if ( ! isCancelled()) {
  	    		// parseResult fills the inherited Result from Content, and displayResult then
  	    		// shows it.
  	    		parseResult (Content);

	    		displayResult();
	    		updateAutoComplete();
  	    	}
    	    } // onPostExecute
    } // GetWebPagePost
    
}// tools
