/*
 * Tests whether a named host answers. It resolves the name with IPfromName and calls isReachable
 * on the result, using the timeout given to the constructor. A name that cannot be resolved counts
 * as unreachable; any other IOException goes to the caller.
 */
package com.tallato.ipv6lib;

import java.io.IOException;
import java.net.UnknownHostException;

public class reachabilityProbe {

    private int timeout;

    public boolean testIt(String trgt) throws IOException {
        boolean reachable = false;
        IPfromName resolver = new IPfromName();
        try {
             reachable =  resolver.resolveIt(trgt).isReachable(timeout);
        } catch (UnknownHostException e) {
            reachable = false;
            e.printStackTrace();
        }
        return reachable;
    }

    public reachabilityProbe (int tmout) {
        timeout=tmout;
    }
}
