/*
 * Stand-in for the licence client library (no licence server can be had here): see RlmHandle.
 * Every checkout is refused, and every health check fails.
 */
package com.reprisesoftware.rlm;

/**
 * A checked-out licence. The stand-in never checks one out: its constructor always throws.
 */
public class RlmLicense {

    /** Health of a licence whose server can't be reached; 0 would be a good check. */
    public static final int HEALTH_NO_SERVER = -1;

    /**
     * Never set, so the getters give null, 0 or false, where a real licence reports its
     * checked-out attributes.
     */
    private String customer;
    private String expiration;
    private String hostID;
    private String server;
    private String issuer;
    private int maxShare;
    private int maxRoam;
    private int maxRoamCount;
    private int type;
    private int daysToExpiration;
    private boolean roaming;

    public RlmLicense(RlmHandle handle, String product, String version, int count) throws RlmException {
        throw new RlmException("No licence server available: licence for " + product + " " + version
                + " can't be checked out");
    }

    /** The check always fails: there is no server to answer it. */
    public int getAttrHealth() throws RlmException {
        return HEALTH_NO_SERVER;
    }

    public void checkin() {
    }

    public String getCustomer() {
        return customer;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getHostID() {
        return hostID;
    }

    public String getServer() {
        return server;
    }

    public String getIssuer() {
        return issuer;
    }

    public int getMaxShare() {
        return maxShare;
    }

    public int getMaxRoam() {
        return maxRoam;
    }

    public int getMaxRoamCount() {
        return maxRoamCount;
    }

    public int getType() {
        return type;
    }

    public int daysToExpiration() {
        return daysToExpiration;
    }

    public boolean isRoaming() {
        return roaming;
    }
}
