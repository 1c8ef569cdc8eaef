/*
 * Resolves a host name or address literal to one InetAddress with InetAddress.getByName, throwing
 * UnknownHostException on failure.
 */
package com.tallato.ipv6lib;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPfromName {

    public InetAddress resolveIt(String trgt) throws UnknownHostException {
        InetAddress inad;

        inad = InetAddress.getByName(trgt);

        return inad;
    }
}
