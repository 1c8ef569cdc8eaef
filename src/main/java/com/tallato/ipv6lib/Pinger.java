/*
 * Runs the system ping or ping6 command against a host name or address and returns its text output
 * as one string. cmdlinePing resolves a name to an address first. For IPv6 targets it chooses
 * ping6 if the SDK level allows it and adds a scope interface to link-local targets. It adds a
 * broadcast flag when the target equals the Wi-Fi broadcast address, then reads the error stream
 * and the output stream of the process to the end.
 */
package com.tallato.ipv6lib;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class Pinger {

    /**
     * Shared by all calls; each call replaces it with its own process.
     */
    private static Process process;
    /**
     * Read once when the class loads and used only to look up string resources.
     */
    static Context context = ipv6App.getContext();

    /**
     * Returns message text rather than throwing, so callers show whatever string comes back.
     */
    public static String cmdlinePing(String ip, int count, int timeout, int size) {
        String TAG = "IPv6";
        String out = "", error = "", o = "";
        String pingCommand = "ping ";
        // Example: count 4, timeout 2, size 56 gives " -c 4 -t 2 -s 56 ".
        String pingOptions = " -c " + count + " -t " + timeout + " -s " + size + " ";
        String v6interface = "";

        // a host name: resolve it to an address first
        if(tools.validateAddress(ip) == 0)
        {
            try
            {
                InetAddress iptemp = networkUtilities.IPfromName(ip);
                ip = iptemp.getHostAddress();
            }
            catch (java.net.UnknownHostException e)
            {
                e.printStackTrace();
                // Execution continues after this; the message stays at the start of out and the
                // ping output is appended after it.
                out = String.format(context.getResources().getString(R.string.unknownhosterror2), ip);
            }
        }

        // Only results 6 and 46 take the IPv6 path; everything else is pinged with plain ping.
        if(tools.validateAddress(ip) == 6 || tools.validateAddress(ip) == 46)
        {
            // split off an interface given after '%'
            if(ip.split("%").length > 1)
            {
                // Example: "fe80::1%wlan0" gives interface "wlan0" and address "fe80::1", so
                // Inet6Address sees a bare address below.
                v6interface = ip.split("%")[1];
                ip = ip.split("%")[0];
            }
            try
            {
                int buildVersionSDK = android.os.Build.VERSION.SDK_INT;
                // The minimum SDK is stored as a string resource; below it the method returns the
                // not-available message without starting any process. A non-numeric value lands in
                // the general catch, which assumes ping6.
                if(buildVersionSDK < Integer.parseInt(context.getResources().getString(R.string.ping6availabilitysdk)))
                {
                    out = String.format(context.getResources().getString(R.string.ping6notavailable), context.getResources().getString(R.string.ping6availabilityrelease), Build.VERSION.RELEASE);
                    return out;
                }
                pingCommand = "ping6 ";
            }
            catch(NullPointerException e)
            {
                //if we get a null pointer exception, we may have a rooted device
                Log.d(TAG, "Might Be A Rooted Device. Assuming you have ping6.");
                pingCommand = "ping6 ";
                e.printStackTrace();
            }
            catch(Exception e) //catch general exception for edge cases
            {
                Log.d(TAG, "Version null? Might Be A Rooted Device. Assuming you have ping6.");
                pingCommand = "ping6 ";
                e.printStackTrace();
            }

            if(v6interface.equals(""))
            {
                networkUtilities.getActiveNetworkInfo().getExtraInfo();
                    try {
                        // link-local addresses need the interface of the active connection
                        if(networkUtilities.isWifiConnected() && (Inet6Address.getByName(ip).isLinkLocalAddress() || Inet6Address.getByName(ip).isMCLinkLocal()))
                        {
                            // Wi-Fi is checked before mobile; its interface name is appended
                            // unconditionally, e.g. fe80::1 becomes fe80::1%wlan0.
                            v6interface = networkUtilities.getMyWIFIInterfaceName();
                            ip = ip + "%" + v6interface;
                        }
                        else if(networkUtilities.isMobileConnected() && (Inet6Address.getByName(ip).isLinkLocalAddress() || Inet6Address.getByName(ip).isMCLinkLocal()))
                        {
                            v6interface = networkUtilities.getActiveMobileInterfaceName();
                            // An empty mobile interface name leaves the address without a scope
                            // suffix.
                            if(!v6interface.equals(""))
                            {
                                ip = ip + "%" + v6interface;
                            }
                        }
                    } catch (SocketException e) {
                        e.printStackTrace();
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
            }
            else
            {
                // an interface was given: ping through it
                ip = ip + "%" + v6interface;
            }
        }

        String myBroadcast = IPAddressUtil.toString(networkUtilities.getMyWifiBroadcastAddress());
        // The comparison uses ip after any "%interface" suffix has been added.
        if(ip.equals(myBroadcast))
        {
            pingOptions = pingOptions + " -b ";
        }
        try
        {
            // pass the target as a single argument so it cannot add options
            String[] options = (pingCommand + pingOptions).trim().split("\\s+");
            // Example command: ["ping6","-c","4","-t","2","-s","56","fe80::1%wlan0"]; splitting on
            // whitespace removes the doubled spaces around "-b".
            String[] command = new String[options.length + 1];
            System.arraycopy(options, 0, command, 0, options.length);
            command[options.length] = ip;
            // exec with an array starts the binary directly, without a shell.
            process = Runtime.getRuntime().exec(command);

            BufferedReader stdError = new BufferedReader(new
                    InputStreamReader(process.getErrorStream()));

            // read the error output of the command
            while ((o = stdError.readLine()) != null) {
                error = error.concat(o + "\n");
            }

            // Grab the results
            BufferedReader stdInput = new BufferedReader(new
                    InputStreamReader(process.getInputStream()));

            // read the output from the command
            while ((o = stdInput.readLine()) != null) {
                out = out.concat(o + "\n");
            }
            process.getInputStream().close();
            process.getOutputStream().close();
            process.getErrorStream().close();
            if(process != null)
            {
                process.destroy();
            }

        }
        catch (IOException e)
        {
            Log.d(TAG, "exception happened - here's what i know: ");
            e.printStackTrace();
        }
        // Error text goes after the normal output, so the caller gets both in one string; after an
        // IOException, out keeps whatever was read before it.
        if(error.length()>0)
        {
            out = out.concat(error +"\n");
        }
        return out;
    }
}
