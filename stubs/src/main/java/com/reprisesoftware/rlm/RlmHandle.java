/*
 * Stand-in for the licence client library. No licence server can be had here, so this stand-in refuses:
 * every checkout (new RlmLicense) throws RlmException, every health check fails and no product is
 * available. Host IDs are this machine's own.
 */
package com.reprisesoftware.rlm;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * A handle on the licence client; the stand-in finds no licence anywhere.
 */
public class RlmHandle {

    /** Host ID type of the network hardware addresses; any other type gives the host name. */
    public static final int HOSTID_ETHER = 1;

    /**
     * Ignores all its arguments and never throws; the real handle initialises the client from
     * licensePath.
     */
    public RlmHandle(String licensePath, String appPath, String appLicense) throws RlmException {
    }

    /**
     * This machine's host IDs of the given type: its network hardware addresses, or its host name.
     */
    public String[] getAllHostIDs(int type) {
        List<String> ids = new ArrayList<>();
        try {
            if (type == HOSTID_ETHER) {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    byte[] mac = ni.getHardwareAddress();
                    if (mac != null && mac.length > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (byte b : mac) {
                            sb.append(String.format("%02x", b));
                        }
                        ids.add(sb.toString());
                    }
                }
            } else {
                ids.add(InetAddress.getLocalHost().getHostName());
            }
        } catch (SocketException | UnknownHostException e) {
            // no IDs of that type
        }
        return ids.toArray(new String[0]);
    }

    /** No licence server answers, so no product is available. */
    public Vector getAvailableProducts(String product, String version) {
        return new Vector();
    }

    public void close() {
    }
}
